package com.syverio.aiboyfriend.view

import androidx.recyclerview.widget.RecyclerView
import app.list.ListState
import com.zenmerex.base.CommonListFragment

/**
 * The shared list page, whose list the page that holds it lays out its own way (a grid, a row)
 * once the list is set up.
 */
open class ConfigurableListFragment : CommonListFragment() {
    var recyclerConfig: ((RecyclerView) -> Unit)? = null

    override fun getDataStore(): ListState = super.getDataStore().also { state ->
        val setUp = state.scrollCallback
        state.scrollCallback = { recyclerView ->
            setUp?.invoke(recyclerView)
            recyclerConfig?.invoke(recyclerView)
            Unit
        }
    }
}
