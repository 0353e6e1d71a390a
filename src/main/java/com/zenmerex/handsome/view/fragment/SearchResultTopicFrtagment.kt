/*
 * Shows topic search results in a single column. The loader takes the keyword and request id from
 * the arguments, calls searchTopics and wraps each result in a TopicItemController. It keeps no
 * paging fields. When the list view is ready, scrollCallback swaps in
 * CustomFocusLinearLayoutManager and adds dp_20 of space above each item.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.SearchApi
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import app.chat.switchmap.TopicItemController
import app.util.ResourceUtils as UIUtils

class SearchResultTopicFrtagment : BaseTabOptionListFragment() {

    override fun getDataStore(): ListState {
        return ListState().apply {
            columnCount = 1
            duration = 100
            loadRepository {
                // With no arguments, or a null or empty keyword, the loader returns an empty list
                // and sends no request.
                if (arguments == null) return@loadRepository mutableListOf<TopicItemController>()
                val keyword = arguments?.getString("keyword")
                if (keyword.isNullOrEmpty()) return@loadRepository mutableListOf<TopicItemController>()

                val requestId = arguments?.getString("key_request_id") ?: ""
                val result = createService(SearchApi::class.java).searchTopics(keyword, requestId)?.data

                // A null response or null data gives an empty list.
                result?.run {
                    this.lists.map {
                        TopicItemController(it)
                    }.toMutableList()
                } ?: mutableListOf()
            }
            // This replaces whatever layout manager the list already had. The activity passed in
            // may be null, which is why the constructor accepts a nullable Context.
            scrollCallback = {
                it.layoutManager = CustomFocusLinearLayoutManager(activity)
                it.addItemDecoration(TopicSpacingDecoration())
            }
            config = EmptyInfo(R.mipmap.guest_status_empty_icon, UIUtils.getString(R.string.search_empty_text))
        }
    }

    inner class TopicSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item gets the dp_20 gap above it, including the first item in the list.
            outRect.top = resources.getDimensionPixelOffset(R.dimen.dp_20)
        }
    }

    /**
     * Because onInterceptFocusSearch returns a non-null view, the focus search from a focused
     * child inside the list ends at that same child.
     */
    class CustomFocusLinearLayoutManager(context: Context?) :
        LinearLayoutManager(context) {

        // Keeps focus on the current view instead of searching for the next one
        override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
            return focused
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
