/*
 * A list cell with no data or binding logic. It only inflates item_dy_datails_interval_layout, and
 * its creator wraps that view in an empty holder.
 */
package app.dynamic.scoreitem

import android.view.View
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.dynamic.R

class IntervalItemModel  constructor() : BaseCellModel<IntervalItemModel.IntervalItemHolder>() {


    override fun getLayoutRes(): Int = R.layout.item_dy_datails_interval_layout

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<IntervalItemHolder> {
        return IntervalItemCreator
    }

    /**
     * The holder keeps no state, so one shared creator object serves every cell.
     */
    object IntervalItemCreator : CementBinderRegistry.ViewHolderCreator<IntervalItemHolder> {
        override fun create(itemView: View): IntervalItemHolder {
            return IntervalItemHolder(itemView)
        }
    }

    class IntervalItemHolder(itemView: View) : ItemViewHolder(itemView) {
    }
}
