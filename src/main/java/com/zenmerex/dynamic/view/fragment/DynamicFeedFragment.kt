/*
 * Builds a paged feed of posts inside a tab list. The list state's repository fetches posts from a
 * URL and parameters taken from the fragment arguments. It turns each kept post into a controller
 * item and reports the raw posts, the items and the banners through optional callbacks. When the
 * list view is ready, the scroll callback attaches the stored scroll listener, the header item,
 * the paddings and a divider. After loadData, change events from the dynamic service are applied
 * to the shown items: a delete removes the matching item, and any other operation refetches the
 * post and copies its counts into the item.
 */
package com.zenmerex.dynamic.view.fragment

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.router.BaseModel
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.DynamicOperation
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Operation
import com.zenmerex.router.loadServer
import app.util.ResourceUtils as UIUtils
import app.navigation.loadRepository
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource as Source
import app.network.Http
import app.analytics.GrowingIoHelper
import app.recycler.BaseItem
import app.sections.decor.DividerDecoration
import app.dynamic.scoreitem.DynamicControllerShareProviderImp
import app.dynamic.scoreitem.DynamicGraphicController
import app.dynamic.scoreitem.DynamicScoreItemController
import app.dynamic.scoreitem.PkItemController as DynamicPkItemController
import kotlinx.coroutines.launch

open class DynamicFeedFragment : BaseTabOptionListFragment() {

    var topPadding = 0
    var bottomPadding = 0
    var headerItem: BaseItem<*>? = null
    var bannerCallback: ((List<JsonObject>) -> Unit)? = null
    var onItemsLoaded: ((MutableList<BaseItem<*>>, ListState) -> Unit)? = null
    var onListLoaded: ((List<Dynamic>, ListState) -> Unit)? = null
    var mScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Copies only the comment count, like count, comment list and like flag from remote into old,
     * leaving every other field of old as it was.
     */
    fun copyStats(old: Dynamic, remote: Dynamic) {
        old.comment_num = remote.comment_num
        old.like_num = remote.like_num
        old.comments = remote.comments
        old.in_like = remote.in_like
    }

    /**
     * Maps a list item to the post it renders. A null item or any other item type gives null, so
     * applyOperation never matches it.
     */
    fun getDynamicOf(host: BaseItem<*>?): Dynamic? {
        return when (host) {
            is DynamicGraphicController -> host.dynamic
            is DynamicPkItemController -> host.model
            is DynamicScoreItemController -> host.dynamic
            else -> null
        }
    }

    /**
     * A null bundle gives an empty map; otherwise each key is read with getString.
     */
    fun bundleToMap(bundle: Bundle?): Map<String, String> {
        val result = mutableMapOf<String, String>()
        if (bundle != null) {
            for (key in bundle.keySet()) {
                result[key] = bundle.getString(key)
            }
        }
        return result
    }

    /**
     * The URL falls back to "/v1/home/posts" when there is no "video_url" argument. The params are
     * type=newest only when the fragment has no arguments at all. With arguments but no
     * "key_params" bundle, the map is empty.
     */
    suspend fun fetchFeed(state: ListState): BaseModel<DynamicApi.DynamicFeedResult> {
        val url = arguments?.getString("video_url") ?: "/v1/home/posts"
        val params = if (arguments == null) {
            mapOf("type" to "newest")
        } else {
            bundleToMap(arguments?.getBundle("key_params"))
        }
        return state.createService(DynamicApi::class.java).fetchFeed(url, params)
    }

    /**
     * The listener is stored so that scrollCallback can attach it later. It is attached right away
     * only if the item composer already exists.
     */
    fun addOnScrollListener(scrollListener: RecyclerView.OnScrollListener) {
        this.mScrollListener = scrollListener
        if (hasItemComposer()) {
            getRecyclerView().addOnScrollListener(scrollListener)
        }
    }

