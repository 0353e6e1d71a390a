/*
 * A list cell that shows a string through a data-binding layout. isSameItem counts any two
 * TextModelItems with equal text as the same item, whatever else differs between them. onUnbind
 * adds nothing to the base behaviour.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.handsome.R
import app.layout.binding.ItemBinding
import app.list.BaseCellModel
import app.recycler.BaseItem
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator

class TextModelItem(private var text: String) : BaseCellModel<TextModelItem.TextModelHolder>() {
    override fun getLayoutRes() = R.layout.item_text_model

    /**
     * Returns false for any other cell type, even one that shows the same text.
     */
    override fun isSameItem(cellModel: BaseItem<*>): Boolean {
        return cellModel is TextModelItem && cellModel.text == this.text
    }

    override fun onBind(holder: TextModelHolder) {
        super.onBind(holder)
        holder.binding.textView5.text = text
    }

    override fun onUnbind(holder: TextModelHolder) {
        super.onUnbind(holder)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<TextModelHolder> {
        return TextModelCreator
    }

    object TextModelCreator : ViewHolderCreator<TextModelHolder> {
        override fun create(itemView: View): TextModelHolder {
            return TextModelHolder(itemView)
        }
    }

    class TextModelHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * Requires the inflated layout to be a data-binding root. Otherwise bind returns null and
         * the !! throws while the holder is created.
         */
        val binding: ItemBinding = DataBindingUtil.bind(itemView)!!
    }
}
