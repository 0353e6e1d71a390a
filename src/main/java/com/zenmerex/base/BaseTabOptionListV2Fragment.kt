/*
 * Paging list tab: loadData builds a PageListPresenter from the view model's pagingState and the
 * layout's recycler view and swipe refresh layout, and calls setUp immediately. There is no delay
 * and no deferred refresh.
 */
package com.zenmerex.base

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.list.ListState
import app.list.PageListPresenter
import app.list.PagingListViewModel
import app.recycler.ItemAdapter
import com.zenmerex.ui.LoadMoreRecyclerView

open class BaseTabOptionListV2Fragment<VM : PagingListViewModel> : BaseTabOptionFragment<VM>() {

    private lateinit var recyclerview: LoadMoreRecyclerView
    private lateinit var adapter: ItemAdapter
    private lateinit var itemComposer: PageListPresenter
    private val dataStore = ListState()

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return PagingListViewModel::class.java
    }

    override fun initView(view: View) {
    }

    override fun shouldLoadOnCreate(): Boolean = true

    override fun loadData() {
        adapter = ItemAdapter()
        recyclerview = findViewById<LoadMoreRecyclerView>(R.id.recyclerview)!!
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!

        // Unlike the non-paging list, the config comes from the view model, so paging state
        // follows the view model, not the fragment.
        itemComposer = PageListPresenter()
        itemComposer.recyclerview = recyclerview
        itemComposer.defaultConfig = viewModel.pagingState
        itemComposer.adapter = adapter
        itemComposer.swipeRefreshLayout = swipeRefreshLayout
        itemComposer.lifecycleOwner = this
        itemComposer.viewModel = viewModel
        itemComposer.setUp()
    }

    /**
     * Reads the lateinit presenter directly, so before loadData it throws; check hasItemComposer
     * first when that can happen.
     */
    fun refreshItems() {
        itemComposer.refresh()
    }

    fun getRecyclerView(): LoadMoreRecyclerView {
        return recyclerview
    }

    fun getAdapter(): ItemAdapter {
        return adapter
    }

    fun getItemComposer(): PageListPresenter {
        return itemComposer
    }

    open fun hasItemComposer(): Boolean {
        return ::itemComposer.isInitialized
    }

    /** Called after the host has scrolled this list back to its top. */
    open fun onScrollToTopDone() {}

    override fun getLayoutId(): Int {
        return R.layout.base_list_layout
    }
}
