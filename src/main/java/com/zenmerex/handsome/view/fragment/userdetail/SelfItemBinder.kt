/*
 * Shows or hides a feed card's view count and watch icon from the item's view_num, is_self and
 * is_copy fields.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.view.View
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ItemBinder
import com.zenmerex.router.content.Lists

class SelfItemBinder : ItemBinder<ContentCardItem.FeedHolder, Lists?> {
    override fun bind(holder: ContentCardItem.FeedHolder, raw: Lists?) {
        holder.binding.watchNumTv.text = raw?.view_num.toString()
        holder.binding.watchNumTv.visibility = if (raw!!.is_self) View.VISIBLE else View.GONE
        holder.binding.watchIv.visibility = if (raw.is_self) View.VISIBLE else View.GONE
        // These run after the is_self lines, so is_copy alone decides the final visibility of both
        // views.
        holder.binding.watchNumTv.visibility = if (raw.is_copy) View.GONE else View.VISIBLE
        holder.binding.watchIv.visibility = if (raw.is_copy) View.GONE else View.VISIBLE
    }
}
