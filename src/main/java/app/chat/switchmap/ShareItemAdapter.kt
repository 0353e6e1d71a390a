package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.layout.binding.ShareItemBinding
import app.list.BaseCellModel
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R

/**
 * Static share cell. The holder only binds the layout, and bind and unbind add nothing to the base
 * class.
 */
class ShareItemAdapter() : BaseCellModel<ShareItemAdapter.ShareItemHolder>() {

    override fun bindViewHolder(holder: ShareItemHolder) {
        super.bindViewHolder(holder)
    }

    override fun unbindViewHolder(holder: ShareItemHolder) {
        super.unbindViewHolder(holder)
    }

    class ShareItemHolder(itemView: View) : ItemViewHolder(itemView) {
        init {
            // Binds the layout; the binding itself is not kept.
            DataBindingUtil.bind<ShareItemBinding>(itemView)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.share_item
    }

    override fun createViewHolderFactory(): ItemAdapter.ViewHolderCreator<ShareItemHolder> {
        return ShareItemHolderFactory
    }

    /**
     * One stateless factory is shared by every share cell.
     */
    object ShareItemHolderFactory: ItemAdapter.ViewHolderCreator<ShareItemHolder> {
        override fun create(it: View): ShareItemHolder {
            return ShareItemHolder(it)
        }
    }
}
