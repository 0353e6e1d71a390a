/*
 * Author data held by Comment; relationship and status accept null and default to zero.
 */
package com.zenmerex.router.comment

import androidx.annotation.Keep

@Keep
data class Author(
    val age: Int,
    val avatar: String,
    val gender: Int,
    val nickname: String,
    val uid: String,
    val avatar_thumb: String,
    var relationship: Int? = 0,
    var status: Int? = 0
)
