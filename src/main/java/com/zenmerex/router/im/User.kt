package com.zenmerex.router.im

import androidx.annotation.Keep

/**
 * A user as the messages show them.
 */
@Keep
data class User(
    var age: Int,
    var avatar: String,
    var avatar_thumb: String,
    var gender: Int,
    var nickname: String,
    var relationship: Int,
    var uid: String
)
