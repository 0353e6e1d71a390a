/*
 * Shows a section heading row: the title given at construction is written into the holder's label
 * on each bind, and the holder is built through one shared creator object.
 */
package meme.panel.item

import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.memelibs.R

/**
 * title is private and fixed, so changing a heading means building a new item.
 */
class TitleItem(private val title: String) : BaseCellModel<TitleItem.TitleViewHolder>() {
    class TitleViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val label = itemView.findViewById<TextView>(R.id.tv_meme_title)
    }

    override fun onBind(holder: TitleViewHolder) {
        super.onBind(holder)
        holder.label.text = title
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_meme_title_layout
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TitleViewHolder> {
        return TitleCreator
    }

    private object TitleCreator : CementBinderRegistry.ViewHolderCreator<TitleViewHolder> {
        override fun create(itemView: View): TitleViewHolder = TitleViewHolder(itemView)
    }
}
