/*
 * A full-width list cell for one media cover. Glide loads cover_url center-cropped, a badge shows
 * only for type "video", a label shows when isGif is true, and a click passes the holder's adapter
 * position to the DynamicGraphicController. The holder gets its views through data binding, so
 * every view access is null-safe.
 */
package app.dynamic.scoreitem

import android.view.View
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.ImageTextBaseBinding
import app.list.BaseCellModel
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.AppContextHolder
import app.util.ResourceUtils
import com.zenmerex.dynamic.R
import com.zenmerex.router.dynamic.Media
import com.bumptech.glide.Glide
import unnamed.setSize

class ImageItemModel(
    private var mMedia: Media,
    var container: DynamicGraphicController
) : BaseCellModel<ImageItemModel.ImageItemHolder>() {

    override fun onBind(holder: ImageItemHolder) {
        super.onBind(holder)
        // Clearing first keeps a reused row from showing its previous image while the new one
        // loads.
        holder.binding?.iconView?.setImageDrawable(null)
        holder.binding?.iconView?.apply {
            Glide.with(holder.itemView).load(mMedia.cover_url).centerCrop().into(this)
        }
        // When type is null, the badge is hidden.
        mMedia.type?.let {
            if (it == "video") {
                holder.binding?.badgeView?.visibility = View.VISIBLE
            } else {
                holder.binding?.badgeView?.visibility = View.GONE
            }
        } ?: run { holder.binding?.badgeView?.visibility = View.GONE }

        // Screen width minus dp_32. On a 1080 px screen where dp_32 is 96 px this gives 984 px,
        // paired with a dp_192 height.
        val segmentWidth =
            ResourceUtils.getScreenWidth(AppContextHolder.getContext()) - ResourceUtils.getDimensionPixelSize(
                R.dimen.dp_32
            )
        holder.binding?.iconView?.setSize(
            segmentWidth.toFloat(),
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_192).toFloat()
        )

        holder.binding?.textView?.apply {
            visibility = if (mMedia.isGif()) View.VISIBLE else View.GONE
        }

        holder.itemView.setOnClickListener {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) if the item left the adapter
            // before the click was handled.
            container.openContentInfo(holder.adapterPosition)
        }
    }


    override fun getLayoutRes(): Int = R.layout.item_image_text_h_layout

    override fun areContentsTheSame(diffComparable: BaseItem<*>): Boolean =
        super.areContentsTheSame(diffComparable)


    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ImageItemHolder> {
        return ImageItemCreator
    }

    object ImageItemCreator : CementBinderRegistry.ViewHolderCreator<ImageItemHolder> {
        override fun create(itemView: View): ImageItemHolder {
            return ImageItemHolder(itemView)
        }
    }

    class ImageItemHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding: ImageTextBaseBinding? = DataBindingUtil.bind(itemView)
    }
}
