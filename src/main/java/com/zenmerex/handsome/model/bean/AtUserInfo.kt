/*
 * A mutable data class pairing a nullable uid with start and end integers.
 */
package com.zenmerex.handsome.model.bean

import androidx.annotation.Keep

@Keep
data class AtUserInfo(
    var uid:String?,
    var start:Int,
    var end:Int
)
