package com.zenmerex.router.im

import androidx.annotation.Keep

/**
 * The answer of the group create, join and info calls.
 */
@Keep
data class GroupInfo(
    val group: Group
)
