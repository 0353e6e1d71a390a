/*
 * Builds a four-column summary page of one user's content: it fetches that user's home page, then
 * turns it into a favorites header and strip and a header plus at most 16 cards for each of videos
 * and images. The data store from getDataStore drives loading, and loadData registers click
 * binders for the rows that load produces. videoLists and imageLists are shared state: the loader
 * refills them with exactly the cards it shows, and the card click handler reads them to open the
 * detail screen at the tapped item's index.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import app.analytics.GrowingIoHelper
import app.navigation.buildTabConfig
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ContentTypeItemController
import app.chat.switchmap.FavoriteListAdapter
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import app.network.Http
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.sections.decor.StaggeredSpacingDecoration
import app.ui.popup.ItemBinder
import app.util.ResourceUtils
import com.example.collection.CollectionApi
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R

/**
 * Section headers open the matching tab of the parent UserDetailFragment, and cards open
 * PictureDetailActivity, so this fragment expects to be hosted inside UserDetailFragment.
 */
class UserDetailTotalContentFragment : BaseTabOptionListFragment() {
    /**
     * Hold only the first 16 items of each kind, in display order, so a card's index here equals
     * its position among the cards of its section.
     */
    val imageLists = mutableListOf<Lists>()
    val videoLists = mutableListOf<Lists>()

