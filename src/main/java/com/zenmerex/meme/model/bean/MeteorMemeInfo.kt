/*
 * Wraps the list of Meme entries that MemeFragment stores as JSON in MMKV.
 */
package com.zenmerex.meme.model.bean

import androidx.annotation.Keep
import java.util.concurrent.CopyOnWriteArrayList

@Keep
data class MeteorMemeInfo(
    var meme : CopyOnWriteArrayList<Meme>
)
