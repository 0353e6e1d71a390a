package com.zenmerex.router.im

import androidx.annotation.Keep

@Keep
data class User(
    var uid: String,
    var nickname: String,
    var avatar: String
)
