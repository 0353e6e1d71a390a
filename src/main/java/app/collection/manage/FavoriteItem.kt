/*
 * A list cell that shows one favorite folder: its title, a rounded cover taken from the first
 * recent content cover, and icons for the multiple collaborators, private and last push flags.
 * Binding fills these views, then greys the title by reading the shared SelectFavoritesViewModel,
 * whose contentMode and selectedId decide the state. The nested factory builds the holder, which
 * looks up its views once from the collection_favorites_item layout.
 */
package app.collection.manage

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.collection.R
import collection.viewmodel.SelectFavoritesViewModel
import com.zenmerex.router.collection.Favorite
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import unnamed.setRoundedCorners

class FavoriteItem(val favorite: Favorite?, private val mViewMode: SelectFavoritesViewModel) :
    BaseCellModel<FavoriteItem.FavoriteViewHolder>() {

    override fun onBind(holder: FavoriteViewHolder) {
        super.onBind(holder)
        holder.name.text = favorite?.title
        holder.icon.setRoundedCorners(holder.itemView.resources.getDimension(R.dimen.dp_6))
        // Only the first cover is used; a null or empty list gives a null model, and Glide then
        // shows the placeholder because no fallback or error image is set.
        val hasCover = favorite?.last_content_covers?.isNotEmpty() == true
        val cover = if (hasCover) favorite?.last_content_covers?.get(0) else null
        Glide.with(holder.icon).load(cover)
            .placeholder(R.mipmap.meteor_favorites_item_empty).into(holder.icon)
        holder.multipleCollaboratorsIcon.visibility = toVisibility(favorite?.is_multiple_collaborators)
        holder.privateIcon.visibility = toVisibility(favorite?.is_private)
        holder.lastPushIcon.visibility = toVisibility(favorite?.is_last_push)

        updateSelectionState(holder)
    }

    // 已包含该内容或已选中的收藏夹名称置灰
    fun updateSelectionState(holder: FavoriteViewHolder) {
        // In content mode the title greys and selectText shows when the folder already holds the
        // content. Otherwise selectText stays hidden and the title greys only for a selected
        // folder. Every branch sets a color because holders are reused and would otherwise keep a
        // stale one.
        if (mViewMode.contentMode) {
            if (favorite?.is_content_exist == true) {
                setTextColorRes(holder.name, R.color.color_999999)
                holder.selectText.visibility = View.VISIBLE
            } else {
                setTextColorRes(holder.name, R.color.color_333333)
                holder.selectText.visibility = View.GONE
            }
        } else {
            holder.selectText.visibility = View.GONE
            // This is String.contains, so the folder counts as selected when its id appears
            // anywhere inside the selectedId text; a null favorite, id or selectedId gives false.
            val alreadySelect = (favorite?.id?.let { mViewMode.selectedId?.contains(it) } ?: false)
            if (alreadySelect) {
                setTextColorRes(holder.name, R.color.color_999999)
            } else {
                setTextColorRes(holder.name, R.color.color_333333)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.collection_favorites_item
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<FavoriteViewHolder> {
        return FavoriteViewHolderFactory
    }

    object FavoriteViewHolderFactory : CementBinderRegistry.ViewHolderCreator<FavoriteViewHolder> {
        override fun create(it: View): FavoriteViewHolder {
            return FavoriteViewHolder(it)
        }

    }

    class FavoriteViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_collection_f_item_icon)
        val name: TextView = itemView.findViewById(R.id.tv_collection_f_item_name)
        val multipleCollaboratorsIcon: ImageView = itemView.findViewById(R.id.iv_multiple_collaborators)
        val privateIcon: ImageView = itemView.findViewById(R.id.iv_private)
        val lastPushIcon: ImageView = itemView.findViewById(R.id.iv_last_push)
        val selectText: TextView = itemView.findViewById(R.id.tv_content_select_favorite)
    }

    /**
     * Null and false both give GONE, so hidden icons take no space in the row.
     */
    fun toVisibility(visible: Boolean?): Int {
        return if (visible == true) View.VISIBLE else View.GONE
    }
}
