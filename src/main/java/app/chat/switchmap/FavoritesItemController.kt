/*
 * Binds one favorites-folder card: up to three recent cover images, the title, a formatted content
 * count and a collect button whose look follows is_content_exist. onBind stores the holder in
 * currentHolder before calling bindCollectionState, because that method draws only into the stored
 * holder. This also lets bindCollectionState be called later to restyle the button without a full
 * rebind. The optional listener gets onBound after every field is set, so it sees a fully bound
 * holder and can style the extra tip and spacer views that the holder exposes. Holder views are
 * found by id once, when each holder is created.
 */
package app.chat.switchmap

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.ResourceUtils
import com.bumptech.glide.Glide
import app.list.BaseCellModel
import com.zenmerex.router.collection.Favorite
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R

class FavoritesItemController constructor(
    var favorite: Favorite?,
    private val listener: FavoritesItemListener? = null
) : BaseCellModel<FavoritesItemController.FavoritesViewHolder>() {
    /**
     * Last holder passed to onBind. It is null until the first bind, and in that case
     * bindCollectionState does nothing.
     */
    private var currentHolder: FavoritesViewHolder? = null
    override fun onBind(holder: FavoritesViewHolder) {
        super.onBind(holder)
        this.currentHolder = holder
        bindCovers(holder)
        holder.nameView.text = favorite?.title
        // A null favorite or a null content_count is formatted as 0.
        holder.numView.text =
            ResourceUtils.getString(R.string.favorites_contain_num, favorite?.content_count ?: 0)
        // When is_content_exist is null the button keeps whatever text and style the recycled
        // holder last had.
        favorite?.is_content_exist?.let { bindCollectionState(it) }
        listener?.onBound(holder, this)
    }

    fun bindCovers(holder: FavoritesViewHolder) {
        // Each of the three slots loads the cover at its index, or is cleared when the list is too
        // short. For example, two covers fill icons one and two and clear icon three. A null list
        // clears all three, so a recycled card never shows stale covers.
        favorite?.last_content_covers?.let { covers ->
            if (covers.isNotEmpty()) {
                Glide.with(holder.iconOne).load(covers[0]).into(holder.iconOne)
            } else {
                holder.iconOne.setImageDrawable(null)
            }
            if (covers.size >= 2) {
                Glide.with(holder.iconTwo).load(covers[1]).into(holder.iconTwo)
            } else {
                holder.iconTwo.setImageDrawable(null)
            }
            if (covers.size >= 3) {
                Glide.with(holder.iconThree).load(covers[2]).into(holder.iconThree)
            } else {
                holder.iconThree.setImageDrawable(null)
            }
        } ?: run {
            holder.iconOne.setImageDrawable(null)
            holder.iconTwo.setImageDrawable(null)
            holder.iconThree.setImageDrawable(null)
        }
    }

    fun bindCollectionState(isExist: Boolean) {
        // Two states: true gives white text on the collected background, and false gives C7B370
        // text on the default background.
        currentHolder?.let { holder ->
            if (isExist) {
                holder.collectionBtn.run {
                    text = "已收藏"
                    setTextColor(Color.WHITE)
                    background = ResourceUtils.getDrawable(R.drawable.favorites_watch_colleced_bg)
                }
            } else {
                holder.collectionBtn.run {
                    text = "收藏"
                    setTextColor(ResourceUtils.getColor(R.color.color_C7B370))
                    background = ResourceUtils.getDrawable(R.drawable.favorites_watch_bg)
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.favorites_item
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<FavoritesViewHolder> {
        return FavoritesViewHolderFactory
    }

    class FavoritesViewHolder constructor(itemView: View) : ItemViewHolder(itemView) {
        /**
         * Looked up once per holder. findViewById returns null for an id that is missing from the
         * layout.
         */
        val iconOne = itemView.findViewById<ImageView>(R.id.icon_one)
        val iconTwo = itemView.findViewById<ImageView>(R.id.icon_two)
        val iconThree = itemView.findViewById<ImageView>(R.id.icon_three)
        val nameView = itemView.findViewById<TextView>(R.id.name_view)
        val numView = itemView.findViewById<TextView>(R.id.num_view)

        val collectionBtn = itemView.findViewById<TextView>(R.id.collection_btn)
        val lastUserTips = itemView.findViewById<ImageView>(R.id.iv_last_push)
        val multiMaintainTips = itemView.findViewById<ImageView>(R.id.iv_multi_person_maintenance)
        val iv_favorite_private = itemView.findViewById<ImageView>(R.id.iv_favorite_private)
        val istop_mark_iv = itemView.findViewById<ImageView>(R.id.istop_mark_iv)

        val spacerTop = itemView.findViewById<View>(R.id.spacer_top)
        val spacerBottom = itemView.findViewById<View>(R.id.spacer_bottom)
        val spacerLeft = itemView.findViewById<View>(R.id.spacer_left)
        val spacerRight = itemView.findViewById<View>(R.id.spacer_right)
    }

    object FavoritesViewHolderFactory :
        CementBinderRegistry.ViewHolderCreator<FavoritesViewHolder> {
        override fun create(itemView: View): FavoritesViewHolder {
            return FavoritesViewHolder(itemView)
        }
    }

    /**
     * Hook for callers to finish styling a card after the controller's own binding, with access to
     * both the holder and the controller.
     */
    interface FavoritesItemListener {
        fun onBound(holder: FavoritesViewHolder, controller: FavoritesItemController)
    }
}
