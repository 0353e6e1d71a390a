/*
 * Variant of the content list that swaps in a card binder hiding the watch count, watch icon and
 * topic button on each feed card, and skips the novice guide.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.view.View
import com.zenmerex.router.content.Lists
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ItemBinder
import app.recycler.BaseItem

class FavoriteDetailContentFragment : FavoriteDetailContentSelfFragment() {

    override fun createCardBinder(): ItemBinder<ContentCardItem.FeedHolder, Lists?> {
        return ContentHolderBinder()
    }


    override fun showNoviceGuide(result: List<BaseItem<*>>) {
        // No novice guide on this page.
    }

    /**
     * Ignores the lists argument and only hides views, so every card looks the same whatever its
     * data.
     */
    private class ContentHolderBinder(
    ) : ItemBinder<ContentCardItem.FeedHolder, Lists?> {
        override fun bind(
            holder: ContentCardItem.FeedHolder,
            lists: Lists?
        ) {
            holder.binding.watchNumTv.visibility = View.GONE
            holder.binding.watchIv.visibility = View.GONE
            holder.binding.topicBtn.visibility = View.GONE
        }

    }
}
