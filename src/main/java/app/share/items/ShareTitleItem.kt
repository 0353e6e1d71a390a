/*
 * Section header cell that shows a title and can add a selection icon next to it. The icon appears
 * only on the self-group header when that header is marked selected. Because selected is
 * immutable, changing the icon state means building a new item.
 */
package app.share.items

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.zenmerex.share.R
import app.util.ResourceUtils
import app.util.ViewUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class ShareTitleItem(val title: String, val selected: Boolean) : BaseCellModel<ShareTitleItem.ShareTitleHolder>() {

    class ShareTitleHolder(itemView: View) : ItemViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun getLayoutRes() = R.layout.item_share_title_layout

    override fun createViewHolderFactory() = ShareTitleCreator

    object ShareTitleCreator : CementBinderRegistry.ViewHolderCreator<ShareTitleHolder> {
        override fun create(itemView: View) = ShareTitleHolder(itemView)
    }

    override fun onBind(holder: ShareTitleHolder) {
        super.onBind(holder)
        holder.tvName.text = title

        updateSelectIcon(holder)
    }

    /**
     * Compares the title with the localized meteor_self_group string and uses the features_select
     * drawable only when the titles match and selected is true. For example, a matching title with
     * selected false, or any other title, passes null, which keeps recycled headers from showing a
     * stale icon.
     */
    fun updateSelectIcon(holder: ShareTitleHolder) {
        var selectedIcon: Drawable? = null
        if (title == ResourceUtils.getString(R.string.meteor_self_group) && selected) {
            selectedIcon = ResourceUtils.getDrawable(R.mipmap.features_select)
        }
        ViewUtils.setDrawable(holder.tvName, selectedIcon)
    }
}
