/*
 * Renders a full-width cell that holds a horizontal RecyclerView of favorites. Each bind forces
 * full span in a staggered grid, installs a LinearLayoutManager, and creates a fresh
 * SimpleItemAdapter. That adapter holds one FavoritesItemController per Favorite, each paired with
 * a FavoriteItemBinder that adjusts spacers and margins. FavoriteClickDelegate, registered on the
 * inner adapter, turns a tap into starting FavoriteDetailActivity with the favorite's id and title
 * in the bundle. The inner adapter is rebuilt from favorites on every bind, so list changes appear
 * at the next bind.
 */
package app.chat.switchmap

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.router.collection.Favorite
import com.yalantis.ucrop.R
import app.layout.binding.FavoriteItemBinding
import app.list.BaseCellModel
import app.navigation.ActivityUtils
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import app.recycler.ItemAdapter as SimpleItemAdapter
import app.recycler.binder.CementBinder
import app.util.ResourceUtils

class FavoriteListAdapter(model: MutableList<Favorite>) : BaseCellModel<FavoriteListAdapter.FavoriteListHolder>() {
    private var favorites: MutableList<Favorite> = model
    override fun onBind(holder: FavoriteListHolder) {
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.apply {
            isFullSpan = true
            holder.itemView.layoutParams = this
        }
        super.onBind(holder)
        holder.binding.recyclerview.layoutManager = LinearLayoutManager(
            holder.itemView.context, LinearLayoutManager.HORIZONTAL, false
        )
        val adapter = SimpleItemAdapter()
        // An empty favorites list gives an empty inner row, with no placeholder.
        adapter.items.addAll(favorites.map { FavoritesItemController(it, FavoriteItemBinder()) })
        adapter.register(FavoriteClickDelegate(FavoritesItemController.FavoritesViewHolder::class.java))
        holder.binding.recyclerview.adapter = adapter
    }

    class FavoriteListHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * bind returns null when the view is not a data binding layout, and the !! turns that into
         * an exception when the holder is created.
         */
        val binding: FavoriteItemBinding = DataBindingUtil.bind(itemView)!!
    }

    object FavoriteHolderFactory : CementBinderRegistry.ViewHolderCreator<FavoriteListHolder> {
        override fun create(it: View): FavoriteListHolder {
            return FavoriteListHolder(it)
        }
    }

    class FavoriteClickDelegate(holderClass: Class<FavoritesItemController.FavoritesViewHolder>) :
        CementBinder<FavoritesItemController.FavoritesViewHolder>(holderClass) {
        override fun onBind(viewHolder: FavoritesItemController.FavoritesViewHolder): View? {
            return viewHolder.itemView
        }

        override fun onClick(
            view: View,
            viewHolder: FavoritesItemController.FavoritesViewHolder,
            i: Int, rawModel: BaseItem<*>
        ) {
            (rawModel as FavoritesItemController).apply {
                ActivityUtils.startVisibleActivityWithBundle(
                    this@FavoriteClickDelegate, FavoriteDetailActivity::class.java,
                    Bundle().apply {
                        // favorite is nullable on the controller, so both lookups throw if a
                        // controller was built without one.
                        putString("favoriteIdKey", favorite!!.id)
                        putString("favoriteNameKey", favorite!!.title)
                    }
                )
            }
        }
    }

    class FavoriteItemBinder : FavoritesItemController.FavoritesItemListener {
        override fun onBound(
            holder: FavoritesItemController.FavoritesViewHolder,
            controller: FavoritesItemController
        ) {
            holder.spacerTop.visibility = View.GONE
            // The bottom spacer shows only for favorites marked as having multiple collaborators;
            // top and left spacers are always hidden.
            holder.spacerBottom.visibility =
                if (controller.favorite!!.is_multiple_collaborators) View.VISIBLE else View.GONE
            holder.spacerLeft.visibility = View.GONE

            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Each inner item gets a left inset from dp_5, and its top and bottom margins are
                // reset to 0, so reused item views do not keep margins set elsewhere.
                leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)
                topMargin = 0
                bottomMargin = 0
                holder.itemView.layoutParams = this
            }
        }
    }

    override fun getLayoutRes() = com.yalantis.ucrop.R.layout.favorite_item

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<FavoriteListHolder> =
        FavoriteHolderFactory
}
