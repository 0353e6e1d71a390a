/*
 * A cell model that shows a fixed layout and carries no item data. getLayoutRes supplies
 * item_star_dynamic_empty, and the singleton creator wraps a given View in an EmptyDynamicHolder.
 * onBind and onUnbind only defer to the base class, so nothing on the row changes per item.
 */
package app.dynamic.scoreitem

import android.view.View
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.ImageTextBaseBinding2
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import com.zenmerex.dynamic.R

class EmptyDynamicAdapter : BaseCellModel<EmptyDynamicAdapter.EmptyDynamicHolder>() {

    override fun onBind(holder: EmptyDynamicHolder) {
        super.onBind(holder)
    }

    override fun onUnbind(holder: EmptyDynamicHolder) {
        super.onUnbind(holder)
    }

    class EmptyDynamicHolder(itemView: View) : ItemViewHolder(itemView) {
        init {
            // Attaches the data binding to the row view once, when the holder is built; the
            // returned binding is not kept.
            DataBindingUtil.bind<ImageTextBaseBinding2>(itemView)
        }
    }

    override fun getLayoutRes() = R.layout.item_star_dynamic_empty

    override fun createViewHolderFactory() = EmptyDynamicHolderCreator

    object EmptyDynamicHolderCreator : ViewHolderCreator<EmptyDynamicHolder> {
        override fun create(view: View) =
            EmptyDynamicHolder(view)
    }
}
