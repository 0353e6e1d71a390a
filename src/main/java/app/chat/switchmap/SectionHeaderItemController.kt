/*
 * Shows a tappable section title. Each bind writes the section text and installs a click listener
 * that forwards to the optional onHeaderClick callback.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import com.yalantis.ucrop.R
import app.layout.binding.SingleTextAltBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class SectionHeaderItemController(
    val section: String,
    val onHeaderClick: (() -> Unit)?,
) : BaseCellModel<SectionHeaderItemController.SectionHeaderViewHolder>() {
    object SectionHeaderViewHolderCreator : CementBinderRegistry.ViewHolderCreator<SectionHeaderViewHolder> {
        override fun create(v: View): SectionHeaderViewHolder {
            return SectionHeaderViewHolder(v)
        }
    }

    class SectionHeaderViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Nullable, so the title is left unset if no binding is produced.
         */
        val binding: SingleTextAltBinding? = DataBindingUtil.bind(v)
    }

    override fun onBind(holder: SectionHeaderViewHolder) {
        super.onBind(holder)
        holder.binding?.textView?.text = section
        // The listener is set on every bind, replacing any listener a recycled holder kept. The
        // item becomes clickable even when onHeaderClick is null, and in that case a tap does
        // nothing.
        holder.itemView.setOnClickListener {
            if (onHeaderClick != null) {
                onHeaderClick.invoke()
            }
        }
    }

    override fun onUnbind(holder: SectionHeaderViewHolder) {
        super.onUnbind(holder)
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SectionHeaderViewHolder> {
        return SectionHeaderViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.partial_header_item_single_text_view_alt
    }
}
