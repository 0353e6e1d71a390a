/*
 * A single-row list cell that shows an optional title in a medium typeface at an optional pixel
 * size. The factory builds a holder that looks up the title TextView once, and onBind writes the
 * item's fields into that view.
 */
package app.discover.cards

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.TextStyles
import com.example.discover.R

class FavoriteTipsItem(var title: String?, var textSize: Int?) : BaseCellModel<FavoriteTipsItem.FavoriteTipsHolder>() {

    override fun onBind(holder: FavoriteTipsHolder) {
        super.onBind(holder)
        title?.let {
            holder.nameView.text = it
            TextStyles.applyMediumTypeface(holder.nameView)
        }
        // Only a size above zero is applied, and it is applied as raw pixels, not sp; for example,
        // 42 is set as 42 px. A null or non-positive size leaves whatever size the view already
        // has.
        textSize?.takeIf {
            it > 0
        }?.let {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_dis_favorite_recommend_tips
    }

    override fun createViewHolderFactory() = FavoriteTipsItemFactory

    class FavoriteTipsHolder(itemView: View) : ItemViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
    }

    object FavoriteTipsItemFactory : ViewHolderCreator<FavoriteTipsHolder> {
        override fun create(it: View): FavoriteTipsHolder {
            return FavoriteTipsHolder(it)
        }
    }
}
