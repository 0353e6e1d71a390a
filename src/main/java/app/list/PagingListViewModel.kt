/*
 * Adds a per-request id to the list ViewModel and a scroll listener that asks a
 * LoadMoreRecyclerView to load more once half the content has been seen, at most once per id.
 */
package app.list

import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.ui.LoadMoreRecyclerView
import java.util.UUID

open class PagingListViewModel : BaseListViewModel() {
    var requestId: String = ""
        private set

    open val pagingState: ListState get() = pageState
    val pageState: ListState = ListState()

    /**
     * Call before each new page request so the listener may fire again.
     */
    fun renewRequestId() {
        this.requestId = UUID.randomUUID().toString()
    }

    fun RecyclerView?.attachLoadMoreListener() {
        this?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastRequestId = ""
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 滑过一半时预加载，同一个 requestId 只触发一次
                val scrolledFraction = recyclerView.run { computeVerticalScrollOffset() + computeVerticalScrollExtent() } * 1.0f / recyclerView.computeVerticalScrollRange()
                if (scrolledFraction >= 0.5 && lastRequestId != requestId) {
                    (recyclerView as? LoadMoreRecyclerView)?.onLoadMoreListener?.onLoadMore()
                    lastRequestId = requestId
                }
            }
        })
    }
}
