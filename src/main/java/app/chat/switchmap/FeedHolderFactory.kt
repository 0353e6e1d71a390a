/*
 * Supplies view holders for content cards, wrapping each inflated card view in a FeedHolder.
 */
package app.chat.switchmap

import android.view.View
import app.recycler.CementBinderRegistry

object FeedHolderFactory : CementBinderRegistry.ViewHolderCreator<ContentCardItem.FeedHolder> {
    override fun create(it: View): ContentCardItem.FeedHolder {
        return ContentCardItem.FeedHolder(it)
    }
}
