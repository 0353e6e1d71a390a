/*
 * Provides a static share cell. Its layout is bound through data binding, but the model supplies
 * no data, so onBind and onUnbind only defer to BaseCellModel. getLayoutRes names the layout, and
 * ShareItemHolderFactory wraps the inflated view in a ShareItemHolder.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.layout.binding.ShareItemBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R

class ShareItemAdapter() : BaseCellModel<ShareItemAdapter.ShareItemHolder>() {

    override fun onBind(holder: ShareItemHolder) {
        super.onBind(holder)
    }

    override fun onUnbind(holder: ShareItemHolder) {
        super.onUnbind(holder)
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

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ShareItemHolder> {
        return ShareItemHolderFactory
    }

    object ShareItemHolderFactory: CementBinderRegistry.ViewHolderCreator<ShareItemHolder> {
        override fun create(it: View): ShareItemHolder {
            return ShareItemHolder(it)
        }
    }
}
