/*
 * A list item that draws a blank spacer of the given height, which defaults to the dp_53
 * dimension, across the whole row: it spans every column of a staggered grid through isFullSpan
 * and every span through getSpanSize, and binds through a plain holder made by SpaceHolderCreator.
 */
package app.list

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import com.zenmerex.base.R
import unnamed.setSize

class SpaceItem(private var height: Int = ResourceUtils.getDimensionPixelSize(R.dimen.dp_53)) : BaseItem<SpaceItem.SpaceHolder>() {

    override fun onBind(holder: SpaceHolder) {
        val layoutParams = holder.itemView.layoutParams
        // Full span applies only under a staggered grid; any other layout params are left
        // unchanged.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
        super.onBind(holder)
        holder.itemView.setSize(-1f, height.toFloat())
    }

    override fun getLayoutRes(): Int {
        return R.layout.controller_space_view_layout
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SpaceHolder> {
        return SpaceHolderCreator
    }

    override fun getSpanSize(spanCount: Int, position: Int, itemCount: Int): Int {
        return spanCount
    }

    class SpaceHolder(itemView: View) : ItemViewHolder(itemView)
    object SpaceHolderCreator : CementBinderRegistry.ViewHolderCreator<SpaceHolder> {
        override fun create(itemView: View): SpaceHolder {
            return SpaceHolder(itemView)
        }
    }
}
