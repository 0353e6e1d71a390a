/*
 * Provides a data-free list cell that inflates item_placeholder. The shared creator builds its
 * holder, and the base cell model handles bind and unbind unchanged.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import com.yalantis.ucrop.R
import app.layout.binding.PlaceholderBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class PlaceholderItemController : BaseCellModel<PlaceholderItemController.PlaceholderViewHolder>() {
    /**
     * This creator is a stateless singleton, so one creator serves every placeholder instance.
     */
    object PlaceholderViewHolderCreator : CementBinderRegistry.ViewHolderCreator<PlaceholderViewHolder> {
        override fun create(v: View): PlaceholderViewHolder {
            return PlaceholderViewHolder(v)
        }
    }

    class PlaceholderViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Kept nullable, so a null result from DataBindingUtil.bind does not fail holder creation.
         */
        val binding: PlaceholderBinding? = DataBindingUtil.bind(v)
    }


    override fun onBind(holder: PlaceholderViewHolder) {
        super.onBind(holder)
    }

    override fun onUnbind(holder: PlaceholderViewHolder) {
        super.onUnbind(holder)
    }


    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<PlaceholderViewHolder> {
        return PlaceholderViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_placeholder
    }
}
