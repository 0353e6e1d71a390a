package k.t.g

import android.view.View
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R

/**
 * The row at the end of a list while its next page loads.
 */
class LoadingItem : BaseItem<LoadingItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.im_item_loading

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ViewHolder> =
        CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    class ViewHolder(itemView: View) : ItemViewHolder(itemView)
}
