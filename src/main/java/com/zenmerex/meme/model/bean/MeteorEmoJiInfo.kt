/*
 * Holds five mutable string lists, one per category field; @Keep stops code shrinking from
 * renaming these fields.
 */
package com.zenmerex.meme.model.bean

import androidx.annotation.Keep

@Keep
data class MeteorEmoJiInfo(
        var Nature : MutableList<String>,
        var Objects : MutableList<String>,
        var People : MutableList<String>,
        var Places : MutableList<String>,
        var Symbols : MutableList<String>
)
