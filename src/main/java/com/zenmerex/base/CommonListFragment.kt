/*
 * Builds the state for a single-column list whose rows come from an optional ControllerListLoader.
 * Callers or subclasses tune the top padding, divider spacing and color, and the empty-state item
 * through public properties. getDataStore wires a fetch lambda and a RecyclerView setup callback
 * into a ListState. Both lambdas read these properties when they run, not when getDataStore is
 * called.
 */
package com.zenmerex.base

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import app.navigation.ActivityUtils
import app.recycler.BaseItem
import app.sections.decor.DividerDecoration
import app.list.ControllerListLoader
import app.list.EmptyInfo
import app.list.ListState
import app.util.ResourceUtils

open class CommonListFragment : BaseTabOptionListFragment() {


    var loader: ControllerListLoader? = null

    var topPadding: Int = 0

    var emptyItem: BaseItem<*>? = null


    var itemSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)
    var dividerColor = Color.parseColor("#f2f2f2")

    override fun getDataStore(): ListState {
        val stateHolder = ListState()
        stateHolder.columnCount = 1
        // Without a loader the list is filled with an empty result
        ActivityUtils.loadRepository(stateHolder) {
            // The empty item is reassigned on every fetch, so a later change to emptyItem takes
            // effect on the next load.
            stateHolder.currentItem =emptyItem
            loader?.fetchData(stateHolder)?: arrayListOf()
        }
        stateHolder.scrollCallback = {
            it.setPadding(0, topPadding, 0, 0)
            it.layoutManager = LinearLayoutManager(activity)
            it.addItemDecoration(DividerDecoration(itemSpacing).apply {
                this.setColor(dividerColor)
            })
        }
        stateHolder.config = EmptyInfo(R.mipmap.master_status_empty_icon, "还没有新的内容")
        return stateHolder
    }


    fun scrollToTop(){
        if(hasItemComposer()){
            getRecyclerView().scrollToPosition(0)
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
