/*
 * Shows image search results in a two-column staggered grid and opens a detail screen when a card
 * is clicked. getDataStore builds the ListState whose loader reads the keyword, type and request
 * id from the fragment arguments and calls searchImage. Each non-null response overwrites hasNext,
 * last_score and next_offset and wraps every result in a ContentCardItem. loadData registers a
 * click binder that hands the loaded items, those three values and a SimpleRepository2 to
 * PictureDetailActivity, so a click passes on whatever the latest response left in them.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.content.Lists
import app.list.ContentListLoader
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import app.analytics.GrowingIoHelper
import app.chat.switchmap.ContentCardItem
import app.recycler.BaseItem
import app.sections.decor.StaggeredSpacingDecoration
import app.recycler.binder.CementBinder
import app.util.ResourceUtils as UIUtils

class SearchResultPictureFrtagment : BaseTabOptionListFragment() {

    /**
     * These paging values are written only by the loader and read only by the click handler, so
     * they stay false, 0 and 0 until a response with data arrives.
     */
    var hasNext: Boolean = false
    var next_offset: Long = 0
    var last_score: Long = 0

    override fun getDataStore(): ListState {
        return ListState().apply {
            columnCount = 2
            duration = 100
            loadRepository {
                // With no arguments, or a null or empty keyword, the loader returns an empty list
                // without sending a request.
                if (arguments == null) return@loadRepository mutableListOf<ContentCardItem>()
                val keyword = arguments?.getString("keyword")
                if (keyword.isNullOrEmpty()) return@loadRepository mutableListOf<ContentCardItem>()

                val type = arguments?.getString("type")
                val requestId = arguments?.getString("key_request_id") ?: ""
                // A missing type falls back to "recommend" and a missing request id to an empty
                // string.
                val result = createService(SearchApi::class.java).searchImage(keyword, type ?: "recommend", requestId)?.data

                // When data is null the paging fields keep their previous values and the loader
                // returns an empty list.
                result?.run {
                    this@SearchResultPictureFrtagment.hasNext = result.has_next
                    this@SearchResultPictureFrtagment.last_score = result.last_score
                    this@SearchResultPictureFrtagment.next_offset = result.next_offset
                    this.lists.map {
                        // The onBound callback reports show_content_v1 with the bound content's
                        // track info and a content_show_type of "0".
                        ContentCardItem(it, onBound = { holder, content ->
                            GrowingIoHelper.trackPage("show_content_v1", this@SearchResultPictureFrtagment, content?.track_info, mapOf("content_show_type" to "0"))
                        })
                    }.toMutableList()
                } ?: mutableListOf()
            }
            // The padding goes on the fragment's root view. The staggered decoration gets dp_5
            // spacing and a count of 2, which matches columnCount.
            scrollCallback = {
                view?.run { setPadding(0, this@SearchResultPictureFrtagment.resources.getDimensionPixelOffset(R.dimen.dp_44), 0, 0) }
                it.addItemDecoration(StaggeredSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dp_5), 2))
                it.addItemDecoration(PictureSpacingDecoration())
            }
            config = EmptyInfo(R.mipmap.guest_status_empty_icon, UIUtils.getString(R.string.search_empty_text))
        }
    }

    /**
     * Adds dp_10 below every card.
     */
    inner class PictureSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the bottom is set here; the other sides keep the values super left in outRect.
            outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp_10)
        }
    }


    override fun loadData() {
        super.loadData()
        // Because onBind returns the holder's itemView, a tap anywhere on a card reaches onClick.
        getAdapter().addBinder(object :
            CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: ContentCardItem.FeedHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                // Only the items of ContentCardItem models are passed on, so any other model types in the
                // adapter are left out of the detail list.
                val lists = getAdapter().models.filterIsInstance<ContentCardItem>().mapNotNull { it.item }
                // The detail screen receives the clicked adapter position, the item list, and a
                // repository for loading more results with the same keyword and request id.
                PictureDetailActivity.launch(
                    Bundle().apply {
                        putInt("position", position)
                        putString("src", "image_table")
                        // These three values are the ones the loader stored from the latest
                        // response.
                        putBoolean("has_next", hasNext)
                        putLong("last_score", last_score)
                        putLong("next_offset", next_offset)
                        putString("from_page_name", GrowingIoHelper.getPageName(this@SearchResultPictureFrtagment))
                    }, lists, SimpleRepository2(
                        keyword = arguments!!.getString("keyword"),
                        requestId = arguments?.getString("key_request_id") ?: ""
                    )
                )
                // The click is reported with the clicked item's track info after the detail screen
                // has been launched.
                GrowingIoHelper.trackPage(
                    "click_content_v1",
                    this@SearchResultPictureFrtagment,
                    (rawModel as ContentCardItem).item!!.track_info
                )
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    /**
     * Loads results for the detail screen by calling the two-argument searchImage with only the
     * keyword and request id. The list in the returned ListState is not used for the call itself.
     */
    class SimpleRepository2(
        var keyword: String,
        var requestId: String
    ) : ContentListLoader {
        override suspend fun load(state: ListState?): List<Lists> {
            // If state is null no request is made, and if either the response or its data is null
            // an empty list comes back.
            val list = state?.createService(SearchApi::class.java)?.searchImage(keyword, requestId)
            return mutableListOf<Lists>().apply {
                list?.data?.let { addAll(it.lists) }
            }.toMutableList()
        }
    }
}
