/*
 * Loads newest-sorted topic content from Topic2Api into a fixed two-column list of ContentCardItem
 * rows tagged with their own source name. Every load reads searchKey and contentType through
 * buildParams, so setting them before a refresh changes the query. When a fresh load returns
 * items, loadCallback receives true. When the list view is handed over, it gets dp_40 bottom
 * padding and a spacing decoration that leaves the first row without a top gap.
 */
package app.content.label

import android.graphics.Rect
import app.chat.switchmap.ContentCardItem
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource.LoadType
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.navigation.loadRepository
import app.sections.decor.StaggeredSpacingDecoration
import app.util.ResourceUtils as UIUtils
import com.galravan.mmutil.Constant
import com.zenmerex.handsome.model.Topic2Api
import com.yalantis.ucrop.R

class NewestTopicPage : PagingListViewModel() {

    var searchKey: String = ""
    private val sortOrder: String = "newest"
    var contentType: String = "0"

    var loadCallback: ((Boolean) -> Unit)? = null

    /**
     * The getter builds a new ListState on every read, so each caller gets its own setup rather
     * than one shared instance.
     */
    override val pagingState: ListState get() {
        return ListState().apply {
            columnCount = 2
            loadRepository {
                val api = createService(Topic2Api::class.java)

                val map = buildParams()

                val resultList = arrayListOf<BaseItem<*>>()
                val response = api.fetchTopicContent(map)
                // A missing response, data or lists gives an empty page. Items here get no column
                // count, only the entry and the source name.
                response?.data?.lists?.forEach {
                    resultList.add(
                        ContentCardItem(it, sourcePage = "topic_content_newest")
                    )
                }
                // Only a FRESH load with at least one item fires loadCallback, so later pages and
                // empty refreshes stay silent.
                if (it == LoadType.FRESH && resultList.isNotEmpty()) {
                    loadCallback?.invoke(true)
                }
                resultList
            }
            scrollCallback = { rv ->
                rv.setPadding(0, 0, 0, UIUtils.getDimensionPixelSize(R.dimen.dp_40))
                rv.addItemDecoration(
                    NewestSpacingDecoration(
                        UIUtils.getDimensionPixelSize(R.dimen.dp_5),
                        2
                    ))
            }
            config = EmptyInfo(emptyInfo = UIUtils.getString(R.string.meteor_empty_top_newly))
            enabled = false
        }
    }

    /**
     * Built on every load, so changes to searchKey and contentType apply to the next request.
     */
    private fun buildParams(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put(Constant.TOPIC_ID, searchKey)
            put(Constant.TOPIC_TYPE, sortOrder)
            put(Constant.TOPIC_CONTENT_TYPE, contentType)
        }
    }

    /**
     * columns is also the first-row size, so it should match spanCount: with 2, positions 0 and 1
     * get top 0 and position 2 onward gets dp_10.
     */
    class NewestSpacingDecoration(spacing: Int, private val columns: Int) :
        StaggeredSpacingDecoration(spacing, columns) {
        // Items in the first row get no top spacing.
        override fun applyOffsets(position: Int, column: Int, outRect: Rect?) {
            if (position < columns) {
                outRect?.top = 0
            } else {
                outRect?.top = UIUtils.getDimensionPixelSize(R.dimen.dp_10)
            }
        }
    }
}
