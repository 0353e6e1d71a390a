/*
 * A grid cell for one media cover, which Glide caches on disk with DiskCacheStrategy.ALL. The cell
 * has a video badge, a GIF label and a click that forwards its adapter position to the controller.
 * When maxShowCount is 8 and totalCount goes past nine, bindCountOverlay shows how many items are
 * left out. The overlay decision reads only the constructor values, not the cell's position.
 */
package app.dynamic.scoreitem

import android.view.View
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.ExtendedBaseBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import com.zenmerex.dynamic.R
import com.zenmerex.router.dynamic.Media
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class SquareImageItemModel(
    private var mMedia: Media,
    var container: DynamicGraphicController,
    private var maxShowCount: Int,
    private var totalCount: Long
) : BaseCellModel<SquareImageItemModel.SquareImageItemHolder>() {

    override fun onBind(holder: SquareImageItemHolder) {
        super.onBind(holder)
        holder.binding?.iconView?.apply {
            Glide.with(holder.itemView).load(mMedia.cover_url)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(this)
        }
        // The badge and GIF label are hidden first and updated only when type is non-null.
        holder.binding?.badgeView?.visibility = View.GONE
        holder.binding?.textView?.visibility = View.GONE
        mMedia.type?.let {
            holder.binding?.badgeView?.visibility =
                if (it == "video") View.VISIBLE else View.GONE
            (mMedia.isGif()).let {
                holder.binding?.textView?.run {
                    visibility = if (it) View.VISIBLE else View.GONE
                }
            }
        }
        holder.itemView.setOnClickListener {
            container.openContentInfo(holder.adapterPosition)
        }
        bindCountOverlay(holder)
    }

    /**
     * 绘制显示当前图片数目信息
     */
    private fun bindCountOverlay(holder: SquareImageItemHolder) {
        // Example: maxShowCount 8 and totalCount 12 gives 12 > 9, so the text becomes "3" (12 − 1
        // − 8). With totalCount 9 the condition fails and nothing is set.
        if (maxShowCount == 8 && totalCount > maxShowCount + 1) {
            holder.binding?.subtitleView?.text =
                ResourceUtils.getString(R.string.meteor_media_count_format, "${totalCount - 1 - maxShowCount}")
        }
        // Text is written only when the overlay shows, and this same condition hides both views
        // otherwise, so stale text from a reused view is never visible.
        holder.binding?.subtitleView?.visibility =
            if (maxShowCount == 8 && totalCount > maxShowCount + 1) View.VISIBLE else View.GONE
        holder.binding?.dividerView?.visibility =
            if (maxShowCount == 8 && totalCount > maxShowCount + 1) View.VISIBLE else View.GONE
    }

    override fun getLayoutRes(): Int = R.layout.item_image_text_square_layout

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SquareImageItemHolder> {
        return SquareImageItemCreator
    }

    object SquareImageItemCreator : CementBinderRegistry.ViewHolderCreator<SquareImageItemHolder> {
        override fun create(itemView: View): SquareImageItemHolder {
            return SquareImageItemHolder(itemView)
        }
    }

    class SquareImageItemHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * Null if the inflated view is not a data-binding layout; onBind then quietly skips every
         * view update.
         */
        val binding: ExtendedBaseBinding? = DataBindingUtil.bind(itemView)
    }
}
