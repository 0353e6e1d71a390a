/*
 * Binds one cell of a sortable content list: a rounded cover image, a duration badge, top and sort
 * markers and a description. Items with content_type 2 show a duration and load cover_url; all
 * others, a null item among them, hide the duration and load image_url. Items with is_top true
 * show the top marker and hide the sort handle, while every other item shows the handle. Holders
 * come from ContentSortHolderFactory and bind their views once through data binding.
 */
package app.collection.manage

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.databinding.DataBindingUtil
import app.util.DateUtils2
import app.util.ResourceUtils
import collection.databinding.ContentCoverBaseBinding
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.collection.R
import com.zenmerex.router.content.Lists
import unnamed.setRoundedCorners
import java.text.SimpleDateFormat

/**
 * 排序管理
 */

class ContentSortItem(val item: Lists?) : BaseCellModel<ContentSortItem.ContentSortHolder>() {

    private var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("mm:ss")

    override fun getLayoutRes(): Int {
        return R.layout.item_content_sort
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ContentSortHolder> {
        return ContentSortHolderFactory
    }

    override fun onBind(holder: ContentSortHolder) {
        super.onBind(holder)
        holder.binding.contentCover.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))
        // A null item fails this check and takes the else branch.
        if (item?.content_type == 2) {
            holder.binding?.videoTimeTv?.visibility = VISIBLE
            // Same scaling as in the clear-up cell: a duration of 90 reaches formatElapsed as
            // 90000.
            holder.binding?.videoTimeTv?.text = DateUtils2.formatElapsed((item.duration * 1000).toLong())
            ImageLoader.with(holder.itemView).load(item.cover_url).into(holder.binding.contentCover)
        } else {
            holder.binding?.videoTimeTv?.visibility = GONE
            ImageLoader.with(holder.itemView).load(item?.image_url).into(holder.binding.contentCover)
        }
        holder.binding?.topTv?.visibility = if (item?.is_top == true) VISIBLE else GONE
        // topTv and sortableIv are always set opposite; a null item or a null is_top shows the
        // handle and hides the top marker.
        holder.binding?.sortableIv?.visibility = if (item?.is_top == true) GONE else VISIBLE
        holder.binding?.contentDescTv?.text = item?.description
        // Comparing with true treats a null item as not a gif.
        holder.binding?.gifMarkTv?.visibility = if (item?.isGif() == true) VISIBLE else GONE
    }

    override fun onUnbind(holder: ContentSortHolder) {
        super.onUnbind(holder)
    }

    class ContentSortHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<ContentCoverBaseBinding>(itemView)!!
    }

    object ContentSortHolderFactory : CementBinderRegistry.ViewHolderCreator<ContentSortHolder> {
        override fun create(itemView: View): ContentSortHolder {
            return ContentSortHolder(itemView)
        }
    }
}
