/*
 * Shows a favorite's contents in a 4-column grid whose items can be reordered by dragging.
 * getDataStore sets up the grid layout, the drag helper and the spacing, and loads the items
 * through CollectionApi. swipeCallback moves each dragged item in both the adapter models and
 * viewModel.result data. When the drag ends, it sends the dropped item's neighbour ids to
 * sortContent and sets needsSync, which makes onDestroyView broadcast an EDIT change. loadData
 * registers the fragment as an IFavoriteChange listener, so changes to the same favorite refresh
 * the list.
 */
package com.example.collection.view.fragment

import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.collection.CollectionApi
import com.example.collection.R
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.loadServer
import com.zenmerex.router.safeRegisteServer
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.content.Lists
import app.navigation.buildTabConfig
import app.navigation.loadRepository
import app.navigation.viewModelScope
import app.util.ResourceUtils
import app.network.Http
import app.list.ViewModelCell as EmptyController
import app.recycler.BaseItem
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.collection.manage.ClearUpItem
import app.sections.decor.GridSpacingDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FavoriteClearUpFragment : BaseTabOptionListFragment() , IFavoriteChange {
    override fun getDataStore(): ListState {
            return buildTabConfig {
                this.columnCount = 4
                this.scrollCallback = { it ->
                    it.layoutManager = GridLayoutManager(activity, 4).apply {
                        this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                // When the first model is the empty placeholder, each position
                                // spans all 4 columns so the placeholder fills the row. Otherwise
                                // each item takes one cell.
                                return if (getAdapter().models.firstOrNull() is EmptyController) {
                                    4
                                } else {
                                    1
                                }
                            }
                        }
                    }
                    ItemTouchHelper(swipeCallback).attachToRecyclerView(it)
                    it.addItemDecoration(
                        GridSpacingDecoration(4, ResourceUtils.getDimensionPixelSize(R.dimen.dp_8), true)
                    )
                }
                // The lambda returns the list built inside apply. Each load requests the whole
                // favorite with an empty parameter map.
                loadRepository { loadType ->
                    val items = arrayListOf<ClearUpItem>()
                    items.apply {
                        // arguments!! throws if the fragment has no arguments. A missing key
                        // becomes the string "null" through toString on a null String.
                        val favoriteId = arguments!!.getString("favoriteIdKey").toString()
                        val resp = createService(CollectionApi::class.java).getCollectionContents(
                            favoriteId = favoriteId,
                            params = mutableMapOf()
                        )
                        resp.data?.lists?.let { cont ->
                            cont.forEach {
                                add(ClearUpItem(it, listsLiveData).apply {
                                    // Items are editable when the is_owner flag is absent.
                                    editable = arguments?.getBoolean("is_owner", true)!!
                                })
                            }
                        }
                        // A fresh load while refresh is enabled starts the paging again.
                        if (loadType == PagedListSource.LoadType.FRESH && getItemComposer().swipeRefreshLayout.isEnabled) {
                            loadingListener.params.clear()
                        }
                    }
                }
              // EmptyInfo supplies the text shown when the list has no items.
              this.config = EmptyInfo(emptyInfo = "还没有收藏内容哦~")
            }
        }
    /**
     * The same LiveData instance is handed to every ClearUpItem created by the loader.
     */
    val listsLiveData = MutableLiveData<MutableList<Lists>>(arrayListOf<Lists>())
    val swipeCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Drag is allowed in all four directions. The swipe flags are 0, so items can't be
            // swiped away and onSwiped has no work.
            return makeMovementFlags(ItemTouchHelper.UP.or(ItemTouchHelper.DOWN).or(ItemTouchHelper.LEFT)
                .or(ItemTouchHelper.RIGHT), 0)
        }

        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // A pinned (is_top) ClearUpItem refuses drops, so a dragged item can't take a pinned
            // slot. Targets that are not ClearUpItem accept the drop.
            return if (getAdapter().getModel(target.adapterPosition) is ClearUpItem) {
                !((getAdapter().getModel(target.adapterPosition) as ClearUpItem).item.is_top)
            } else {
                true
            }
        }

        // Holds the last drop index of the current drag, or -1 when no move is waiting to be sent.
        var draggedPosition = -1
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // The adapter models and viewModel.result data are moved the same way so their
            // indices stay aligned.
            val item = getAdapter().models[viewHolder.adapterPosition]
            // The item is removed and then inserted at the target index. For example, moving from
            // 2 to 5 leaves the item at index 5 and shifts items 3 to 5 up by one.
            getAdapter().models.remove(item)
            getAdapter().models.add(target.adapterPosition, item)
            // When result data is null, only the adapter models are reordered.
            val data = viewModel.result.value?.data as MutableList<BaseItem<*>>?
            val dataItem = data?.get(viewHolder.adapterPosition)
            data?.remove(dataItem)
            if (dataItem != null) {
                data?.add(target.adapterPosition, dataItem)
            }
            // viewHolder.adapterPosition still reports the old index here, because the adapter is
            // notified only on this line.
            getAdapter().notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onMoved(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            // Each successful onMove is followed by onMoved, so after the drag the field holds the
            // final drop index.
            this.draggedPosition = toPos
        }

        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(holder, actionState)
            // A null holder means the drag has ended. The sort request is sent only if at least
            // one move happened.
            if (holder == null && draggedPosition != -1) {
                // Send the new position, relative to its neighbours, to the server
                viewModel.viewModelScope.launch {
                    val currentID = (getAdapter().getModel(draggedPosition) as ClearUpItem).item.id

                    // "0" stands for no neighbour. For example, an item dropped at index 0 of 5
                    // sends prev "0" and next set to the id at index 1.
                    val upId =
                        if (draggedPosition == 0) "0" else (getAdapter().getModel(draggedPosition - 1) as ClearUpItem).item.id
                    // The neighbour casts assume every adjacent model is a ClearUpItem.
                    val downId =
                        if (draggedPosition == getAdapter().itemCount - 1) "0" else (getAdapter().getModel(draggedPosition + 1) as ClearUpItem).item.id
                    Http.create(CollectionApi::class.java).sortContent(
                        content_id = currentID,
                        prev = upId,
                        next = downId
                    )
                    draggedPosition = -1
                    // Marks the favorite as edited, so onDestroyView tells other listeners about
                    // the new order.
                    needsSync = true
                }
            }
            if (holder == null) {
                viewModel.viewModelScope.launch {
                    // Pull-to-refresh is turned back on 200 ms after the drag ends, and the
                    // recycler's touchStartY is reset.
                    delay(200)
                    getItemComposer().swipeRefreshLayout.isEnabled = true
                    getRecyclerView().touchStartY = 0f
                }
            } else {
                val itemHolder = getAdapter().models[holder.layoutPosition]
                if (itemHolder is ClearUpItem && itemHolder.item.is_top) {
                    // Pinned items can't be dragged: cancel the gesture
                    val now = SystemClock.uptimeMillis()
                    // Dispatching ACTION_CANCEL to the RecyclerView ends the touch gesture, so the
                    // drag of a pinned item stops right away.
                    val cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                    getRecyclerView().dispatchTouchEvent(cancelEvent)
                } else {
                    // Refresh is disabled during a drag so that vertical drags don't start a
                    // pull-to-refresh.
                    getItemComposer().swipeRefreshLayout.isEnabled = false
                }
            }
        }
    }

    var needsSync = false
    override suspend fun changed(favoriteId: String, type: IFavoriteChange.Type) {
        // DELETE_MEDIAS notifications are ignored by this list.
        if (type == IFavoriteChange.Type.DELETE_MEDIAS) {
            return
        }
        if (favoriteId == arguments!!.getString("favoriteIdKey")) {
            // The list reloads only when the change concerns the favorite this fragment shows.
            refresh()
        }
    }

    override suspend fun cooperatorChanged(favoriteId: String, cooperateId: String, userId: String, type: IFavoriteChange.Type) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // GlobalScope is used because the view is already destroyed. The broadcast reads the
        // favorite id from arguments and throws if the arguments are missing.
        GlobalScope.launch(Dispatchers.Main) {
            if (needsSync) {
                loadServer(IFavoriteChange::class.java).changed(arguments!!.getString("favoriteIdKey").toString(), IFavoriteChange.Type.EDIT)
            }
        }
    }

    override fun priority(): MoudlePriority {
        return super.priority()
    }

    override fun loadData() {
        super.loadData()
        viewModel.viewModelScope.launch {
            // The listener is registered from loadData inside the view model's scope.
            safeRegisteServer(IFavoriteChange::class.java, this@FavoriteClearUpFragment)
        }
    }
}
