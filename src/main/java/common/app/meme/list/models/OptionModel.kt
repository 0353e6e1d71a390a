/*
 * Binds one interaction to a grid cell. The holder finds the icon and title views, and onBind
 * writes the title and has Glide fetch the icon from its url into the image view.
 */
package common.app.meme.list.models

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.bumptech.glide.Glide
import com.example.memelibs.R
import com.zenmerex.router.aiboyfriend.IAiBoyFriend

/**
 * One quick interaction of a category: its icon and title.
 */
class OptionModel(val option: IAiBoyFriend.Interaction) : BaseItem<OptionModel.ViewHolder>() {

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_interaction_icon)
        val title: TextView = itemView.findViewById(R.id.tv_interaction_title)
    }

    override fun getLayoutRes() = R.layout.item_quick_interaction_option

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        super.onBind(holder)
        holder.title.text = option.title
        // Glide.with(view) ties the request to that view's lifecycle, and into() on a recycled
        // view replaces any request still pending for it.
        Glide.with(holder.icon).load(option.icon_url).into(holder.icon)
    }
}
