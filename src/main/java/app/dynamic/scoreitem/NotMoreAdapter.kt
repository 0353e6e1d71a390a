package app.dynamic.scoreitem

import android.view.View
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.TextTripleBaseBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import com.zenmerex.dynamic.R

/**
 * With the default empty content, the layout's own text stays.
 */
class NotMoreAdapter(private val content: String = "") : BaseCellModel<NotMoreAdapter.NotMoreHolder>() {

    override fun onBind(holder: NotMoreHolder) {
        super.onBind(holder)
        content.apply {
            // Because apply is inline, this return leaves onBind, not just the lambda. A
            // recycled holder first gets back the text its layout had when it was created.
            if(isEmpty()) { holder.binding?.textOne?.text = holder.defaultText; return }
            holder.binding?.textOne?.text = this
        }
    }

    override fun onUnbind(holder: NotMoreHolder) {
        super.onUnbind(holder)
    }

    class NotMoreHolder(itemView: View) : ItemViewHolder(itemView) {
       val binding= DataBindingUtil.bind<TextTripleBaseBinding>(itemView)
       val defaultText = binding?.textOne?.text
    }

    override fun getLayoutRes() = R.layout.item_star_dynamic_not_more

    override fun createViewHolderFactory() = NotMoreHolderCreator

    object NotMoreHolderCreator : ViewHolderCreator<NotMoreHolder> {
        override fun create(view: View) =
            NotMoreHolder(view)
    }
}
