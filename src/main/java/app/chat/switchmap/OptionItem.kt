/*
 * A list cell that shows one option string in a text view. Because option is mutable, a change is
 * only shown when the item is bound again.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import app.handsome.R
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator

class OptionItem(var option: String) : BaseCellModel<OptionItem.OptionHolder>() {

    override fun getLayoutRes() = R.layout.item_option

    override fun onBind(holder: OptionHolder) {
        super.onBind(holder)
        holder.optionView.text = option
    }

    /**
     * Returns one shared singleton creator, so every OptionHolder is built the same way.
     */
    override fun createViewHolderFactory(): ViewHolderCreator<OptionHolder> = OptionCreator

    object OptionCreator : ViewHolderCreator<OptionHolder> {
        override fun create(itemView: View): OptionHolder = OptionHolder(itemView)
    }

    class OptionHolder(itemView: View) : ItemViewHolder(itemView) {
        val optionView: TextView = itemView.findViewById(R.id.option_tv)
    }
}
