/*
 * Immutable-by-reference holder wrapping a mutable list of users.
 */
package com.zenmerex.router.im

import androidx.annotation.Keep

@Keep
data class UserInfoList(
        var users:MutableList<User>
)
