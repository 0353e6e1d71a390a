/*
 * Shows a single text label with rounded corners. On each bind, onBind writes the controller's
 * text into the bound view.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.util.ResourceUtils
import app.layout.binding.LabelBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R
import unnamed.setRoundedCorners

open class LabelItemController(val text: String?) : BaseCellModel<LabelItemController.LabelViewHolder>() {
    object LabelViewHolderCreator : CementBinderRegistry.ViewHolderCreator<LabelViewHolder> {
        override fun create(v: View): LabelViewHolder {
            return LabelViewHolder(v)
        }
    }

    class LabelViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Nullable, so if no binding is produced, the safe calls in onBind skip every write.
         */
        val binding: LabelBinding? = DataBindingUtil.bind(v)
    }

    override fun onBind(holder: LabelViewHolder) {
        super.onBind(holder)
        // A null text is passed straight to the TextView, which shows it as empty.
        holder.binding?.textView?.text = text
        // The radius is the dp_13 dimension resolved to pixels for the current screen density.
        holder.binding?.textView?.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_13))
    }

    override fun onUnbind(holder: LabelViewHolder) {
        super.onUnbind(holder)
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<LabelViewHolder> {
        return LabelViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return com.yalantis.ucrop.R.layout.partial_main_view_label
    }
}
