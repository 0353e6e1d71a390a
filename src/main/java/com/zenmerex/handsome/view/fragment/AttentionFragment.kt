/*
 * Shows the home tab's follow feed as a single-column list. Data comes from the home feed API and
 * from a per-user MMKV copy of the last fresh response. When an account is logged in, loadData
 * first fills the adapter from that disk copy, while the list base class pulls live pages through
 * SimpleRepository. Both paths send the raw FeedData through convertFeedData, which turns each
 * container into a card item and places title rows using the firstRecommendIndex and containers
 * fields kept across calls. A fresh load rewrites the disk copy and scrolls back to the top.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ActivityUtils
import app.analytics.GrowingIoHelper
import app.network.Http
import app.chat.switchmap.ContentCardAdapter
import app.chat.switchmap.TitleAdapter
import app.chat.switchmap.TopicItem
import app.chat.switchmap.VisibilityTracker
import app.content.label.UserTopicListViewModel
import app.list.ViewModelCell as EmptyController
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.recycler.BaseItem
import app.recycler.ItemViewHolder
import app.recycler.SectionItem
import binding.mapper.FavoriteItem
import app.util.ResourceUtils
import com.google.gson.Gson
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV
import com.yalantis.ucrop.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * 关注页面
 */
class AttentionFragment : BaseTabOptionListFragment() {

    /**
     * Position in the feed list of the first recommended container, or -1 while none has been
     * seen. It is set only while still -1, so the first conversion that finds one fixes it from
     * then on.
     */
    private var firstRecommendIndex: Int = -1
    private var cacheKeyPrefix = "firstPageTag"
    private val topicListViewModel: UserTopicListViewModel by lazy {
        ViewModelProvider(this).get(UserTopicListViewModel::class.java)
    }
    /**
     * Grows by every converted container, whether it came from disk or the network; nothing here
     * clears it.
     */
    private var containers: MutableList<HomeApi.Container> = mutableListOf()

    override fun loadData() {
        super.loadData()
        GrowingIoHelper.trackPage(this, "home_follows")
        // The disk read needs a current user, because getCacheKey dereferences the uid with !!.
        if (loadServer(IAccount::class.java).isLogged()) {
            ActivityUtils.getViewModelScope(viewModel).launch {
                getAdapter().setItems(fetchDiskCache())
            }
        }
        loadServer(IAccount::class.java).fetchCurUser().observe(this, {
            if (null == it) {
                onAccountChanged(true)
            }
        })
    }

