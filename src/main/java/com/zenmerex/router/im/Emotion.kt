package com.zenmerex.router.im

import androidx.annotation.Keep

/**
 * A group sticker.
 */
@Keep
data class Emotion(
    var emoticon_id: String
)
