/*
 * Mutable payload record holding a content string, its type label, a size and two integer
 * arguments.
 */
package com.galravan.photonim.imbase.chat.model

import androidx.annotation.Keep

@Keep
data class Data(
    var arg1: Int,
    var arg2: Int,
    var `data`: String,
    var dataType: String,
    var size: Int
)
