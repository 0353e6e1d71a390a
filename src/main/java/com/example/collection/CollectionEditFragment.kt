/*
 * Shows the user's favorites as a single-column list in which each entry can be pinned to the top
 * or unpinned. Each load fetches the favorites from CollectionApi, wraps each one in an edit item,
 * and rebuilds the local list and the pinned/unpinned id sets from scratch. The two click binders
 * added in loadData send one pin or unpin request per click and reload the list only when the
 * server reports success. The touch callback supports vertical drag, swapping entries in the
 * adapter's data list to follow the drag.
 */
package com.example.collection

import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils as UIUtils
import com.zenmerex.base.BaseTabOptionListFragment
import app.navigation.buildTabConfig
import app.network.Http
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import com.zenmerex.router.collection.Favorite
import app.recycler.BaseItem
import app.recycler.ItemAdapter as SimpleCementAdapter
import app.recycler.binder.CementBinder
import binding.mapper.EditFavoriteItem as CollectionEditItemController
import kotlinx.coroutines.launch
import java.util.Collections

class CollectionEditFragment: BaseTabOptionListFragment() {

    /**
     * Mirrors the favorites from the latest load in server order. It is cleared before each
     * refill, so a reload replaces it rather than appending to it.
     */
    val favorites = mutableListOf<Favorite>()
    /**
     * Each loaded id goes into exactly one of these two sets, chosen by its is_top flag.
     */
    val topFavoriteIds = mutableSetOf<String>()
    val normalFavoriteIds = mutableSetOf<String>()
    // Vertical drag to reorder; swiping is disabled
    private val itemTouchHelper = object :ItemTouchHelper.Callback(){
        // Only up and down drags are allowed. The swipe flags are 0, so onSwiped is never
        // triggered and can stay empty.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

        // Both calls read the same two adapter positions. Collections.swap exchanges only those
        // two entries, so a drag from 0 to 2 reorders the data correctly when it arrives as moves
        // 0→1 then 1→2.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            getAdapter().notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            Collections.swap(getAdapter().getDataList(), viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

    }

    override fun getDataStore(): ListState {
        // The loader below runs on each load or refresh, and its returned items become the list
        // content.
        return buildTabConfig {
            columnCount=1
            loadRepository {
                val transform = arrayListOf<CollectionEditItemController>()
                val favoriteService = Http.createService(CollectionApi::class.java)
                val rep = favoriteService.getUserFavorites()
                // All three collections are reset before the loop, so the sets never hold ids from
                // an earlier load.
                favorites.clear()
                topFavoriteIds.clear()
                normalFavoriteIds.clear()
                rep.data!!.lists.forEach {
                    transform.add(CollectionEditItemController(it))
                    favorites.add(it)
                    if (it.is_top) {
                        topFavoriteIds.add(it.id)
                    } else {
                        normalFavoriteIds.add(it.id)
                    }
                }
                // Returns a read-only copy, so later changes to the working list cannot affect the
                // items handed back.
                transform.toList()
            }
            scrollCallback = {
                setAdapter(it.adapter as SimpleCementAdapter)
            }
            config = EmptyInfo(R.mipmap.master_status_empty_icon, UIUtils.getString(R.string.meteor_empty_self_favorite) )
        }
    }

    /**
     * The base load runs first, then two binders are registered for EditViewHolder: one for the
     * pin button and one for the unpin button.
     */
    override fun loadData() {
        super.loadData()
        // onBind returns the view whose clicks are routed to onClick, here the pin button.
        getAdapter().addBinder(object : CementBinder<CollectionEditItemController.EditViewHolder>(CollectionEditItemController.EditViewHolder::class.java){
            override fun onBind(viewHolder: CollectionEditItemController.EditViewHolder): View = viewHolder.binding!!.topBtn
            override fun onClick(
                view: View,
                viewHolder: CollectionEditItemController.EditViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                // The request runs in the view model's scope. On success, refresh re-runs the
                // loader in getDataStore, which rebuilds the favorites and both id sets.
                viewModel.viewModelScope.launch {
                    val favoriteService = Http.createService(CollectionApi::class.java)
                    // ids are sent as a bracketed list
                    val rep = favoriteService.setUserTopCollections(topSet = "[${(rawModel as CollectionEditItemController).favorite.id}]")
                    // Any non-zero ec leaves the list as it is, with no reload.
                    if (rep.ec == 0) {
                        getItemComposer().refresh()
                    }
                }
            }
        })

        getAdapter().addBinder(object : CementBinder<CollectionEditItemController.EditViewHolder>(CollectionEditItemController.EditViewHolder::class.java){
            override fun onBind(viewHolder: CollectionEditItemController.EditViewHolder): View = viewHolder.binding!!.cancelTopBtn
            override fun onClick(
                view: View,
                viewHolder: CollectionEditItemController.EditViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                viewModel.viewModelScope.launch {
                    val favoriteService = Http.createService(CollectionApi::class.java)
                    // Mirrors the pin handler, but sends the id in topClear to remove its pinned
                    // state.
                    val rep = favoriteService.setUserTopCollections(topClear = "[${(rawModel as CollectionEditItemController).favorite.id}]")
                    if (rep.ec == 0) {
                        getItemComposer().refresh()
                    }
                }
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
