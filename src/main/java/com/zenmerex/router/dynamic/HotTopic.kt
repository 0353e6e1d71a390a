/*
 * Immutable topic record; label is typed Any, so callers must check its runtime type before use.
 */
package com.zenmerex.router.dynamic

import androidx.annotation.Keep

@Keep
data class HotTopic(
    val cover_url: String,
    val desc: String,
    val exclusive: Boolean,
    val id: String,
    val label: Any,
    val recommend: Int,
    val status: Int,
    val title: String,
    val topic_id: String
)
