/*
 * Groups a mutable list of AtUserInfo entries with nullable content text.
 */
package com.zenmerex.router.comment

import androidx.annotation.Keep

@Keep
data class AtUsersInfo(
    var list: MutableList<AtUserInfo>,
    var content: String?
)
