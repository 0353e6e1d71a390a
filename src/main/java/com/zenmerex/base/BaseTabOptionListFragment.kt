/*
 * List tab over BaseListViewModel: loadData wires a PageListPresenter to the recycler view, swipe
 * refresh layout, adapter, list state and view model, then runs setUp after the state's duration
 * delay in the view model's scope. A refresh requested before the presenter exists is recorded in
 * the loading flag and replayed on the next tab resume.
 */
package com.zenmerex.base

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.ActivityUtils
import app.list.BaseListViewModel
import app.list.ListState
import app.list.PageListPresenter
import app.recycler.ItemAdapter
import com.zenmerex.ui.LoadMoreRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseTabOptionListFragment : BaseTabOptionFragment<BaseListViewModel>() {

    private lateinit var recyclerview: LoadMoreRecyclerView
    private lateinit var adapter: ItemAdapter
    private lateinit var itemComposer: PageListPresenter
    /**
     * Default list state handed to the presenter; subclasses may override getDataStore to supply
     * another.
     */
    private val dataStore = ListState()
    private var loadCallback: ((BaseTabOptionListFragment) -> Unit)? = null
    private var loading = false

    override fun getViewModelClass(): Class<BaseListViewModel> {
        return BaseListViewModel::class.java
    }

    override fun initView(view: View) {
    }

    /**
     * Returning true skips loading in onActivityCreated, leaving it to the resume or visibility
     * path.
     */
    override fun shouldLoadOnCreate(): Boolean = true

    override fun loadData() {
        adapter = ItemAdapter()
        // These lookups throw if the layout lacks either id; getLayoutId supplies
        // base_list_layout, which must contain both.
        recyclerview = findViewById<LoadMoreRecyclerView>(R.id.recyclerview)!!
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!

        val composer = PageListPresenter()
        composer.recyclerview = recyclerview
        composer.defaultConfig = getDataStore()
        composer.adapter = adapter
        composer.swipeRefreshLayout = swipeRefreshLayout
        composer.lifecycleOwner = this
        composer.viewModel = viewModel
        setItemComposer(composer)
        // The presenter is assigned before this delay, so hasItemComposer is already true while
        // setUp is still pending.
        val time = getItemComposer().defaultConfig.duration
        ActivityUtils.getViewModelScope(viewModel).launch {
            delay(time)
            getItemComposer().setUp()
            setLoading(false)
        }
    }

    fun refresh() = refreshIfReady()

    /**
     * With no presenter yet it only records the request; loadCallback fires only after an actual
     * refresh.
     */
    fun refreshIfReady() {
        if (hasItemComposer()) {
            getItemComposer().refresh()
            loadCallback?.invoke(this)
        } else {
            setLoading(true)
        }
    }

    fun getRecyclerView(): LoadMoreRecyclerView {
        return recyclerview
    }

    open fun getDataStore(): ListState {
        return dataStore
    }

    fun getAdapter(): ItemAdapter {
        return adapter
    }

    open fun setItemComposer(loadMoreGroup: PageListPresenter) {
        this.itemComposer = loadMoreGroup
    }

    open fun getItemComposer(): PageListPresenter {
        return itemComposer
    }

    /**
     * Replays a deferred refresh: refresh() before loadData sets loading true; the next resume
     * refreshes through the now-built presenter and clears the flag.
     */
    override fun onTabResume() {
        super.onTabResume()
        if (isLoading()) {
            refreshIfReady()
            setLoading(false)
        }
    }

    open fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    open fun isLoading(): Boolean {
        return loading
    }

    /**
     * Lets callers test the lateinit field instead of catching
     * UninitializedPropertyAccessException.
     */
    open fun hasItemComposer(): Boolean {
        return ::itemComposer.isInitialized
    }

    /** Called after the host has scrolled this list back to its top. */
    open fun onScrollToTopDone() {}

    override fun getLayoutId(): Int {
        return R.layout.base_list_layout
    }

    fun setAdapter(adapter: ItemAdapter) {
        this.adapter = adapter
    }
}
