/*
 * A section title row whose text setTitle can replace; the new text shows the next time the row is
 * bound.
 */
package k.t.n.c.a

import android.view.View
import android.widget.TextView
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R

/**
 * A section title of a list; the title can change (a count in it, say).
 */
class TitleItem(private var title: String) : BaseItem<TitleItem.ViewHolder>() {

    fun setTitle(title: String) {
        // Does not redraw by itself; the list has to rebind this item for the change to appear.
        this.title = title
    }

    override fun getLayoutRes(): Int = R.layout.im_item_section_title

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ViewHolder> =
        CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        super.onBind(holder)
        holder.tvMemeTitle.text = title
    }

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val tvMemeTitle: TextView = itemView.findViewById(R.id.im_section_title)
    }
}
