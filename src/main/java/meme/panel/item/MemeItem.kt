/*
 * Shows one meme image as a grid cell. The holder finds the image view once when it is created. On
 * each bind, MemeRepository maps the meme's resId to a resource id, and ResourceUtils turns that
 * into a drawable for the view.
 */
package meme.panel.item

import android.view.View
import android.widget.ImageView
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.emoji.MemeRepository
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.memelibs.R
import com.zenmerex.meme.model.bean.Meme

class MemeItem(val meme: Meme) : BaseCellModel<MemeItem.MemeViewHolder>() {
    class MemeViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.iv_meme)
    }

    override fun onBind(holder: MemeViewHolder) {
        super.onBind(holder)
        // The lookup runs on every bind, so a recycled holder always shows the meme of the item
        // bound to it last.
        holder.image.setImageDrawable(ResourceUtils.getDrawable(MemeRepository.getResourceId(meme.resId)))
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_meme_layout
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<MemeViewHolder> {
        return MemeCreator
    }

    private object MemeCreator : CementBinderRegistry.ViewHolderCreator<MemeViewHolder> {
        override fun create(itemView: View): MemeViewHolder = MemeViewHolder(itemView)
    }
}
