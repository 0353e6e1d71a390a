package com.zenmerex.router.dynamic

import androidx.annotation.Keep

/**
 * The current user's own vote on a post: scores holds one entry per option.
 */
@Keep
data class UserRate(
    val has_rated: Boolean,
    val scores: MutableList<Float>
)
