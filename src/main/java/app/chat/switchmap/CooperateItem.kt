/*
 * Shows one cooperate entry as a recycler cell. The item keeps the CreateCooperate it was built
 * with, and on bind sets the holder's icon from that entry's drawable resource and its name from
 * its title. The shared CooperateItemCreator builds CooperateViewHolder instances, which look up
 * both views once per inflated layout_cooperate_item view so that rebinding reuses them.
 */
package app.chat.switchmap

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.log.log as logErrorInfo
import app.content.label.FavoriteCooperateListViewModel
import app.content.label.FavoriteCooperateListViewModel.CreateCooperate
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import com.yalantis.ucrop.R

class CooperateItem(
    createCooperate: CreateCooperate,
    viewMode: FavoriteCooperateListViewModel
) :
    BaseCellModel<CooperateItem.CooperateViewHolder>() {
    /**
     * One stateless factory object is returned for every item, so all cells of this type share one
     * way of creating holders.
     */
    object CooperateItemCreator : ViewHolderCreator<CooperateViewHolder> {
        override fun create(itemView: View): CooperateViewHolder = CooperateViewHolder(itemView)
    }

    private var cooperate: CreateCooperate = createCooperate


    override fun getLayoutRes(): Int = R.layout.layout_cooperate_item
    override fun onBind(holder: CooperateViewHolder) {
        super.onBind(holder)
        // The drawable is resolved against the holder's own context on each bind, so a recycled
        // holder shows the icon of the item now bound to it.
        holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, cooperate.resId))
        logErrorInfo("Cooperate--title---" + cooperate.title)
        holder.name.text = cooperate.title
    }

    override fun createViewHolderFactory(): ViewHolderCreator<CooperateViewHolder> = CooperateItemCreator

    class CooperateViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_collection_f_item_icon)
        val name: TextView = itemView.findViewById(R.id.tv_collection_f_item_name)
    }
}