    override fun getDataStore(): ListState {
        return buildTabConfig {
            loadingState.value = false
            // The bottom-padding checks divide by 4 and the decoration is built with a span count
            // of 4, so they rely on this value staying 4.
            columnCount = 4
            // Clears the list's own padding and adds the spacing decoration, which gives dp_5 gaps
            // over 4 spans.
            scrollCallback = {
                getRecyclerView().setPadding(0, 0, 0, 0)
                getRecyclerView().addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_5), 4)) }
            loadRepository {
                val uid = this@buildTabConfig.loadServer(IAccount::class.java).fetchCurUser().value?.uid
                // A "userid" argument wins; without one the page shows the signed-in user.
                var userid = arguments?.getString("userid") ?: uid
                // Emptied on every load so that click lookups never see items from an earlier
                // response.
                imageLists.clear()
                videoLists.clear()
                val result = Http.instance.createService(CollectionApi::class.java).getUserHomePage(userid!!)
                val pageData = result.data
                return@loadRepository buildList<BaseItem<*>> {
                    pageData?.apply {
                        // The header shows the full collection count, and the strip below it is
                        // added only when there is at least one collection.
                        this@buildList.add(ContentTypeItemController("收藏夹", collections.size))
                        if (collections.isNotEmpty()) {
                            this@buildList.add(FavoriteListAdapter(collections.toMutableList()))
                        }
                        // Header counts use the full list sizes, while at most 16 cards follow, so
                        // a header can read 40 above 16 cards.
                        this@buildList.add(ContentTypeItemController("视频", videos.size, 0))
                        val temp = mutableListOf<ContentCardItem>()
                        videos.forEachIndexed { index, lists ->
                            if (index < 16) {
                                // The lambda logs an exposure event carrying the feed's track info
                                // and content_show_type "0".
                                temp.add(ContentCardItem(lists, columnCount, ResourceUtils.getDimensionPixelSize(R.dimen.dp_25)) { _, feed ->
                                    GrowingIoHelper.trackPage("show_content_v1", this@UserDetailTotalContentFragment, feed?.track_info, mapOf("content_show_type" to "0"))
                                }.apply {
                                    // Equal minimum and maximum values fix every card to one
                                    // aspect ratio.
                                    minAspect = 0.79545456F
                                    maxAspect = 0.79545456F
                                    preCallback = object : ItemBinder<ContentCardItem.FeedHolder> {
                                        override fun bind(holder: ContentCardItem.FeedHolder) {
                                            // The last row of the grid gets no bottom spacing
                                            if (temp.indexOf(this@apply) / 4 != (temp.size - 1) / 4) {
                                                holder.itemView.setPadding(0, 0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_5))
                                            } else {
                                                holder.itemView.setPadding(0, 0, 0, 0)
                                            }
                                        }
                                    }
                                })
                                // Appended in the same order as temp, keeping the indices in step
                                // for the click handler.
                                videoLists.add(lists)
                            }
                        }
                        this@buildList.addAll(temp)
                        this@buildList.add(ContentTypeItemController("图片", images.size))
                        val temp2 = mutableListOf<ContentCardItem>()
                        images.forEachIndexed { index, lists ->
                            if (index < 16) {
                                temp2.add(ContentCardItem(lists, columnCount, ResourceUtils.getDimensionPixelSize(R.dimen.dp_25)) { _, feed ->
                                    GrowingIoHelper.trackPage("show_content_v1", this@UserDetailTotalContentFragment, feed?.track_info, mapOf("content_show_type" to "0"))
                                }.apply {
                                    minAspect = 0.79545456F
                                    maxAspect = 0.79545456F
                                    preCallback = object : ItemBinder<ContentCardItem.FeedHolder> {
                                        override fun bind(holder: ContentCardItem.FeedHolder) {
                                            // Same last-row rule as the video grid, applied to the
                                            // image cards.
                                            if (temp2.indexOf(this@apply) / 4 != (temp2.size - 1) / 4) {
                                                holder.itemView.setPadding(0, 0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_5))
                                            } else {
                                                holder.itemView.setPadding(0, 0, 0, 0)
                                            }
                                        }
                                    }
                                })
                                imageLists.add(lists)
                            }
                        }
                        this@buildList.addAll(temp2)
                    }
                }
            }
            // Text shown when the loaded list is empty.
            config = EmptyInfo(emptyInfo = ResourceUtils.getString(R.string.meteor_empty_other_favorite))
        }
    }

    /**
     * Removes the base decoration's vertical offsets. The favorites strip also loses its side
     * offsets, so it spans the full width.
     */
    inner class SpacingItemDecoration(spacing: Int, spanCount: Int) : StaggeredSpacingDecoration(spacing, spanCount) {
        override fun applyOffsets(position: Int, span: Int, outRect: Rect?) {
            outRect?.top = 0
            outRect?.bottom = 0
            if (getAdapter().dataList[position] is FavoriteListAdapter) {
                outRect?.left = 0
                outRect?.right = 0
            }
            // Only the final item gets dp_70 of bottom space, leaving room below the list's end.
            if (position == getAdapter().itemCount - 1) {
                outRect?.bottom = resources.getDimensionPixelOffset(R.dimen.dp_70)
            }
        }
    }

    override fun loadData() {
        // The base load runs first, then the binders are added to the adapter it uses.
        super.loadData()
        getAdapter().apply {
            addBinder(object : CementBinder<ContentTypeItemController.ContentTypeViewHolder>(ContentTypeItemController.ContentTypeViewHolder::class.java) {
                override fun onBind(viewHolder: ContentTypeItemController.ContentTypeViewHolder): View {
                    return viewHolder.itemView
                }

                override fun onClick(view: View, viewHolder: ContentTypeItemController.ContentTypeViewHolder, position: Int, rawModel: BaseItem<*>) {
                    // Matches the header's label against the labels used in loadRepository. Each
                    // of the three labels selects a fixed tab index in the parent, and any other
                    // label does nothing.
                    when ((rawModel as ContentTypeItemController).contentType) {
                        "视频" -> (parentFragment as UserDetailFragment).selectTab(2)
                        "图片" -> (parentFragment as UserDetailFragment).selectTab(3)
                        "收藏夹" -> (parentFragment as UserDetailFragment).selectTab(1)
                    }
                }
            })

            addBinder(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
                override fun onBind(viewHolder: ContentCardItem.FeedHolder): View {
                    return viewHolder.itemView
                }

                override fun onClick(view: View, viewHolder: ContentCardItem.FeedHolder, position: Int, rawModel: BaseItem<*>) {
                    val model = rawModel as ContentCardItem
                    val item = model.item
                    // A card in the video list opens the detail screen with the whole video list
                    // and its index there. The image check below does the same for image cards.
                    if (videoLists.indexOf(item) != -1) {
                        PictureDetailActivity.launch(Bundle().also {
                            it.putInt("position", videoLists.indexOf(item))
                            it.putString("from_page_name", GrowingIoHelper.getPageName(this@UserDetailTotalContentFragment))
                        }, videoLists)
                    }
                    if (imageLists.indexOf(item) != -1) {
                        PictureDetailActivity.launch(Bundle().also {
                            it.putInt("position", imageLists.indexOf(item))
                            it.putString("from_page_name", GrowingIoHelper.getPageName(this@UserDetailTotalContentFragment))
                        }, imageLists)
                    }
                    // The click event is logged for every card tap, whether or not a detail screen
                    // was opened.
                    GrowingIoHelper.trackPage("click_content_v1", this@UserDetailTotalContentFragment, model.item!!.track_info)
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
