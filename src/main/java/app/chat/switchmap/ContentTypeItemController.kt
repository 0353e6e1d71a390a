/*
 * Builds a full-width section header that shows a content type name and its count. The optional
 * top margin and the full span are applied only under a staggered grid layout manager.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.yalantis.ucrop.R
import app.layout.binding.ItemContentSectionBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class ContentTypeItemController(val contentType: String, val count: Int, val topMargin: Int = 0) : BaseCellModel<ContentTypeItemController.ContentTypeViewHolder>() {

    override fun onBind(holder: ContentTypeViewHolder) {
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.topMargin = topMargin
            // Reassigning the params makes the view request layout, so the new margin is applied;
            // isFullSpan is then set on that same object.
            holder.itemView.layoutParams = layoutParams
            layoutParams.isFullSpan = true
        }
        super.onBind(holder)
        holder.binding.contentTypeTv.text = contentType
        // The count is shown as its decimal string; for example, 12 becomes "12".
        holder.binding.contentCountTv.text = count.toString()
    }

    object ContentTypeViewHolderCreator : CementBinderRegistry.ViewHolderCreator<ContentTypeViewHolder> {
        override fun create(v: View): ContentTypeViewHolder {
            return ContentTypeViewHolder(v)
        }
    }

    class ContentTypeViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * The !! makes holder creation throw if DataBindingUtil.bind returns null.
         */
        val binding: ItemContentSectionBinding = DataBindingUtil.bind(v)!!
    }


    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ContentTypeViewHolder> {
        return ContentTypeViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_content_type
    }
}
