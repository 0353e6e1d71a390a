/*
 * Supplies a list cell that inflates partial_main_view_blank and writes no data into it. The
 * shared creator object builds its holder, and the base cell model drives bind and unbind.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import com.yalantis.ucrop.R
import app.layout.binding.BlankBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

open class BlankItemController : BaseCellModel<BlankItemController.BlankViewHolder>() {
    /**
     * This creator is stateless, so one object serves every blank cell.
     */
    object BlankViewHolderCreator : CementBinderRegistry.ViewHolderCreator<BlankViewHolder> {
        override fun create(v: View): BlankViewHolder {
            return BlankViewHolder(v)
        }
    }

    class BlankViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Kept nullable, so a null result from DataBindingUtil.bind does not fail holder creation.
         */
        val binding: BlankBinding? = DataBindingUtil.bind(v)
    }

    override fun onBind(holder: BlankViewHolder) {
        super.onBind(holder)
    }

    override fun onUnbind(holder: BlankViewHolder) {
        super.onUnbind(holder)
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<BlankViewHolder> {
        return BlankViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.partial_main_view_blank
    }
}
