/*
 * Builds a two-column feed of recommended content cards from HomeApi.homeRecommend, filtered by
 * the "task_type" argument when one is given. getDataStore hands the ListState fetchDataForServer
 * as its loader and setupRecyclerView as its list setup hook. fetchDataForServer turns each
 * response into ContentCardItem models via appendContentItems, then stores the paging fields and a
 * fresh requestId. The scroll listener compares that requestId so it preloads at most once per
 * response. Tapping a card opens PictureDetailActivity with the loaded cards, the paging fields
 * and a CategoryRepository, and a long press offers share and report options.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.dialog.ContentLoseInterestDialog
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.zenmerex.ui.LoadMoreRecyclerView
import com.yalantis.ucrop.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.image2.ReportHelper
import app.image2.UserStore
import app.analytics.GrowingIoHelper
import app.account.binding.requireLogin
import app.databinding.TabUserTracker
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ItemBinder
import app.content.label.MainActivityViewModel
import app.list.ContentListLoader as DataLoader
import app.list.EmptyInfo
import app.list.PagedListSource as ListLoader
import app.list.ListState
import app.list.SpaceItem
import app.navigation.loadRepository
import app.util.AppUtils.scope
import app.recycler.BaseItem
import app.sections.decor.StaggeredSpacingDecoration
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder
import app.ui.popup.impl.GuidePopup
import app.ui.popup.impl.OptionPopup
import app.util.StatusBarUtils
import app.util.ResourceUtils as UIUtils
import app.util.ViewUtils.setTopMargin as setMarginTop
import java.util.UUID

class HomeRecommendContentFragment : BaseTabOptionListFragment() {
    /**
     * Cleared after the first FRESH load, so the channel_click event is sent once per fragment
     * instance.
     */
    private var firstFetch = true
    /**
     * These paging fields hold the values from the most recent response that had data, and the
     * click handler passes them to the detail screen.
     */
    private var nextOffset = 0L
    private var lastScore = 0L
    private var hasNext = false

    /**
     * Page names already reported through reportPage, so each name is reported once per fragment
     * instance.
     */
    private var loadedKeys = mutableSetOf<String>()

    override fun resumeTab() {
        super.resumeTab()
        activity?.window?.let { StatusBarUtils.setFullScreen(it) }
    }

    override fun getDataStore(): ListState {
        return ListState().apply {
            columnCount = 2
            // Inside apply the receiver is the ListState, so each load passes that state and the
            // requested load type to fetchDataForServer.
            loadRepository { loadType ->
                fetchDataForServer(this, loadType)
            }
            scrollCallback = { recyclerView ->
                this@HomeRecommendContentFragment.setupRecyclerView(recyclerView)
            }
            // Icon and text shown when the list has no items.
            config = (
                EmptyInfo(
                    R.mipmap.meteor_err_icon,
                    UIUtils.getString(R.string.meteor_empty_home_page)
                )
            )

        }
    }

    fun appendContentItems(list: List<Lists>, items: MutableList<BaseItem<*>>) {
        // Login state is read once per batch, so cards from this batch keep the value from load
        // time even if the user logs in later.
        val isLogin = loadServer(IAccount::class.java).isLogged()
        list.forEach { item ->
            val model = ContentCardItem(item, sourcePage = "image_table") { _, lists ->
                GrowingIoHelper.trackPage(
                    "show_content_v1",
                    this@HomeRecommendContentFragment,
                    lists?.track_info,
                    mapOf("content_show_type" to "0")
                )
            }.apply {
                // Runs on every bind and adjusts the card layout: watch count hidden, and the tag
                // and topic views set by login state and topic presence.
                extraBinder = object : ItemBinder<ContentCardItem.FeedHolder, Lists?> {
                    override fun bind(holder: ContentCardItem.FeedHolder, item: Lists?) {
                        holder.binding.watchNumTv.visibility = View.GONE
                        holder.binding.watchIv.visibility = View.GONE
                        // Padding is reset first because recycled holders keep whatever padding an
                        // earlier item gave them.
                        holder.itemView.setPadding(0, 0, 0, 0)
                        if (item?.topics.isNullOrEmpty()) {
                            holder.binding.topicBtn.visibility = View.GONE
                        } else {
                            holder.binding.topicBtn.visibility = View.VISIBLE
                            holder.itemView.setPadding(0, 0, 0, UIUtils.getDimensionPixelSize(R.dimen.dp_10))
                        }
                        holder.binding.editTagContainer.visibility = View.GONE
                        holder.binding.ivTag.visibility = if (isLogin) View.VISIBLE else View.GONE
                        holder.binding.editTagContainer.visibility =
                            if (isLogin) View.VISIBLE else View.GONE

                        // The top margin is set back to dp_10 on every bind, which undoes the
                        // negative margin a previous item may have applied.
                        setMarginTop(holder.binding.editTagContainer, UIUtils.getDimensionPixelSize(R.dimen.dp_10))
                        if (holder.binding.ivTag.visibility == View.VISIBLE && holder.binding.topicBtn.visibility == View.VISIBLE) {
                            holder.itemView.setPadding(0, 0, 0, UIUtils.getDimensionPixelSize(R.dimen.dp_10))
                        }
                        // With the tag shown, empty text and no topic button, a negative dp_20
                        // margin moves the tag container upward.
                        if (holder.binding.ivTag.visibility == View.VISIBLE) {
                            if (holder.binding.contentTv.text.isNullOrEmpty()) {
                                if (holder.binding.topicBtn.visibility == View.GONE) {
                                    setMarginTop(
                                        holder.binding.editTagContainer,
                                        -UIUtils.getDimensionPixelSize(R.dimen.dp_20)
                                    )
                                }
                            }
                        }

                        // Tapping the tag needs a login, then opens the lose-interest dialog with
                        // the item id, or an empty id when the item is null.
                        holder.binding.editTagContainer.setOnClickListener {
                            requireLogin(this@HomeRecommendContentFragment) {
                                scope(viewModel).launch {
                                    ContentLoseInterestDialog.show(
                                        this@HomeRecommendContentFragment,
                                        item?.id ?: ""
                                    ) {
                                        if (it.action == ContentLoseInterestDialog.LoseInterestAction.COMMIT) {
                                            // The index is taken before removal. For example,
                                            // removing index 5 of 10 leaves 9 items, and the list
                                            // later scrolls to 5, which now holds the next card.
                                            // Removing index 9 leaves 9 items, so 9 < 9 fails and
                                            // the list does not scroll.
                                            val index = getAdapter().dataList.indexOf(this@apply)
                                            getAdapter().removeItem(this@apply)
                                            scope(viewModel).launch {
                                                // The 200 ms delay lets the removal run before the
                                                // scroll.
                                                delay(200)
                                                if (index < getAdapter().itemCount) {
                                                    getRecyclerView().layoutManager?.scrollToPosition(index)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Shows the "not interested" guide once, anchored on the second item's tag icon
                        if (holder.adapterPosition == 1 && holder.binding.ivTag.visibility == View.VISIBLE) {
                            // The guide is skipped when job is null. Otherwise it waits 400 ms and
                            // shows only if the fragment is visible and no other guide is showing.
                            this@apply.job?.launch {
                                delay(400)
                                if (!isUserVisible()) {
                                    return@launch
                                }
                                if (ViewModelProvider(activity!!).get(MainActivityViewModel::class.java)
                                        .guideShowing.value == true
                                ) {
                                    return@launch
                                }
                                val store = UserStore.current()
                                // Returns when there is no store, when "key_subscribe_show" is
                                // still true (its default), or when "key_no_like_show" was already
                                // cleared.
                                if (store == null || store.getBoolean("key_subscribe_show", true)
                                    || !store.getBoolean("key_no_like_show", true)
                                ) {
                                    return@launch
                                }
                                // The flag is written before the popup is shown, so later binds of
                                // position 1 do not show it again.
                                store.putBoolean("key_no_like_show", false)
                                val popup = GuidePopup.showPopup(holder.binding.ivTag, GuidePopup.Companion.ShowLocation.BOTTOM)
                                activity?.let {
                                    // Dismisses the guide once the activity's tab position moves
                                    // off 0. The observer is tied to this fragment's lifecycle.
                                    ViewModelProvider(it).get(MainActivityViewModel::class.java).tabPosition
                                        .observe(this@HomeRecommendContentFragment, Observer<Int> { tabIndex ->
                                            if (tabIndex != 0 && popup.isShowing) {
                                                popup.dismiss()
                                            }
                                        })
                                }
                                // If the guide is still open after 3 seconds, it is dismissed.
                                delay(3000)
                                if (popup.isShowing) {
                                    popup.dismiss()
                                }
                            }
                        }
                    }
                }
            }
            // Cards are appended in the order the server returned them.
            items += model
        }
    }

    /**
     * Replaced after every fetch, and the scroll listener compares it to decide whether a preload
     * may fire again.
     */
    private var requestId: String = ""

    /**
     * Builds one page of items. The page name is "home_recommend_0" without a task_type and
     * "home_recommend_<task_type>" with one, and task_type is also sent as the category parameter.
     */
    suspend fun fetchDataForServer(
        listState: ListState,
        dataType: ListLoader.LoadType
    ): MutableList<BaseItem<*>> {
        val params = mutableMapOf<String, String>()
        var pageName = "home_recommend_0"
        arguments?.getString("task_type")?.let {
            params["category"] = it
            pageName = "home_recommend_${params["category"]}"
        }
        if (!loadedKeys.contains(pageName)) {
            GrowingIoHelper.reportPage(this@HomeRecommendContentFragment, pageName)
            loadedKeys.add(pageName)
        }
        val intent = listState.createService(HomeApi::class.java)
        val response = intent.homeRecommend(params)
        val items = mutableListOf<BaseItem<*>>()
        // When data is null, no cards are added and the paging fields keep their previous values.
        response.data?.let { home ->
            home.lists?.let {
                appendContentItems(it, items)
            }
            hasNext = home.has_next
            lastScore = home.last_score
            nextOffset = home.next_offset
        }
        // A SpaceItem footer is added only on a MORE load after the server reports no next page,
        // never on a FRESH load.
        if (!hasNext && dataType == ListLoader.LoadType.MORE) {
            items += SpaceItem()
        }
        // Regenerated even when the response had no data, which lets the scroll listener trigger
        // another preload.
        requestId = UUID.randomUUID().toString()
        if (dataType == ListLoader.LoadType.FRESH && firstFetch) {
            // Success is reported as ec == 0. The channel fields fall back to "operation", "" and
            // "0" when the arguments lack them.
            GrowingIoHelper.sendCustomEvent(
                "channel_click",
                mapOf(
                    "action_is_success" to if (response.ec == 0) "true" else "false",
                    "channel_source" to (arguments?.getString("channel_source") ?: "operation"),
                    "channel_name" to (arguments?.getString("channel_name") ?: ""),
                    "channel_id" to (arguments?.getString("task_type") ?: "0")
                )
            )
            firstFetch = false
        }
        return items.toMutableList()
    }

    fun getHasNext() = hasNext

    fun getLastScore() = lastScore

    fun getNextOffset() = nextOffset

    fun getRequestId() = requestId

    /**
     * Passes dp_5 and 2 to the base class; the 2 equals the ListState columnCount.
     */
    class SpacingDecoration :
        StaggeredSpacingDecoration(UIUtils.getDimensionPixelSize(R.dimen.dp_5), 2) {
        override fun applyOffsets(index: Int, viewType: Int, outRect: Rect?) {
            // Sets only the top offset, dp_10, for every index and view type.
            outRect?.top = UIUtils.getDimensionPixelSize(R.dimen.dp_10)
        }

    }

    /**
     * Called through the ListState scrollCallback. It adds a white background, the spacing
     * decoration and the preload listener.
     */
    fun setupRecyclerView(view: RecyclerView) {
        view.setBackgroundColor(Color.WHITE)
        view.addItemDecoration(SpacingDecoration())
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastRequestId: String = ""
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // For example, range 4000, offset 2000 and extent 1000 give scrollTop 3000 and a
                // ratio of 0.75, which triggers a load.
                val range = recyclerView.computeVerticalScrollRange()
                val offset = recyclerView.computeVerticalScrollOffset()
                val scrollTop = offset + recyclerView.computeVerticalScrollExtent()
                // Preload the next page once 75% of the list is scrolled, at most once per response
                if ((scrollTop * 1.0F / range) >= 0.75) {
                    // Needs more than one child on screen. The cast requires the list view to be a
                    // LoadMoreRecyclerView.
                    if (lastRequestId != getRequestId() && recyclerView.childCount > 1) {
                        (recyclerView as LoadMoreRecyclerView).onLoadMoreListener.onLoadMore()
                        // Stored so further scrolling does not load again until the next fetch
                        // replaces requestId.
                        lastRequestId = getRequestId()
                    }
                }
            }
        })
    }

    /**
     * After the base setup, registers the tap and long-press binders for FeedHolder rows.
     */
    override fun loadData() {
        super.loadData()
        getAdapter().register(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder): View = viewHolder.itemView

            override fun onClick(view: View, viewHolder: ContentCardItem.FeedHolder, position: Int, rawModel: BaseItem<*>) {
                // Passes the tapped adapter position plus the current paging fields, so the detail
                // screen can continue from the same point.
                val args = Bundle().apply {
                    putInt("position", position)
                    putString("src", "image_table")
                    putString("from_page_name", GrowingIoHelper.getPageName(this@HomeRecommendContentFragment))
                    putBoolean("has_next", getHasNext())
                    putLong("last_score", getLastScore())
                    putLong("next_offset", getNextOffset())
                }
                // Only ContentCardItem rows with a non-null item are passed, in adapter order.
                val data = getAdapter().dataList.filterIsInstance(ContentCardItem::class.java).mapNotNull { it.item }
                PictureDetailActivity.launch(
                    args,
                    data,
                    CategoryRepository(arguments?.getString("task_type") ?: "")
                )

                // The click is reported only for card models whose item is present.
                if (rawModel is ContentCardItem) {
                    rawModel.item?.let {
                        GrowingIoHelper.reportClick(
                            "click_content_v1",
                            this@HomeRecommendContentFragment,
                            it.track_info
                        )
                    }
                }
            }
        })
        getAdapter().register(ShareReportClickHandler(this@HomeRecommendContentFragment, ContentCardItem.FeedHolder::class.java))
        // The tab listener callback reloads the list and empties the application's
        // removedContentMap.
        TabUserTracker().bindTabListener(this) {
            refresh()
            HandSomeApplication.instance.removedContentMap.value?.clear()
        }
    }


    /**
     * Long-press handler that shows a share option and a report option. Each option's callBack is
     * observed with the fragment as lifecycle owner, and returning true consumes the press.
     */
    private class ShareReportClickHandler(private val fragment: HomeRecommendContentFragment, clazz: Class<ContentCardItem.FeedHolder>) :
        CementLongClickBinder<ContentCardItem.FeedHolder>(clazz) {
        override fun onBind(viewHolder: ContentCardItem.FeedHolder): View {
            return viewHolder.itemView
        }

        override fun onLongClick(
            view: View,
            viewHolder: ContentCardItem.FeedHolder,
            position: Int,
            rawModel: BaseItem<*>
        ): Boolean {
            val contentItem = rawModel as ContentCardItem
            val options = listOf(
                OptionPopup.MeteorOptionInfo(
                    R.mipmap.meteor_share_icon, "分享"
                ).apply {
                    callBack.observe(fragment, Observer<OptionPopup.MeteorOptionInfo> {
                        // Content type 2 shares video_url and any other type shares image_url. A
                        // null item shares an empty string with type 1.
                        val share = if (contentItem.item?.content_type == 2) {
                            contentItem.item?.video_url
                        } else {
                            contentItem.item?.image_url
                        }
                        fragment.activity?.let { ctx ->
                            MeteorShareOrInviteDialogFragment.shareContent(
                                ctx, "content", contentItem.item?.id
                                    ?: "", share ?: "", contentItem.item?.content_type ?: 1,
                                contentItem.item?.trace_info
                            )
                        }
                    })
                },
                OptionPopup.MeteorOptionInfo(
                    R.mipmap.meteor_report_icon, "举报"
                ).apply {
                    callBack.observe(fragment, Observer<OptionPopup.MeteorOptionInfo> {
                        // Reporting requires a login and uses the card's item id.
                        requireLogin(fragment) {
                            ReportHelper.reportContent(contentItem.item!!.id)
                        }
                    })
                }
            )
            // The option list is centered on the window.
            OptionPopup.showList(viewHolder.itemView, OptionPopup.Companion.PopupLocation.WINDOW_CENTER, options)
            return true
        }
    }

    /**
     * Loader used by the detail screen. It sends the category only when it is non-empty and
     * returns an empty list when listState is null or the response has no data.
     */
    class CategoryRepository(private val category: String) : DataLoader {
        override suspend fun load(listState: ListState?): List<Lists> {
            val params = mutableMapOf<String, String>()
            if (category.isNotEmpty()) {
                params["category"] = category
            }
            val response =
                listState?.createService(HomeApi::class.java)?.homeRecommend(params)
            val lists = mutableListOf<Lists>()
            response?.data?.let {
                lists.addAll(it.lists)
            }
            return lists.toMutableList()
        }

    }
}
