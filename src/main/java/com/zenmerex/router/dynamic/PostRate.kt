/*
 * Rating summary: average score, the list of scores and user count.
 */
package com.zenmerex.router.dynamic

import androidx.annotation.Keep

@Keep
data class PostRate(
    val score_avg: Double,
    val scores: List<Float>,
    val user_total: Int
)
