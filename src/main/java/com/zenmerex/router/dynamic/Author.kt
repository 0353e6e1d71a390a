/*
 * Author profile data; only relationship is var, so it can change in place.
 */
package com.zenmerex.router.dynamic

import androidx.annotation.Keep

@Keep
data class Author(
    val age: Int,
    val avatar: String,
    val avatar_thumb: String,
    val gender: Int,
    val nickname: String,
    var relationship: Int,
    val status: Int,
    val uid: String
)
