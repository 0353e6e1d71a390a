/*
 * A list row whose only content is its height in pixels, applied on each bind.
 */
package k.t.g

import android.view.View
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R

/**
 * A blank band of height (px) between the sections of a list.
 */
class DividerItem(private val height: Int) : BaseItem<DividerItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.im_item_divider

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ViewHolder> =
        CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        super.onBind(holder)
        // Writes the height into the existing layout params and reassigns them, so the view lays
        // out again at that height while the layout's other params stay.
        holder.itemView.layoutParams = holder.itemView.layoutParams.apply { height = this@DividerItem.height }
    }

    class ViewHolder(itemView: View) : ItemViewHolder(itemView)
}
