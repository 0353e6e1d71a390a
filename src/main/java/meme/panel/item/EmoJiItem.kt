/*
 * Shows one emoji string as a grid cell: the holder finds its label once when created through the
 * shared creator object, and onBind writes the emoji text into it on each bind.
 */
package meme.panel.item

import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.memelibs.R

class EmoJiItem(val emoJi: String) : BaseCellModel<EmoJiItem.EmoJiViewHolder>() {
    class EmoJiViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val label = itemView.findViewById<TextView>(R.id.tv_emo_ji)
    }

    override fun onBind(holder: EmoJiViewHolder) {
        super.onBind(holder)
        holder.label.text = emoJi
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_meme_emo_ji_layout
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<EmoJiViewHolder> {
        return EmoJiCreator
    }

    /**
     * Has no state, so every EmoJiItem returns this same creator instance.
     */
    private object EmoJiCreator : CementBinderRegistry.ViewHolderCreator<EmoJiViewHolder> {
        override fun create(itemView: View): EmoJiViewHolder = EmoJiViewHolder(itemView)
    }
}
