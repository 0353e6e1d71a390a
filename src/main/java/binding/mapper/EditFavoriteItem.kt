/*
 * Binds one Favorite into an editable list row: a rounded first cover image, the title, a pair of
 * top buttons of which only one shows, and three mark icons whose visibility follows the
 * Favorite's flags. The cell model supplies the layout and a shared factory. The list creates an
 * EditViewHolder through that factory, which binds the layout once. onBind then writes every view
 * from favorite, so a reused holder carries nothing over from its previous row.
 */
package binding.mapper

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.databinding.DataBindingUtil
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import collection.databinding.SelectTopBarBinding as ItemConllectionEditBinding
import com.bumptech.glide.Glide
import com.example.collection.R
import com.zenmerex.router.collection.Favorite
import app.util.ResourceUtils
import unnamed.setRoundedCorners

class EditFavoriteItem constructor(
    val favorite: Favorite,
) : BaseCellModel<EditFavoriteItem.EditViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_conllection_edit

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<EditViewHolder> =
        EditFavoriteItemFactory

    override fun onBind(holder: EditViewHolder) {
        super.onBind(holder)
        holder.binding.run {

            coverIv.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))

            // Only the first cover is loaded, and the same drawable serves as both the loading
            // placeholder and the error image.
            if (favorite.last_content_covers.isNotEmpty()) {
                Glide.with(holder.itemView).load(favorite.last_content_covers.first()).centerCrop()
                    .error(R.drawable.bg_d8d8d8)
                    .placeholder(R.drawable.bg_d8d8d8)
                    .into(coverIv)
            } else {
                // With no covers, any pending load from the holder's previous row is cancelled
                // before the drawable is set, so a late image cannot land in this row.
                Glide.with(holder.itemView).clear(coverIv)
                coverIv.setImageResource(R.drawable.bg_d8d8d8)
            }

            // Exactly one of topBtn and cancelTopBtn is visible: when is_top is true cancelTopBtn
            // shows, and when it is false topBtn shows.
            topBtn.visibility = if (favorite.is_top) GONE else VISIBLE
            cancelTopBtn.visibility = if (favorite.is_top) VISIBLE else GONE
            titleTv.text = favorite.title

            lastMarkIv.visibility = if (favorite.is_last_push) VISIBLE else GONE
            privateMarkIv.visibility = if (favorite.is_private) VISIBLE else GONE
            multiMarkIv.visibility = if (favorite.is_multiple_collaborators) VISIBLE else GONE
        }
    }

    override fun onUnbind(holder: EditViewHolder) {
        super.onUnbind(holder)
    }

    class EditViewHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * bind returns null when the view has no data binding; the !! turns that into an exception
         * when the holder is created.
         */
        val binding: ItemConllectionEditBinding =
            DataBindingUtil.bind<ItemConllectionEditBinding>(itemView)!!
    }

    object EditFavoriteItemFactory : CementBinderRegistry.ViewHolderCreator<EditViewHolder> {
        override fun create(view: View): EditViewHolder {
            return EditViewHolder(view)
        }
    }
}
