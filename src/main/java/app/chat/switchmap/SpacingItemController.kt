/*
 * Supplies a cell from partial_main_view_image_text whose only per-bind work is rounding the
 * corners of the whole item view; no text or image is written.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.util.ResourceUtils
import app.layout.binding.ImageTextBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R
import unnamed.setRoundedCorners

class SpacingItemController() : BaseCellModel<SpacingItemController.SpacingViewHolder>() {
    object SpacingViewHolderCreator : CementBinderRegistry.ViewHolderCreator<SpacingViewHolder> {
        override fun create(v: View): SpacingViewHolder {
            return SpacingViewHolder(v)
        }
    }

    class SpacingViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Nullable, so holder creation tolerates DataBindingUtil.bind returning null.
         */
        val binding: ImageTextBinding? = DataBindingUtil.bind(v)
    }

    override fun onBind(holder: SpacingViewHolder) {
        super.onBind(holder)
        // The corners are applied to itemView rather than a child, using the dp_6 dimension
        // converted to pixels. They are redone on each bind so recycled holders keep the shape.
        holder.itemView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))
    }

    override fun onUnbind(holder: SpacingViewHolder) {
        super.onUnbind(holder)
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SpacingViewHolder> {
        return SpacingViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return com.yalantis.ucrop.R.layout.partial_main_view_image_text
    }
}
