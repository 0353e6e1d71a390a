/*
 * Builds a two-column video search result list for one search tab. getDataStore configures a
 * ListState whose repository reads the keyword, type and request id from the fragment arguments,
 * calls SearchApi.searchVideos, and wraps each result in a ContentCardItem. Each card's binder is
 * wrapped by a ClickableItemBinder around a VideoItemClick that holds the page's paging fields,
 * the whole result list and the item's index, so the detail page it opens can load more through
 * load. The scroll callback sets padding, a staggered layout manager and spacing on the list view
 * it receives.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.content.Lists

import app.util.ResourceUtils as UIUtils
import app.list.ContentListLoader
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ItemBinder
import app.sections.decor.StaggeredSpacingDecoration
import app.analytics.GrowingIoHelper as EventTracker

class SearchResultVideoFrtagment :BaseTabOptionListFragment(){

    override fun getDataStore(): ListState {
        // Two columns, matching the two spans of CustomFocusLinearLayoutManager and the spanCount
        // given to SpaceItemDecoration.
        val state = ListState().apply {
            columnCount = 2
            duration = 100L
        }
        // Yields an empty list when arguments are missing or the keyword is null or empty; a
        // missing type becomes "recommend" and a missing request id becomes an empty string.
        state.loadRepository {
            if (arguments == null){
                return@loadRepository ArrayList()
            }
            val factor = arguments?.getString(KEY_KEYWORD)
            val type = arguments?.getString(KEY_TYPE)
            val requestId = arguments?.getString(KEY_REQUEST_ID)
            if (factor.isNullOrEmpty()) return@loadRepository ArrayList()
            val response = state.createService(SearchApi::class.java).searchVideos(factor, type ?: "recommend", requestId ?: "")
            // When the response or its data is null, nothing returns here and control falls
            // through to the empty list below.
            response?.data?.apply {
                // The index from mapIndexed becomes the click listener's position within the
                // shared lists.
                return@loadRepository lists.mapIndexed { index, item ->
                    val multiType = ContentCardItem(
                        item = item,
                        sourcePage = "video_table",
                        onBound ={ holder, listsTemp ->
                            EventTracker.trackPage("show_content_v1", this@SearchResultVideoFrtagment,listsTemp?.track_info, mapOf("content_show_type" to "0"))
                        })
                    multiType.apply {
                        // Wraps the item's own binder so a tap opens the detail page
                        extraBinder = ClickableItemBinder(VideoItemClick().also {
                            it.hasNext = has_next
                            it.lastScore = last_score
                            it.nextOffset = next_offset
                            it.searchType = type ?: "recommend"
                            it.factor = factor
                            // Every listener built from one response holds this same list, so the
                            // detail page gets the whole page and starts at position.
                            it.contents = lists
                            it.position = index
                            // Reads the same argument as requestId above, with the same empty
                            // default.
                            it.requestId = arguments?.getString(KEY_REQUEST_ID) ?: ""
                        }, extraBinder)
                    }
                }.toMutableList()
            }

            return@loadRepository ArrayList()
        }
        // Lays items out in a vertical two-column staggered grid below a top padding of dp_44.
        state.scrollCallback = {
            view?.setPadding(0, UIUtils.getDimensionPixelSize(R.dimen.dp_44), 0, 0)
            it.layoutManager = CustomFocusLinearLayoutManager(activity)
            it.addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_5), 2))

        }
        val emptyText = UIUtils.getString(R.string.search_empty_text)
        state.config =
        EmptyInfo(R.mipmap.guest_status_empty_icon, emptyText)
        return state
    }

    /**
     * Argument keys the repository reads; without KEY_KEYWORD the list stays empty.
     */
    companion object {
        const val KEY_KEYWORD = "keyword"
        const val KEY_TYPE = "type"
        const val KEY_REQUEST_ID = "key_request_id"
    }

    // Keeps focus on the focused view instead of moving it to another item
    class CustomFocusLinearLayoutManager(context: Context?) : StaggeredGridLayoutManager(2, VERTICAL) {
        override fun onInterceptFocusSearch(focused: View, direction: Int): View {
            return focused
        }
    }

    inner class SpaceItemDecoration(spacing: Int, spanCount: Int) :
        StaggeredSpacingDecoration(spacing, spanCount) {

        /**
         * Every item gets no top offset and dp_10 below; with 5 items, position 4 gets dp_30
         * instead, while a lone item keeps dp_10.
         */
        override fun applyOffsets(itemPosition: Int, column: Int, outRect: Rect?) {
            outRect?.top = 0
            outRect?.bottom = UIUtils.getDimensionPixelSize(R.dimen.dp_10)
            // The last item gets extra space at the bottom
            if (itemPosition == getAdapter().itemCount - 1 && getAdapter().itemCount > 1)
                outRect?.bottom = resources.getDimensionPixelOffset(R.dimen.dp_30)

        }
    }

    // Opens the detail page and loads further pages of the search results for it
    open class VideoItemClick : View.OnClickListener, ContentListLoader {
        /**
         * The lateinit fields must be set before use: onClick reads contents, and load reads
         * factor, searchType and requestId, otherwise Kotlin throws
         * UninitializedPropertyAccessException.
         */
        var hasNext: Boolean = false
        var lastScore: Long = 0
        var nextOffset: Long = 0
        lateinit var searchType: String
        lateinit var factor: String
        lateinit var contents: List<Lists>
        var position: Int = 0
        lateinit var requestId: String
        override fun onClick(v: View?) {
            val bundle = Bundle().apply {
                putInt("position", position)
                putString("src", "video_table")
                putBoolean("has_next", hasNext)
                putLong("last_score", lastScore)
                putLong("next_offset", nextOffset)
                putString("from_page_name", "search_result")
            }
            // Passes itself as the loader, so the detail page can call load for more results.
            PictureDetailActivity.launch(bundle, contents, this)
        }

        /**
         * Repeats the search with the stored keyword, type and request id, returning an empty list
         * if store, response or data is null.
         */
        override suspend fun load(store: ListState?): MutableList<Lists> {

            val response = store?.createService(SearchApi::class.java)?.searchVideos(factor, searchType, requestId)
            return response?.data?.lists?.toMutableList() ?: ArrayList()
        }

    }

    /**
     * Calls the delegate first, then sets the click listener, so this listener replaces any click
     * listener the delegate set on itemView.
     */
    open class ClickableItemBinder(
        var clickListener: View.OnClickListener,
        var delegate: ItemBinder<ContentCardItem.FeedHolder, Lists?>?
    ) : ItemBinder<ContentCardItem.FeedHolder, Lists?> {
        override fun bind(holder: ContentCardItem.FeedHolder, item: Lists?) {
            delegate?.bind(holder, item)
            holder.itemView.setOnClickListener(clickListener)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
