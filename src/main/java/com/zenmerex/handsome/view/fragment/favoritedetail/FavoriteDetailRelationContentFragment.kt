/*
 * Shows recommended content related to one favorite as a staggered card grid with a filter row,
 * and logs card shows and clicks. The repository lambda in getDataStore fetches cards from
 * CollectionApi using the "favoriteIdKey" argument and the current page value. Choosing a filter
 * writes page and calls refresh(), which runs that lambda again as a fresh load. loadData resets
 * the filter type held on ContentFilterItemController and registers the binder that opens
 * PictureDetailActivity when a card is clicked.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import app.util.ResourceUtils as UIUtils
import app.navigation.buildTabConfig
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ContentFilterItemController
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.navigation.loadRepository
import app.recycler.BaseItem
import app.sections.decor.StaggeredSpacingDecoration
import app.recycler.binder.CementBinder
import app.analytics.GrowingIoHelper
import com.example.collection.CollectionApi
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.yalantis.ucrop.R

class FavoriteDetailRelationContentFragment : BaseTabOptionListFragment() {

    /**
     * Holds the value from the filter row's callback and is sent to getSimilarContents on every
     * load; it stays 0 until a filter is picked.
     */
    var page: Int = 0
    /**
     * The same column count feeds the grid config, the filter row (read lazily through a lambda)
     * and each card.
     */
    var spanCount: Int = 2
    override fun getDataStore(): ListState {
        return buildTabConfig {
            columnCount = spanCount
            // The decoration's column count is the literal 2 rather than spanCount, so changing
            // spanCount does not change it.
            scrollCallback = { rv ->
                rv.addItemDecoration(
                    TopSpacingDecoration(
                        resources.getDimensionPixelSize(
                            R.dimen.dp_5
                        ), 2
                    )
                )
            }
            loadRepository {
                val list = ArrayList<BaseItem<*>>()
                // Only a fresh load rebuilds the filter row. Removing the old footers first leaves
                // exactly one filter row after each refresh, and later page loads leave it alone.
                if (it == PagedListSource.LoadType.FRESH) {
                    list.clear()
                    getAdapter().removeFooters()
                    // Filter row: picking a filter stores it as the page and reloads the list
                    getAdapter().addFooter(
                        ContentFilterItemController(
                            { spanCount },
                            true,
                            onFilterSelected = {
                                page = it
                                refresh()
                            })
                    )
                }
                // A missing "favoriteIdKey" argument turns into the text "null" through
                // toString(). When data or lists is null, no cards are added and the returned list
                // is empty.
                createService(CollectionApi::class.java).getSimilarContents(
                    arguments?.getString("favoriteIdKey").toString(),
                    page
                ).data?.lists?.forEach { lists ->
                    list.add(
                        ContentCardItem(
                            lists,
                            spanCount,
                            sourcePage = "collection_content_recommend"
                        ) { holder, item ->
                            GrowingIoHelper.trackPage(
                                "show_content_v1",
                                this@FavoriteDetailRelationContentFragment, item?.track_info,
                                mapOf("content_show_type" to "0")
                            )
                        }
                    )
                }
                list
            }
            config = EmptyInfo(
                R.mipmap.master_status_empty_icon,
                UIUtils.getString(R.string.meteor_empty_other_relation_recommend)
            )
        }
    }

    override fun loadData() {
        super.loadData()
        // Runs after super.loadData(), so each data load starts from filter type 0. The value is
        // read through the class, not an instance.
        ContentFilterItemController.filterType = 0
        getAdapter().registerBinder(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder) = viewHolder.itemView

            override fun onClick(
                view: View,
                viewHolder: ContentCardItem.FeedHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                val bundle = Bundle()
                // Stores the adapter position minus one as the index handed to the detail screen.
                bundle.putInt("position", position - 1)
                bundle.putString(
                    "src",
                    "collection_content_recommend"
                )
                bundle.putString(
                    "from_page_name",
                    GrowingIoHelper.getPageName(this@FavoriteDetailRelationContentFragment)
                )
                // Only ContentCardItem models are kept, so the detail screen gets every loaded
                // card in adapter order.
                val list = getAdapter().models.filterIsInstance<ContentCardItem>().map { it.item!! }

                PictureDetailActivity.launch(bundle, list)

                // The click is logged after the detail screen is launched.
                handleClick(rawModel)
            }
        })
    }

    private fun handleClick(baseItem: BaseItem<*>) {
        // Clicks on models other than cards send no tracking event.
        if (baseItem is ContentCardItem) {
            GrowingIoHelper.trackPage(
                "click_content_v1",
                this,
                baseItem.item!!.track_info
            )
        }
    }

    // No top spacing on the first row, dp_10 on every row below it
    inner class TopSpacingDecoration(
        spacing: Int,
         var spanCount: Int
    ) :
        StaggeredSpacingDecoration(spacing, spanCount) {
        override fun applyOffsets(position: Int, column: Int, outRect: Rect?) {
            // With spanCount 2, positions 0, 1 and 2 get no top offset, and position 3 onward gets
            // dp_10.
            if (position <= spanCount) {
                outRect?.top = 0
            } else {
                outRect?.top = UIUtils.getDimensionPixelSize(R.dimen.dp_10)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
