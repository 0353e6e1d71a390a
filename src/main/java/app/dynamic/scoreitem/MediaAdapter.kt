/*
 * A cell model for one media item in a graphic list. onBind loads the cover into iconImage through
 * Glide and shows flagImage only when the type is exactly "video". It shows markText only for GIFs
 * and sizes iconImage from the media's width-to-height ratio. Tapping the row passes the holder's
 * adapter position to the DynamicGraphicController given to the constructor.
 */
package app.dynamic.scoreitem

import android.view.View
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.MediaFlagBaseBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import com.zenmerex.dynamic.R
import com.zenmerex.router.dynamic.Media
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.setSize

class MediaAdapter(mMedia: Media, val container: DynamicGraphicController):
        BaseCellModel<MediaAdapter.MediaViewHolder>() {


    private val media = mMedia



    override fun onBind(holder: MediaViewHolder) {
        super.onBind(holder)
        // Clearing the drawable first keeps a recycled holder from briefly showing the previous
        // item's cover while this one loads.
        holder.binding?.iconImage?.setImageDrawable(null)
        holder.binding?.iconImage?.let {
            Glide.with(holder.itemView).load(media.cover_url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(it)
        }
        val type = media.type
        if (type != null) {
            when(type){
                "video" -> { holder.binding?.flagImage?.visibility = View.VISIBLE }
                else -> { holder.binding?.flagImage?.visibility = View.GONE }
            }
        } else {
            holder.binding?.flagImage?.visibility = View.GONE
        }
        val maxSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_207)
        // Width is always dp_207, and height is that size divided by the ratio, with the ratio
        // floored at 0.75. For example, 1200x600 gives a ratio of 2 and a height of maxSize/2,
        // while 600x1200 gives 0.5, which is raised to 0.75, so the height is maxSize*4/3. A 1:1
        // item gives maxSize either way.
        val ratio = media.width.toFloat()/media.height
        val height = if(ratio == 1F){
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_207) // 1:1
            } else {
            maxSize / Math.max(ratio, 0.75f)
            }
        holder.binding?.iconImage?.setSize(maxSize.toFloat(), height.toFloat())
        holder.binding?.markText?.visibility = if (media.isGif()) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it reflects any
            // shifts in the list since binding.
            container.openContentInfo(holder.adapterPosition)
        }
    }

    class MediaViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<MediaFlagBaseBinding>(itemView)
    }

    override fun getLayoutRes() = R.layout.item_image_text_v_layout

    override fun createViewHolderFactory() = MediaHolderCreator

    object MediaHolderCreator : ViewHolderCreator<MediaViewHolder> {
        override fun create(view: View) =
                MediaViewHolder(view)
    }

}
