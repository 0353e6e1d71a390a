/*
 * Shows search results for collections in a single-column list. getDataStore builds a ListState
 * whose repository calls SearchApi.searchCollections with the "keyword" and "key_request_id"
 * arguments. It wraps each result in a FavoriteItem, and all of them share one listener that opens
 * FavoriteDetailActivity. The scroll callback installs a layout manager that pins focus and adds
 * spacing between items. EmptyInfo supplies the icon and text for an empty result.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.mapper.FavoriteItem
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import app.util.ResourceUtils
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.yalantis.ucrop.R

class SearchResultFavoriteFrtagment : BaseTabOptionListFragment() {
    /**
     * Created once per fragment and shared by every FavoriteItem the repository builds.
     */
    val favoriteNavigator = FavoriteItem.FavoriteClickListener(this, FavoriteDetailActivity::class.java)
    override fun getDataStore(): ListState {
        return ListState().apply {
            columnCount = 1
            duration = 100
            loadRepository {
                // A missing or empty keyword returns an empty list without calling the service.
                val key = arguments?.getString("keyword") ?: return@loadRepository mutableListOf()
                if (key.isEmpty()) return@loadRepository mutableListOf()
                // The request id falls back to an empty string. A null response, data or lists
                // yields an empty list on the next line.
                val data = createService(SearchApi::class.java).searchCollections(key, arguments?.getString("key_request_id") ?: "")?.data?.lists
                data?.map { favorite -> FavoriteItem(favorite, favoriteNavigator) }?.toList() ?: mutableListOf()
            }
            scrollCallback = {
                it.layoutManager = CustomFocusLinearLayoutManager(activity)
                it.addItemDecoration(FavoriteItemDecoration())
            }
            config = EmptyInfo(R.mipmap.guest_status_empty_icon, ResourceUtils.getString(R.string.search_empty_text))
        }
    }


    inner class FavoriteItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the first item gets a top gap. Every item, including the first, gets a bottom
            // gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = resources.getDimensionPixelOffset(R.dimen.dp_11)
            }
            outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp_16)
        }
    }

    class CustomFocusLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {

        /**
         * Returning the focused view overrides the default focus search, so key navigation in any
         * direction leaves focus where it is.
         */
        override fun onInterceptFocusSearch(focused: View, direction: Int): View {
            return focused
        }
    }

}
