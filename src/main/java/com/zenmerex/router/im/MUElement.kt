package com.zenmerex.router.im

import androidx.annotation.Keep

/**
 * A picture or video to send in a chat: the file, whether it goes as the original, and the users
 * and groups it is sent to.
 */
@Keep
data class MUElement(
    val path: String,
    val mimeType: String,
    val isOrigin: Boolean,
    val targetUids: List<String>,
    val targetGroupids: List<String>
)