    override fun getDataStore(): ListState {
        return ListState().apply {
            columnCount = 1
            pagingSource = SimpleRepository()
            scrollCallback = {
                it.addItemDecoration(SpacingItemDecoration()) // 定义间隔
                it.layoutManager = CustomFocusLinearLayoutManager(activity)
                it.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dp_53))
                (it.layoutManager as LinearLayoutManager).setRecycleChildrenOnDetach(true)
                VisibilityTracker.attach(it, this@AttentionFragment)
            }
            val emptyMsg = ResourceUtils.getString(R.string.meteor_empty_home_page_msg)
            config = EmptyInfo(R.mipmap.master_status_empty_icon, emptyMsg)
        }
    }

    inner class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * The item at adapter position 0 gets a dp_29 top offset on top of the bottom offset
         * below.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // 首项增加顶部间距
            if (parent.getChildAdapterPosition(view) == 0) outRect.top = resources.getDimensionPixelOffset(R.dimen.dp_29)
            // Applied to every item, so consecutive cards are separated by dp_30.
            outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp_30)
        }
    }

    suspend fun fetchDiskCache(): List<BaseItem<out ItemViewHolder>> {
        return withContext(Dispatchers.IO) {
            // The continuation is resumed before the block returns, so the work simply runs on
            // Dispatchers.IO. A missing key gives an empty list. A stored value is parsed as
            // FeedData and converted again, so title placement and firstRecommendIndex apply to
            // cached data too.
            suspendCancellableCoroutine<List<BaseItem<out ItemViewHolder>>> { continuation ->
                val cacheJson = MMKV.defaultMMKV().decodeString(getCacheKey())
                val list: List<BaseItem<out ItemViewHolder>> = if (cacheJson == null) mutableListOf()
                else convertFeedData(Gson().fromJson(cacheJson, HomeApi.FeedData::class.java))
                continuation.resume(list)
            }
        }
    }

    fun getCacheKey(): String {
        // For example, uid 42 gives "firstPageTag-42", so each account keeps its own cached feed.
        // The call throws if no current user is set.
        return "$cacheKeyPrefix-${loadServer(IAccount::class.java).fetchCurUser().value!!.uid}"
    }

    inner class SimpleRepository : PagedListSource {
        override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<out ItemViewHolder>> {
            // Returning early without a user also keeps the getCacheKey call below from being
            // reached.
            if (null == loadServer(IAccount::class.java).fetchCurUser().value) {
                return mutableListOf()
            }
            val homeApi = Http.instance.createService(HomeApi::class.java)
            val homeList = homeApi.homeFeeds()
            val arrayData = convertFeedData(homeList.data)
            if (loadType == PagedListSource.LoadType.FRESH) {
                // Counts converted items, so a response with a non-empty title and no containers
                // still counts as a feed and is cached.
                val hasFeed = arrayData.size > 0
                ActivityUtils.getViewModelScope(viewModel).launch(Dispatchers.IO) {
                    // Stores the raw FeedData, not the converted items.
                    if (hasFeed) MMKV.defaultMMKV().encode(getCacheKey(),
                        Gson().toJson(homeList.data))
                }
                // An empty fresh result keeps what the adapter already shows, such as items from
                // the disk copy, instead of clearing the list. The EmptyController row is removed
                // from the adapter's own dataList first, so it is not carried over next to real
                // items.
                if (arrayData.size == 0) {
                    val emptyController = getAdapter().dataList.find { it is EmptyController }
                    if (null != emptyController) getAdapter().dataList.remove(emptyController)
                    arrayData.addAll(getAdapter().dataList)
                }
                // 列表滚动到顶部
                getRecyclerView().scrollToPosition(0)
            }
            return arrayData
        }
    }

    /**
     * data must be non-null. For null, arrayData is null and the !! below throws
     * NullPointerException.
     */
    private fun convertFeedData(data: HomeApi.FeedData?): MutableList<BaseItem<out ItemViewHolder>> {
        val titleAdapter = if (data != null && data.title.isNotEmpty()) TitleAdapter(data.title) else null
        val arrayData = data?.let { feedData ->
            containers.addAll(feedData.lists)
            ArrayList<BaseItem<out ItemViewHolder>>(feedData.lists.size).apply {
                feedData.lists.forEachIndexed { index, it ->
                    if (firstRecommendIndex == -1 && it.is_recommend) firstRecommendIndex = index
                    // Recommended containers are mapped by type: 1 is parsed as Favorite, 2 as
                    // TopicInfo and 4 becomes a content card. Any other type becomes a zero-height
                    // SectionItem. Non-recommended containers are always content cards.
                    add(if (it.is_recommend)
                        when (it.type) {
                            1 -> FavoriteItem(Gson().fromJson(it.container.toString(), Favorite::class.java),
                                FavoriteItem.FavoriteClickListener(this@AttentionFragment,
                                    FavoriteDetailActivity::class.java))
                            2 -> TopicItemModel(Gson().fromJson(it.container.toString(), TopicInfo::class.java),
                                topicListViewModel)
                            4 -> ContentCardAdapter(it)
                            else -> SectionItem("").apply { minHeight = 0 }
                        }
                    else ContentCardAdapter(it))
                }
            }
        }
        val arrayDataMutable = arrayData!!.toMutableList()
        titleAdapter?.let { arrayDataMutable.add(0, it) }
        // 组合后在处理
        getAdapter().let {
            // The title is inserted a second time only when the adapter already holds a
            // TitleAdapter. The index is taken from the feed list before the title was prepended.
            // Example: with a non-empty title and lists [A plain, B recommended, C],
            // firstRecommendIndex is 1. Prepending gives [T, A, B, C], and the second insert gives
            // [T, T, A, B, C].
            if (it.dataList.any { model -> model is TitleAdapter } && firstRecommendIndex != -1
                && arrayDataMutable.size > firstRecommendIndex && null != titleAdapter) {
                arrayDataMutable.add(firstRecommendIndex, titleAdapter)
            }
        }
        return arrayDataMutable
    }

    class TopicItemModel(topicInfo: TopicInfo, viewModel: UserTopicListViewModel?) : TopicItem(topicInfo, viewModel) {
        override fun onBind(holder: TopicItem.TopicViewHolder) {
            super.onBind(holder)
            // The cast requires margin-capable layout params. Assigning them back makes the view
            // request a layout with the zeroed margins.
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            params.bottomMargin = 0
            holder.itemView.layoutParams = params
        }
    }

    /**
     * 拦截焦点搜索，始终返回当前焦点 View
     */
    class CustomFocusLinearLayoutManager(lastActivity: Context?) : LinearLayoutManager(lastActivity) {
        /**
         * A non-null result here replaces RecyclerView's own focus search. Directional key presses
         * therefore leave focus on the current view instead of moving it to another child or
         * scrolling toward one.
         */
        override fun onInterceptFocusSearch(focused: View, direction: Int): View {
            return focused
        }
    }

    fun onAccountChanged(isPause: Boolean) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
