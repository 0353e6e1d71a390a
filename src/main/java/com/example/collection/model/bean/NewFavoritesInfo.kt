/*
 * Plain data holder pairing a text value with an icon resource id.
 */
package com.example.collection.model.bean

import androidx.annotation.Keep

@Keep
data class NewFavoritesInfo(
    var newFavoritesCW: String,
    var iconResId: Int,
)
