/*
 * Renders one ContentApi.Tag as a text chip. On every bind it is styled as selected or default
 * from the tag's isSelected flag.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import app.util.ResourceUtils
import com.zenmerex.handsome.model.ContentApi
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R

class TagItemController(val label: ContentApi.Tag) : BaseCellModel<TagItemController.TagViewHolder>() {

    object TagViewHolderCreator : CementBinderRegistry.ViewHolderCreator<TagViewHolder> {
        override fun create(view: View): TagViewHolder {
            return TagViewHolder(view)
        }
    }

    class TagViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Looked up once per holder with findViewById and reused on each bind.
         */
        val label = v.findViewById<TextView>(com.yalantis.ucrop.R.id.txt_label)
    }


    override fun onBind(holder: TagViewHolder) {
        super.onBind(holder)
        holder.label.text = label.title
        // Both branches set the background and the text colour, so a recycled holder never keeps
        // the other state. For example, a selected tag gets meteor_content_label_select with
        // color_ffc4b670, and an unselected one gets meteor_content_label_default with
        // color_999999.
        if (label.isSelected) {
            holder.label.background =
                ResourceUtils.getDrawable(R.drawable.meteor_content_label_select)
            holder.label.setTextColor(ResourceUtils.getColor(R.color.color_ffc4b670))
        } else {
            holder.label.background =
                ResourceUtils.getDrawable(R.drawable.meteor_content_label_default)
            holder.label.setTextColor(ResourceUtils.getColor(R.color.color_999999))
        }
    }


    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TagViewHolder> {
        return TagViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return com.yalantis.ucrop.R.layout.item_content_tag
    }
}
