/*
 * Shows the favorites followed by the user named in the "remote_id" argument as a paged list, and
 * opens FavoriteDetailActivity when a row is tapped. onCreate copies that argument into the
 * FavoriteListViewModel's userId. loadData adds a click hook on favorite rows, which sends the
 * tapped favorite's id and title to the detail screen in a Bundle.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import binding.mapper.FavoriteItem
import app.list.PagingListViewModel
import app.navigation.logObject
import app.content.label.FavoriteListViewModel
import app.navigation.ActivityUtils.startVisibleActivityWithBundle
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity

class UserFollowFavoritesFragment : BaseTabOptionListV2Fragment<FavoriteListViewModel>() {

    /**
     * Clicks are bound to the whole row view of each FavoriteViewHolder, since onBind returns
     * itemView.
     */
    class FavoriteItemAdapter(holderClass: Class<FavoriteItem.FavoriteViewHolder>) :
        CementBinder<FavoriteItem.FavoriteViewHolder>(holderClass) {
        override fun onBind(viewHolder: FavoriteItem.FavoriteViewHolder): View =
            viewHolder.itemView

        override fun onClick(
            view: View,
            viewHolder: FavoriteItem.FavoriteViewHolder,
            position: Int,
            rawModel: BaseItem<*>
        ) {
            // The cast assumes this hook only fires for FavoriteItem rows, and the !! calls below
            // throw if the item has no favorite.
            val item = rawModel as FavoriteItem
            val id = item.favorite!!.id
            val name = item.favorite!!.title
            val bundle = Bundle()
            bundle.putString("favoriteIdKey", id)
            bundle.putString("favoriteNameKey", name)
            startVisibleActivityWithBundle(this@FavoriteItemAdapter, FavoriteDetailActivity::class.java, bundle)
        }
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> = FavoriteListViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // If the key is missing, getString returns null and userId is left null.
            viewModel.userId = arguments.getString("remote_id")
            logObject("UserFollowFavoritesFragment--->" + viewModel.userId)
        }
    }

    override fun loadData() {
        super.loadData()
        getAdapter().addEventHook(
            FavoriteItemAdapter(
                FavoriteItem.FavoriteViewHolder::class.java
            )
        )
    }
}
