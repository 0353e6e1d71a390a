/*
 * Binds one icon-and-label row from a NewFavoritesInfo: onBind loads the drawable named by
 * iconResId and sets the label from newFavoritesCW. NewsFavoriteHolderFactory creates holders that
 * look up both views once.
 */
package app.collection.manage

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import collection.viewmodel.SelectFavoritesViewModel
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.collection.R
import com.example.collection.model.bean.NewFavoritesInfo

class NewsFavoriteItem(
    private val mNewFavoritesInfo: NewFavoritesInfo, mViewMode: SelectFavoritesViewModel
) : BaseCellModel<NewsFavoriteItem.NewsFavoriteHolder>() {

    override fun getLayoutRes() = R.layout.collection_favorites_news_item

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<NewsFavoriteHolder> = NewsFavoriteHolderFactory

    override fun onBind(holder: NewsFavoriteHolder) {
        super.onBind(holder)
        // ContextCompat resolves iconResId against the item view's context, so theme attributes in
        // the drawable follow that context.
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, mNewFavoritesInfo.iconResId))
        holder.nameView.text = mNewFavoritesInfo.newFavoritesCW
    }

    /**
     * Views are found once when the holder is created, not on every bind.
     */
    class NewsFavoriteHolder(itemView: View) : ItemViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_collection_f_item_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_collection_f_item_name)
    }

    object NewsFavoriteHolderFactory : CementBinderRegistry.ViewHolderCreator<NewsFavoriteHolder> {
        override fun create(itemView: View) = NewsFavoriteHolder(itemView)
    }
}
