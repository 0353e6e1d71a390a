/*
 * Default extra binder for content cards. It hides the watch count, watch icon and topic button on
 * every card it binds.
 */
package app.chat.switchmap

import android.view.View
import com.zenmerex.router.content.Lists

class HidingBinder : ItemBinder<ContentCardItem.FeedHolder, Lists?> {
    override fun bind(holder: ContentCardItem.FeedHolder, item: Lists?) {
        holder.binding.watchNumTv.visibility = View.GONE
        holder.binding.watchIv.visibility = View.GONE
        holder.binding.topicBtn.visibility = View.GONE
    }

}
