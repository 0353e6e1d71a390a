/*
 * Drives a paged list screen: setUp puts the adapter and a vertical staggered grid into the
 * recycler view, observes the view model's result, and sends swipe-to-refresh and load-more to the
 * view model's refresh and loadMore. Every lateinit field must be set before setUp, which ends by
 * calling refresh. A SUCCESS result hands items to the adapter and stops the loading indicators,
 * with a pinned empty cell for an empty list; a FAIL result pins a cell whose click refreshes
 * again.
 */
package app.list

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import com.zenmerex.router.GlobalResult
import com.zenmerex.ui.LoadMoreRecyclerView

class PageListPresenter {
    lateinit var adapter: ItemAdapter
    lateinit var viewModel: BaseListViewModel
    lateinit var recyclerview: LoadMoreRecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var defaultConfig: ListState
    lateinit var lifecycleOwner: LifecycleOwner
    /**
     * When true, each successful result appends the load-more cell again right after
     * setLoadMoreCell.
     */
    var isAppend = false

    fun refresh() {
        // The spinner is turned on before the request so the observer in setUp can clear it on
        // either SUCCESS or FAIL.
        swipeRefreshLayout.isRefreshing = true
        viewModel.refresh()
    }

    // Shows the empty-state item when the loaded list is empty
    fun applyResult(result: GlobalResult<List<BaseItem<*>>>) {
        // Null data leaves the screen unchanged, and non-empty data also returns here, so only an
        // empty list reaches the empty-state cell.
        val items = result.data ?: return
        if (items.isNotEmpty()) {
            return
        }
        swipeRefreshLayout.isRefreshing = false
        recyclerview.setLoadFinished()
        // A currentItem in the config takes priority; otherwise a ViewModelCell is built from
        // config and viewModel.
        adapter.setPinnedSection(defaultConfig.currentItem ?: ViewModelCell(defaultConfig.config, viewModel))
    }

    private fun showError() {
        swipeRefreshLayout.isRefreshing = false
        recyclerview.setLoadFinished()
        adapter.setPinnedSection(ClickableCell { holder, _ ->
            holder.controller.setOnClickListener {
                viewModel.refresh()
            }
        })
    }

    fun setUp() {
        // One cell instance is shared by the observer and the load-more listener, so
        // isLoadMoreAdded checks against the same object.
        val cell = LoadMoreCell()
        viewModel.pagingSource = defaultConfig.pagingSource
        recyclerview.setAdapter(adapter)
        recyclerview.setHasFixedSize(true)
        // The column count comes from defaultConfig.columnCount.
        val layoutManager = StaggeredGridLayoutManager(defaultConfig.columnCount, RecyclerView.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerview.layoutManager = layoutManager
        recyclerview.itemAnimator = null
        viewModel.result.observe(lifecycleOwner, Observer {
            if (it.state == GlobalResult.State.SUCCESS) {
                if (it.data != null) {
                    // loadingState must already hold a value, or the !! throws on the first
                    // success.
                    adapter.setItemsInternal(it.data!!, defaultConfig.loadingState.value!!)
                }
                swipeRefreshLayout.isRefreshing = false
                recyclerview.setLoadFinished()
                applyResult(it)
                adapter.setLoadMoreCell(cell)
                if (isAppend) {
                    adapter.appendLoadMore(cell)
                }
                recyclerview.setLoadFinished()
            }
            if (it.state == GlobalResult.State.FAIL) {
                showError()
                adapter.setLoadMoreCell(cell)
                recyclerview.setLoadFailed()
            }
            adapter.refreshPlaceholder()
        })

        swipeRefreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
        recyclerview.setOnLoadMoreListener(object : LoadMoreRecyclerView.LoadMoreListener {
            override fun onReachedBottom() {

            }

            override fun onLoadMore() {
                // loadingState gates paging: while its value is false, reaching the end loads
                // nothing, and a null value throws here.
                if (defaultConfig.loadingState.value!!) {
                    if (!adapter.isLoadMoreAdded(cell)) {
                        adapter.appendLoadMore(cell)
                        recyclerview.startLoading()
                    }
                    viewModel.loadMore()
                }
            }
        })
        swipeRefreshLayout.isEnabled = defaultConfig.enabled
        defaultConfig.scrollCallback?.invoke(recyclerview)
        // The first load starts only after the observer is attached, so its result is not missed.
        refresh()
    }

    fun reload() {
        viewModel.refresh()
    }
}
