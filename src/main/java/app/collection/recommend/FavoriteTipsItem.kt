/*
 * Binds a text-only tip cell whose text and pixel size can be overridden per item.
 */
package app.collection.recommend

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.collection.R

class FavoriteTipsItem(
    var tipText: String? = null, var textSize: Int? = null
) : BaseCellModel<FavoriteTipsItem.TipsHolder>() {
    override fun getLayoutRes() = R.layout.item_favorite_recommend_tips

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TipsHolder> = TipsHolderFactory

    override fun onBind(holder: TipsHolder) {
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.apply {
            // In a staggered grid the tip spans all columns; under any other layout manager the
            // cast yields null and nothing changes.
            isFullSpan = true
        }
        super.onBind(holder)
        // A null tipText leaves the text and typeface as they are, so the layout's values or those
        // of a recycled holder remain.
        if (tipText != null) {
            holder.nameView.text = tipText
            holder.nameView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

        textSize?.let {
            // Only positive sizes apply, read as pixels: 42 sets 42px; null, 0 or a negative value
            // keeps the current size.
            if (it > 0) {
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
        }
    }

    class TipsHolder(itemView: View) : ItemViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
    }

    object TipsHolderFactory : CementBinderRegistry.ViewHolderCreator<TipsHolder> {
        override fun create(itemView: View): TipsHolder {
            return TipsHolder(itemView)
        }
    }
}
