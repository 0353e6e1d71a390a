/*
 * Shows a title string through a data-bound TextView. Each holder keeps the TitleItemBinding
 * created from its view. onBind writes title into titleTv each time the cell is bound, and
 * onUnbind adds nothing beyond the base class.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.layout.binding.TitleItemBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R

class TitleAdapter(model: String) : BaseCellModel<TitleAdapter.TitleHolder>() {
    private var title: String = model

    override fun onBind(holder: TitleHolder) {
        super.onBind(holder)
        holder.binding.titleTv.text = title
    }

    override fun onUnbind(holder: TitleHolder) {
        super.onUnbind(holder)
    }

    class TitleHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if the layout is not a data binding layout.
         */
        val binding: TitleItemBinding = DataBindingUtil.bind(itemView)!!
    }

    override fun getLayoutRes(): Int {
        return R.layout.title_item
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TitleHolder> {
        return TitleHolderFactory
    }

    object TitleHolderFactory : CementBinderRegistry.ViewHolderCreator<TitleHolder> {
        override fun create(it: View): TitleHolder {
            return TitleHolder(it)
        }
    }
}
