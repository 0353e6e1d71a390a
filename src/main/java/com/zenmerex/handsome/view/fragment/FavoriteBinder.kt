/*
 * Binds each favorite row: it shows the collect button, opens the favorite's detail screen on a
 * row tap, and sets three tip views from the favorite's flags. It also clears the row's horizontal
 * margins.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.navigation.ActivityUtils
import app.chat.switchmap.FavoritesItemController
import com.zenmerex.handsome.view.activity.FavoriteDetailSelfActivity

class FavoriteBinder : FavoritesItemController.FavoritesItemListener {
    override fun onBound(holder: FavoritesItemController.FavoritesViewHolder, controller: FavoritesItemController) {
        holder.collectionBtn.also {
            it.visibility = View.VISIBLE
        }
        // Replaces any earlier listener, so a recycled row opens the favorite it is now bound to.
        // The id and title go under favoriteIdKey and favoriteNameKey.
        holder.itemView.setOnClickListener {
            Bundle().apply {
                putString("favoriteIdKey", controller.favorite!!.id)
                putString("favoriteNameKey", controller.favorite!!.title)
                ActivityUtils.startVisibleActivityWithBundle(
                    this@FavoriteBinder,
                    FavoriteDetailSelfActivity::class.java,
                    this
                )
            }
        }
        // Each flag sets VISIBLE or GONE both ways, because a recycled holder keeps whatever state
        // the previous favorite left.
        holder.lastUserTips.also {
            it.visibility =
                if (controller.favorite!!.is_last_push) View.VISIBLE else View.GONE
        }
        holder.multiMaintainTips.also {
            it.setVisibility(if (controller.favorite!!.is_multiple_collaborators) View.VISIBLE else View.GONE)
        }
        holder.iv_favorite_private.also {
            it.setVisibility(if (controller.favorite!!.is_private) View.VISIBLE else View.GONE)
        }
        holder.itemView.also {
            // Throws a ClassCastException if the parent gives non-margin layout params. Setting
            // layoutParams again makes the row lay out with zero side margins.
            val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            it.layoutParams = layoutParams
        }
    }
}