    override fun getDataStore(): ListState {
        val composer = getAdapter()
        val controllerShareProvider = DynamicControllerShareProviderImp(this, composer)
        return ListState().apply {
            // One column.
            columnCount = 1
            loadRepository { loadType ->
                val data = mutableListOf<BaseItem<*>>()
                // The API service comes from this ListState's createService, while applyOperation
                // uses Http.create.
                val model = fetchFeed(this)
                model.data?.let {
                    // This callback sees every returned post, including the types filtered out
                    // below.
                    onListLoaded?.invoke(it.lists, this)
                    // Only graphic (1), PK vote (2) and score (4) posts are shown
                    val list = it.lists.filter { dynamic ->
                        dynamic.post_type == 2 ||
                            dynamic.post_type == 4 ||
                            dynamic.post_type == 1
                    }.map { dynamic ->
                        val index = arguments?.getInt("key_user_info_tab_index") ?: 0
                        // Post type 2 becomes a PK controller, type 4 a score controller, and type
                        // 1 falls to the graphic controller. The index is
                        // "key_user_info_tab_index", or 0 when it is missing.
                        when (dynamic.post_type) {
                            2 -> DynamicPkItemController(dynamic, sourceType = index, listener = controllerShareProvider)
                            4 -> DynamicScoreItemController(dynamic, position = index, actionListener = controllerShareProvider)
                            else -> DynamicGraphicController(dynamic, position = index, actionListener = controllerShareProvider)
                        }
                    }
                    data.addAll(list)
                    //数据加载类型为刷新时，返回banner数据
                    if (loadType == Source.LoadType.FRESH) {
                        // Banners are reported only on a fresh load, and null banners become an
                        // empty list.
                        bannerCallback?.invoke(it.banners ?: ArrayList())
                    }
                }
                // Called even when the response has no data, in which case the list is empty. The
                // list is mutable and is the one returned, so the callback's changes reach the
                // adapter.
                onItemsLoaded?.invoke(data, this)
                data
            }

            // Runs with the RecyclerView. It also sets headerItem as currentItem and pads the
            // fragment's root view with topPadding and bottomPadding.
            scrollCallback = { view ->
                mScrollListener?.let { view.addOnScrollListener(it) }
                currentItem = headerItem
                this@DynamicFeedFragment.view?.setPadding(0, topPadding, 0, bottomPadding)
                view.addItemDecoration(DividerDecoration(resources.getDimensionPixelSize(R.dimen.dp_5)).apply {
                    setColor(Color.parseColor("#f2f2f2"))
                })
            }
            config = EmptyInfo(R.mipmap.master_status_empty_icon, UIUtils.getString(R.string.meteor_not_has_dynamic_info))
        }
    }

    fun applyOperation(operation: DynamicOperation) {
        // Only the first adapter item whose post has the operation's post_id is updated or
        // removed.
        getAdapter().models.filter {
            getDynamicOf(it as BaseItem<*>).let { dynamic -> dynamic != null && dynamic.post_id == operation.post_id }
        }.firstOrNull()?.let { item ->
            if (operation.mOperation == Operation.DELETE)
                // A delete needs no network call.
                getAdapter().removeItem(item)
            else {
                // Other operations refetch the post. If the response or its post is null, the item
                // stays unchanged.
                viewModel.viewModelScope.launch {
                    val model = Http.create(DynamicApi::class.java).fetchPostInfo(mutableMapOf("post_id" to operation.post_id))
                    model?.let {
                        it.data?.post?.let { dynamic ->
                            if (item is DynamicGraphicController) {
                                copyStats(item.dynamic, dynamic)
                                getAdapter().updateItem(item)
                            }
                            if (item is DynamicScoreItemController) {
                                copyStats(item.dynamic, dynamic)
                                getAdapter().updateItem(item)
                            }
                            if (item is DynamicPkItemController) {
                                copyStats(item.model, dynamic)
                                getAdapter().updateItem(item)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The fragment is the lifecycle owner, and null operations are ignored.
     */
    fun observeDynamicChanges() {
        loadServer(this, IDynamic::class.java).dynamicChange()?.observe(this, androidx.lifecycle.Observer { operation ->
            operation?.let { applyOperation(operation) }
        })
    }

    override fun loadData() {
        super.loadData()
        // The page name is sent to analytics only when a "page_name" argument exists.
        arguments?.getString("page_name")?.let {
            GrowingIoHelper.setPageName2(this, it)
        }
        observeDynamicChanges()
    }
}
