/*
 * Wraps a list of Msg records as one group history result.
 */
package com.galravan.photonim.imbase.chat.model

import androidx.annotation.Keep

@Keep
data class GroupHistoryInfo(
    var msgs: List<Msg>
)
