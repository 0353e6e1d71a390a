/*
 * Lists the unfinished upload tasks whose type matches the task_type argument, in a single column.
 * The list store starts empty. On every emission of the upload provider's query, loadData replaces
 * the items with UploadTaskItem rows and registers the remove hooks. It uses the same filter as
 * the indicator: state other than 2 and a matching type. BottomSpaceDecoration pads only the last
 * row.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.UploadTaskItem
import app.list.ListState
import app.navigation.ActivityUtils.loadRepository
import app.recycler.BaseItem
import app.util.ResourceUtils
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider

class UploadTaskManagerFragment : BaseTabOptionListFragment() {
    override fun getDataStore(): ListState {
        return ListState().let {
            it.columnCount = 1
            it.config.emptyInfo = "还没有上传任务哦"
            it.enabled = false
            // Seeds the store with an empty list; the real rows come from the query observer in
            // loadData.
            loadRepository(it) {
                mutableListOf<BaseItem<*>>()
            }
            it.scrollCallback = {
                it.addItemDecoration(BottomSpaceDecoration())
            }
            return@let it
        }
    }

    override fun loadData() {
        super.loadData()
        // Throws if the fragment was created without arguments.
        val taskType = arguments!!.getInt("task_type")
        loadServer(IUploadProvider::class.java).query().observe(this) {
            val serverList =
                it.filter { post -> post.state != 2 && taskType == post.type }
            val tasks = serverList.map { server ->
                UploadTaskItem(server, this, getAdapter())
            }
            // setItems swaps in the whole filtered list, so a task that reaches state 2 disappears
            // on the next emission.
            getAdapter().setItems(tasks)
        }
        getAdapter().addEventHook(RemoveActionBinder(UploadTaskItem.UploadTaskHolder::class.java))
        getAdapter().addEventHook(RemoveAltActionBinder(UploadTaskItem.UploadTaskHolder::class.java))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Adds bottom space below the last item
    inner class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemPosition = parent.getChildAdapterPosition(view)
            // Only the last adapter position gets the extra bottom offset; with 5 items, position
            // 4 matches because 4 + 1 == 5.
            if (getAdapter().itemCount == itemPosition + 1) {
                outRect.bottom = ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_50)
            }
        }
    }
}
