/*
 * Data class pairing a credentialName with a resId; equality compares both.
 */
package com.zenmerex.meme.model.bean

import androidx.annotation.Keep

@Keep
data class Meme(var credentialName : String, var resId : String)
