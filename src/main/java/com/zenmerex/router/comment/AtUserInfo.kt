/*
 * Pairs a nullable uid with start and end integer positions.
 */
package com.zenmerex.router.comment

import androidx.annotation.Keep

@Keep
data class AtUserInfo(
    var uid: String?,
    var start: Int,
    var end: Int
)
