/*
 * Binds a favorite card: it strips the card's padding and its bottom and left margins, then makes
 * a tap open FavoriteDetailActivity with the favorite's id and title.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.ViewGroup
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import app.navigation.ActivityUtils
import app.chat.switchmap.FavoritesItemController

class FavoriteItemBinder : FavoritesItemController.FavoritesItemListener {
    override fun onBound(holder: FavoritesItemController.FavoritesViewHolder, value: FavoritesItemController) {
        holder.itemView.setPadding(0, 0, 0, 0)
        // This cast throws when the item view's layout params are not margin params.
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = 0
        params.leftMargin = 0
        holder.itemView.layoutParams = params
        // favorite is read with !! only when the card is tapped, so a null favorite throws at
        // click time rather than at bind time.
        holder.itemView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("favoriteIdKey", value.favorite!!.id)
            bundle.putString("favoriteNameKey", value.favorite!!.title)
            ActivityUtils.startVisibleActivityWithBundle(this@FavoriteItemBinder, FavoriteDetailActivity::class.java, bundle)
        }
    }
}
