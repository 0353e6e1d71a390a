/*
 * Loads hottest-sorted topic content from Topic2Api into a two-column list. Each load builds its
 * parameters at call time and calls fetchTopicContent. It then turns each entry in the response's
 * data lists into a ContentCardItem tagged with this page's source name. loadCallback is invoked
 * only when a fresh load returns items. The nested decoration clears the top gap on the first row
 * and puts dp_10 above every later item.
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

class HottestTopicPage : PagingListViewModel() {
    var searchKey: String = ""
    private val sortOrder: String = "hottest"
    var contentType: String = "0"
    /**
     * Only this class can change columns. Its value goes to every ContentCardItem and to
     * columnCount, read when the state is built and when each load runs.
     */
    var columns: Int = 2
        private set

    var loadCallback: ((Boolean) -> Unit)? = null

    override val pagingState: ListState get() {
        return ListState().apply {
            config = EmptyInfo(emptyInfo = UIUtils.getString(R.string.meteor_empty_top_recommend))
            loadRepository {
                val api = createService(Topic2Api::class.java)

                val map = buildParams()

                val resultList = arrayListOf<BaseItem<*>>()
                val response = api.fetchTopicContent(map)
                // A null response, data or lists yields an empty page rather than an error.
                response?.data?.lists?.forEach {
                    resultList.add(
                        ContentCardItem(it, columns, sourcePage = "topic_content_hottest")
                    )
                }
                // Other load types, or a fresh load with no items, leave loadCallback alone; it is
                // only ever invoked with true.
                if (it == LoadType.FRESH && resultList.isNotEmpty()) {
                    loadCallback?.invoke(true)
                }
                resultList
            }
            columnCount = columns
            // The decoration's first-row size is a literal 2, which matches spanCount only while
            // columns stays 2.
            scrollCallback = { rv ->
                rv.addItemDecoration(
                    HottestSpacingDecoration(
                        UIUtils.getDimensionPixelSize(R.dimen.dp_5), 2
                    )
                )
            }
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

    class HottestSpacingDecoration(spacing: Int, private val columns: Int) :
        StaggeredSpacingDecoration(spacing, columns) {
        // Items in the first row get no top spacing.
        override fun applyOffsets(position: Int, column: Int, outRect: Rect?) {
            // With columns 2, positions 0 and 1 get top 0 and position 2 onward gets dp_10. The
            // dimension is looked up on every call.
            if (position < columns) {
                outRect?.top = 0
            } else {
                outRect?.top = UIUtils.getDimensionPixelSize(R.dimen.dp_10)
            }
        }
    }
}
