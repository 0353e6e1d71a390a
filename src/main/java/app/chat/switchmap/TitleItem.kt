/*
 * A list cell with a fixed title layout. The holder finds the title text view, but onBind writes
 * nothing to it and only defers to the base class.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import app.handsome.R
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator

class TitleItem : BaseCellModel<TitleItem.TitleHolder>() {

    override fun getLayoutRes() = R.layout.item_title

    override fun onBind(holder: TitleHolder) {
        super.onBind(holder)
    }

    /**
     * Every TitleItem shares this one singleton creator to build its holder.
     */
    override fun createViewHolderFactory(): ViewHolderCreator<TitleHolder> = TitleCreator

    object TitleCreator : ViewHolderCreator<TitleHolder> {
        override fun create(itemView: View): TitleHolder = TitleHolder(itemView)
    }

    class TitleHolder(itemView: View) : ItemViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title_tv)
    }

}
