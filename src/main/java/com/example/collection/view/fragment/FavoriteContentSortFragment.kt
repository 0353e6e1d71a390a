/*
 * Shows the content of one favorite as a four-column grid that the user reorders by dragging. An
 * ItemTouchHelper callback moves each model in both the adapter list and the view model's result
 * list as the drag goes on, and it records the last drop index. When the drag ends, it posts the
 * moved item's id with its neighbours' ids to the server and reloads the list. Pinned items
 * (is_top) can neither be lifted nor dropped onto. A flag set after a sort is sent makes
 * onDestroyView report an edit of this favorite.
 */
package com.example.collection.view.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.navigation.buildTabConfig
import app.navigation.viewModelScope as coroutineScope
import app.list.BaseListViewModel
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import app.network.Http
import app.recycler.BaseItem
import com.example.collection.CollectionApi
import app.collection.manage.ContentSortItem as ContentSortItemController
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.router.GlobalResult
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.loadServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FavoriteContentSortFragment : BaseTabOptionListFragment() {
    /**
     * Set only after a sort request has been sent; onDestroyView reads it to decide whether to
     * announce the change.
     */
    var sortChanged = false
    val callback = object : ItemTouchHelper.Callback() {

        var selectedViewHolder: RecyclerView.ViewHolder? = null
        // -1 means no drop index has been recorded. onMoved sets it, and the drag-end handler
        // resets it after sending.
        var selectedPosition = -1
        // Translucent background drawn behind the item being dragged; it is cleared to null when
        // the drag ends.
        val highlightBackground = ColorDrawable(Color.parseColor("#70f9f9f9"))

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ): Int {
            // Drags are allowed in all four directions because the grid spans rows and columns.
            // The swipe flags are 0, so onSwiped is never triggered.
            return makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
            )
        }


        // 移动条目才会调用此方法
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            // Moves the model by removing it and inserting it at the target index. For example,
            // moving from 2 to 5 leaves it at index 5 and shifts the items at 3..5 down by one.
            val movedModel = getAdapter().models[viewHolder.adapterPosition]
            getAdapter().models.remove(movedModel)
            getAdapter().models.add(target.adapterPosition, movedModel)
            // Mirrors the same move in the view model's result data so that list keeps the
            // adapter's order. This is skipped when the result or its data is null.
            val c = (viewModel as BaseListViewModel).result.value as GlobalResult<MutableList<BaseItem<*>>>?
            val movedItem = c?.data?.get(viewHolder.adapterPosition)
            val k = (viewModel as BaseListViewModel).result.value as GlobalResult<MutableList<BaseItem<*>>>?
            k?.data?.remove(movedItem)
            if (movedItem != null) {
                val temp = (viewModel as BaseListViewModel).result.value as GlobalResult<MutableList<BaseItem<*>>>?
                temp?.data?.add(target.adapterPosition, movedItem)
            }
            getAdapter().notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            return true;
            //返回true表示条目位置改变
        }

        //条目左右滑动会计掉此方法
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
            // toPos is the item's newest index after this step; its final value is what the
            // drag-end handler reports.
            selectedPosition = toPos
        }

        override fun canDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Refuses a drop onto a pinned item so pinned entries keep their place. Items of any
            // other type accept drops.
            return if (getAdapter().getItem(target.adapterPosition) is ContentSortItemController) {
                val targetItem = getAdapter().getItem(target.adapterPosition) as ContentSortItemController
                targetItem.item?.is_top != true
            } else {
                true
            }
        }

        //条目触摸回调，被选择时改变背景和高度，拖动结束后恢复并提交排序
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            // True only when the drag ends (null holder) after at least one move. A press and
            // release without moving leaves selectedPosition at -1 and sends nothing.
            val sortSent = viewHolder == null && selectedPosition != -1
            if (sortSent) {
                // 拖动结束，提交当前条目及其前后条目的 id
                viewModel.coroutineScope.launch {
                    val item = (getAdapter().getItem(selectedPosition) as ContentSortItemController)
                    val currentId = item.item!!.id
                    // Neighbour ids use "0" at either end of the list. Dropping at index 0 of 6
                    // items sends lastId "0", and dropping at index 5 sends nextId "0".
                    val lastId = if (selectedPosition == 0) "0" else
                        (getAdapter().getItem(selectedPosition - 1) as ContentSortItemController).item!!.id
                    val nextId =
                        if (selectedPosition == getAdapter().itemCount - 1) "0" else (getAdapter().getItem(
                            selectedPosition + 1
                        ) as ContentSortItemController).item!!.id
                    Http.instance.createService(CollectionApi::class.java)
                        .sortContent(currentId, lastId, nextId)
                    // Reset so a later release without movement is not treated as a sort.
                    selectedPosition = -1
                    sortChanged = true
                    // Reloads only after the server has stored the new order.
                    getItemComposer().defaultConfig.loadingState.value = true
                    refresh()
                }
            }
            // The drag has finished, so the highlight and elevation are removed from the last held
            // view.
            if (viewHolder == null) {
                selectedViewHolder?.itemView?.background = null
                selectedViewHolder?.itemView?.elevation = 0f
                // When no sort was sent, the list reloads after a 200 ms delay; the sort path
                // reloads on its own after its request.
                if (!sortSent) viewModel.coroutineScope.launch {
                    delay(200)
                    getItemComposer().defaultConfig.loadingState.value = true
                    refresh()
                }
            } else {
                val item = getAdapter().models[viewHolder.layoutPosition]
                // A pinned item cannot be lifted. A synthetic ACTION_CANCEL dispatched to the
                // RecyclerView ends the touch so the drag does not continue.
                if (item is ContentSortItemController && item.item?.is_top!!) {
                    // 置顶条目不可拖动，发送取消事件
                    val now = SystemClock.uptimeMillis()
                    val cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                    getRecyclerView().dispatchTouchEvent(cancelEvent)
                } else {
                    selectedViewHolder = viewHolder
                    viewHolder.itemView?.background = highlightBackground
                    viewHolder.itemView?.elevation = 10f
                    // The loading state is cleared while an item is held; both release paths set
                    // it back to true before refresh.
                    getItemComposer().defaultConfig.loadingState.value = false
                }
            }

        }

    }

    override fun getDataStore(): ListState = buildTabConfig {
            columnCount = 1
            enabled = false
            // Sets up the RecyclerView with a four-column grid and attaches the touch helper, so
            // the callback above drives every drag.
            scrollCallback = {
                it.layoutManager = GridLayoutManager(activity, 4)
                it.itemAnimator = DefaultItemAnimator()
                ItemTouchHelper(callback).attachToRecyclerView(it)
            }
            // Fetches the favorite's content using the "favoriteIdKey" argument and wraps each
            // list entry as a ContentSortItemController. A missing list yields an empty list,
            // which shows the empty message.
            loadRepository {
                val datas: MutableList<BaseItem<*>> = mutableListOf()
                val service = createService(CollectionApi::class.java)
                service.favoriteContent(arguments!!.getString("favoriteIdKey").toString(), data = mutableMapOf())
                    .data?.lists?.forEach {
                        datas.add(ContentSortItemController(it))
                    }
                datas
            }
            config =  EmptyInfo(emptyInfo = "还没有收藏内容哦~")
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on the view model's scope so the report can complete after the view is gone. An
        // EDIT change is reported only when a sort was sent.
        viewModel.coroutineScope.launch {
            if (sortChanged) {
               loadServer(IFavoriteChange::class.java).changed(arguments!!.getString("favoriteIdKey").toString(),IFavoriteChange.Type.EDIT)
            }
        }
    }
}
