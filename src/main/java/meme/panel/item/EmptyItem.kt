/*
 * Adds a cell with a fixed layout and no bound data; the holder looks up its label, but nothing
 * here writes to it, so the text comes from the layout.
 */
package meme.panel.item

import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.memelibs.R

/**
 * Has no onBind override, so binding falls back to the base class.
 */
class EmptyItem : BaseCellModel<EmptyItem.EmptyViewHolder>() {
    class EmptyViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val label = itemView.findViewById<TextView>(R.id.tv_empty)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_empty_layout
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<EmptyViewHolder> {
        return EmptyCreator
    }

    private object EmptyCreator : CementBinderRegistry.ViewHolderCreator<EmptyViewHolder> {
        override fun create(itemView: View): EmptyViewHolder = EmptyViewHolder(itemView)
    }
}
