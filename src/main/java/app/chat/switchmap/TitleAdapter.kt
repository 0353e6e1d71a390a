package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.layout.binding.TitleItemBinding
import app.list.BaseCellModel
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R

/**
 * Cell that shows one title string, fixed at construction.
 */
class TitleAdapter(model: String) : BaseCellModel<TitleAdapter.TitleHolder>() {
    private var title: String = model

    override fun bindViewHolder(holder: TitleHolder) {
        super.bindViewHolder(holder)
        // Set on every bind so a reused holder shows this cell's title.
        holder.binding.titleTv.text = title
    }

    override fun unbindViewHolder(holder: TitleHolder) {
        super.unbindViewHolder(holder)
    }

    class TitleHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * Throws if the item layout has no data binding.
         */
        val binding: TitleItemBinding = DataBindingUtil.bind(itemView)!!
    }

    override fun getLayoutRes(): Int {
        return R.layout.title_item
    }

    override fun createViewHolderFactory(): ItemAdapter.ViewHolderCreator<TitleHolder> {
        return TitleHolderFactory
    }

    object TitleHolderFactory : ItemAdapter.ViewHolderCreator<TitleHolder> {
        override fun create(it: View): TitleHolder {
            return TitleHolder(it)
        }
    }
}
