/*
 * Shows the contents of one favorites folder, named by the favoriteIdKey argument, as a staggered
 * grid of content cards that can switch between one, two and four columns. getDataStore builds the
 * list config, and its loader calls CollectionApi with requestParams and turns each returned entry
 * into a ContentCardItem. A fresh load also resets the spacer header and the filter checkbox
 * footer. A FavoriteDetailViewModel taken from the parent fragment drives the column mode and the
 * upload filter, and loadData attaches its observers only if getDataStore has already set
 * viewModel5. Tapping a card opens PictureDetailActivity with the loaded cards, the paging values
 * from the last response and a FavoriteListRepository that shares requestParams, and the fragment
 * refreshes itself when an IFavoriteChange push names its folder.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.example.collection.CollectionApi
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.dialog.MeteorCollectNoviceGuideDialogFragment
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.collection.IFavoriteChange.Type
import com.zenmerex.router.content.Lists
import com.zenmerex.router.safeRegisteServer
import com.yalantis.ucrop.R

import app.util.ResourceUtils
import app.navigation.buildTabConfig
import app.navigation.loadRepository
import app.analytics.GrowingIoHelper
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ContentFilterItemController
import app.chat.switchmap.ItemBinder
import app.chat.switchmap.PrivateRadioItem
import app.content.label.FavoriteDetailViewModel
import app.list.ContentListLoader
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.list.SpaceItem
import app.recycler.BaseItem
import app.sections.decor.StaggeredSpacingDecoration
import app.recycler.binder.CementBinder
import app.ui.popup.ItemBinder as ViewHolderCallback

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 收藏夹详情-自己
 */
open class FavoriteDetailContentSelfFragment : BaseTabOptionListFragment(),IFavoriteChange {

    /**
     * Paging values copied from the most recent response; they are not sent by this fragment's own
     * loader, only passed on to PictureDetailActivity when a card is clicked.
     */
    var nextOffset: Long = 0
    var lastScore: Long = 0
    var hasNext = false
    var viewModel5: FavoriteDetailViewModel? = null
        private set
    /**
     * Checkbox item holding the upload filter state; it is created once and kept in the adapter's
     * footers so later fresh loads update it instead of adding another.
     */
    var uploadHeader: PrivateRadioItem? = null
    /**
     * Query map reused for every request; FavoriteListRepository keeps a reference to this same
     * map, so filter changes made here reach its later loads too.
     */
    val requestParams = HashMap<String, String>()

    // 初始为2列
    var spanCount: Int = 2
    /**
     * Passed to each card as maxAspect and minAspect; these defaults match the two-column values
     * set again in applyTwoColumns.
     */
    var maxRatio = 1.3333334f
        private set
    var minRatio = 0.75f
        private set
    var itemSpacing: Int = ResourceUtils.getDimensionPixelSize(R.dimen.dp_15)  // 2列的间距
        private set
    /**
     * Built during construction through the open createCardBinder, so an override runs before the
     * subclass's own property initializers and must not depend on them.
     */
    val cardBinder: ItemBinder<ContentCardItem.FeedHolder, Lists?> = createCardBinder()

    override fun getDataStore(): ListState {
        // Scoped to the parent fragment, so the view mode and filter state are shared with
        // anything else using that parent's ViewModelProvider; with no parent this stays null.
        viewModel5 = parentFragment?.let { ViewModelProvider(it).get(FavoriteDetailViewModel::class.java) }
        return buildTabConfig {
            columnCount = spanCount
            // Adds the two-column spacing decoration, matching the initial spanCount of 2.
            scrollCallback = {
                it.addItemDecoration(GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dp_5), spanCount))
            }
            loadRepository { loadType ->
                val result = ArrayList<BaseItem<*>>()
                if (loadType == PagedListSource.LoadType.FRESH) {
                    result.clear()
                    // Only a fresh load rebuilds the header, leaving one SpaceItem at adapter
                    // position 0; the click handler's position - 1 relies on this.
                    getAdapter().removeHeaders()
                    getAdapter().addHeader(SpaceItem())


                    // 添加上传状态头部
                    if (getAdapter().getFooters().isEmpty()) {
                        // Throws if filterState holds no value, so the view model must have a
                        // filter value before the first fresh load.
                        uploadHeader = PrivateRadioItem(viewModel5?.filterState?.value!!).apply {
                            preCallback = object : ViewHolderCallback<PrivateRadioItem.PrivateRadioHolder> {
                                override fun bind(holder: PrivateRadioItem.PrivateRadioHolder) {
                                    // Any check change only toggles the view model's state; the
                                    // filterState observer in loadData then writes is_upload and
                                    // triggers the refresh.
                                    holder.binding?.checkBox?.setOnCheckedChangeListener { _, _ ->
                                        viewModel5?.toggleFilterState()
                                    }
                                }
                            }
                        }
                        getAdapter().addFooter(uploadHeader!!)
                    } else {
                        uploadHeader?.state = viewModel5?.filterState?.value!!
                        getAdapter().updateItem(uploadHeader!!)
                    }
                }
                requestParams["content_type"] = arguments?.getString("content_type") ?: ""
                requestParams["is_upload"] = viewModel5?.filterState?.value.toString()
                // The folder id string used here is the same one compared in changed and handed to
                // FavoriteListRepository.
                val result2 = createService(CollectionApi::class.java).getCollectionContents(arguments?.getString("favoriteIdKey").toString(), params = requestParams)
                val data = result2?.data
                data?.let {
                    it.lists.forEach { item ->
                        result.add(
                            ContentCardItem(item, spanCount,itemSpacing, "collection_content") { i, l ->
                                GrowingIoHelper.trackPage("show_content_v1", this@FavoriteDetailContentSelfFragment, l?.track_info, mapOf("content_show_type" to "0"))
                            }.apply {
                                extraBinder = cardBinder
                                maxAspect = maxRatio
                                minAspect = minRatio
                            }
                        )
                    }
                    // Overwritten on every load that returns data; a null response leaves the
                    // previous values in place.
                    nextOffset = it.next_offset
                    lastScore = it.last_score
                    hasNext = it.has_next
                }

                // 新手引导
                if (loadType == PagedListSource.LoadType.FRESH) {
                    // Runs only on fresh loads so paging in more items does not show the guide
                    // again.
                    showNoviceGuide(result)
                }

                result
            }
            config = EmptyInfo(
                R.mipmap.master_status_empty_icon,
                "暂时没有收藏内容\n赶快添加吧",
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_80)
            )
        }
    }

    private fun setupItemClicks() {
        getAdapter().register(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder): View {
                return viewHolder.itemView
            }
            override fun onClick(
                view: View,
                viewHolder: ContentCardItem.FeedHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                val listData = arguments?.getString("favoriteIdKey").toString()
                val bundle = Bundle()
                // Subtracts the SpaceItem header so the index points into lists; for example, the
                // first card sits at adapter position 1 and is sent as 0.
                bundle.putInt("position", position - 1)
                bundle.putString("src", "collection_content")
                bundle.putBoolean("has_next", hasNext)
                bundle.putLong("last_score", lastScore)
                bundle.putLong("next_offset", nextOffset)
                bundle.putString("from_page_name", GrowingIoHelper.getPageName(this@FavoriteDetailContentSelfFragment))
                // Collects every card currently in the adapter in display order, so the detail
                // screen receives all pages loaded so far.
                val lists = getAdapter().models.filterIsInstance<ContentCardItem>().map { it.item!! }
                PictureDetailActivity.launch(bundle, lists, FavoriteListRepository(listData, requestParams))
                GrowingIoHelper.trackPage(
                    "click_content_v1",
                    this@FavoriteDetailContentSelfFragment,
                    (rawModel as ContentCardItem).item!!.track_info
                )
            }
        })
    }

    /**
     * Rebuilds the grid for a new column count: strips all decorations, pushes the current sizing
     * fields into every card, installs a new StaggeredGridLayoutManager and rebinds everything.
     */
    private fun updateItemDecoration(decoration: RecyclerView.ItemDecoration) {
        val decorationCount = getRecyclerView().itemDecorationCount
        // Removes from the last index down so the remaining indices stay valid while removing.
        for (index in decorationCount - 1 downTo 0) {
            getRecyclerView().removeItemDecorationAt(index)
        }
        getAdapter().models.filterIsInstance<ContentCardItem>().forEach {
            it.spacing = itemSpacing
            it.columns = spanCount
            it.maxAspect = maxRatio
            it.minAspect = minRatio
        }
        val layoutManager = StaggeredGridLayoutManager(spanCount,
            RecyclerView.VERTICAL)
        getRecyclerView().setPadding(0, 0, 0, 0)
        getRecyclerView().addItemDecoration(decoration)
        getRecyclerView().layoutManager = layoutManager
        getAdapter().notifyDataSetChanged()
    }

    /**
     * Equal max and min ratios pin every card to one aspect ratio in this mode.
     */
    private fun applyFourColumns() {
        spanCount = 4
        maxRatio = 0.79545456f
        minRatio = 0.79545456f
        itemSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.dp_25)
        updateItemDecoration(GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dp_6), spanCount))
    }

    private fun applyOneColumn() {
        spanCount = 1
        maxRatio = Float.MAX_VALUE
        minRatio = 0.75f
        itemSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.dp_32)
        updateItemDecoration(GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dp_16), spanCount))
    }

    private fun applyTwoColumns() {
        spanCount = 2
        maxRatio = 1.3333334f
        minRatio = 0.75f
        itemSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.dp_15)
        updateItemDecoration(GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dp_5), spanCount))
    }

    override fun loadData() {
        super.loadData()
        // Resets the shared filter type before this list starts loading.
        ContentFilterItemController.filterType = 0
        setupItemClicks()
        // Registration happens inside the view model's scope and not directly in loadData.
        viewModel.viewModelScope.launch {
            safeRegisteServer(IFavoriteChange::class.java,this@FavoriteDetailContentSelfFragment)
        }

        viewModel5?.viewMode?.observe(this) { mode ->
            spanCount = mode
            // Mode 1 and 2 map to their own layouts; any other value, such as 3 or 4, falls back
            // to four columns, and each apply call sets spanCount again.
            when (spanCount) {
                1 -> applyOneColumn()
                2 -> applyTwoColumns()
                else -> applyFourColumns()
            }
        }
        viewModel5?.filterState?.observe(this) {
            // Refreshes only when the value differs from the one last sent, so a value matching
            // the current request does not trigger a second load.
            if (requestParams["is_upload"] != it.toString()){
                requestParams["is_upload"] = it.toString()
                refresh()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 自定义 GridSpacingDecoration 的实现
     */
    class GridSpacingDecoration(
        spacing: Int,
        private val spanCountLimit: Int
    ) : StaggeredSpacingDecoration(spacing, spanCountLimit) {

        override fun applyOffsets(position: Int, spanIndex: Int, outRect: Rect?) {
            // Removes top spacing for positions 0 through spanCountLimit; with two columns that
            // covers the header at 0 and the first card row at 1 and 2.
            if (position <= spanCountLimit) {
                outRect?.top = 0
            }

            // Position 0 is the full-width SpaceItem header, so it gets no side spacing.
            if (position == 0) {
                outRect?.left = 0
                outRect?.right = 0
            }

        }
    }

    /**
     * 收藏夹内容加载器
     */
    class FavoriteListRepository(private val cid:String,private val paramsMap:HashMap<String,String>) : ContentListLoader {
        /**
         * Uses the same folder id and shared query map as the fragment; it returns an empty list
         * when no state is given or the response has no data.
         */
        override suspend fun load(state: ListState?): List<Lists> {
            val api = state?.createService(CollectionApi::class.java) ?: return arrayListOf()
            val result2 = api.getCollectionContents(cid, params = paramsMap)
            val data = result2?.data
            return if (data == null) {
                arrayListOf()
            } else {
                data.lists.toList()
            }
        }
    }

    /**
     * Waits 100 ms in the view model's scope before asking the guide dialog to show, keyed by
     * novice_guide_collect; open so subclasses can replace it.
     */
    open fun showNoviceGuide(models: List<BaseItem<*>>) {
        viewModel.viewModelScope.launch {
            delay(100)
            MeteorCollectNoviceGuideDialogFragment.showGuide(activity, "novice_guide_collect")
        }
    }


    /**
     * 推送监听数据变化
     * @param favoriteId 收藏夹id
     * @param type 变化类型
     */
    override suspend fun changed(favoriteId: String, type: Type) {
        // Delete events are ignored; any other type refreshes only when the id matches this
        // fragment's folder.
        if (type == Type.DELETE) return
        if (favoriteId==arguments?.getString("favoriteIdKey").toString()){
            refresh()
        }
    }

    override suspend fun cooperatorChanged(
        content_id: String,
        userId: String,
        cid: String,
        type: Type
    ) {

    }

    class WatchStatsBinder : ItemBinder<ContentCardItem.FeedHolder, Lists?> {
        override fun bind(holder: ContentCardItem.FeedHolder, item: Lists?) {
            // A null item shows the text null here, and the following line then throws on item!!.
            holder.binding.watchNumTv.text = item?.view_num.toString()
            holder.binding.watchNumTv.visibility = if (item!!.is_self) View.VISIBLE else View.GONE
            holder.binding.watchIv.visibility = if (item.is_self) View.VISIBLE else View.GONE
            holder.binding.watchNumTv.visibility = if (item.is_copy) View.GONE else View.VISIBLE
            holder.binding.watchIv.visibility = if (item.is_copy) View.GONE else View.VISIBLE
            // The collection icon is shown only for entries marked is_top.
            holder.binding.collectionImageview.visibility=if (item.is_top) View.VISIBLE else View.GONE
        }
    }

    /**
     * Subclasses override this to bind different extra views onto each card.
     */
    open fun createCardBinder(): ItemBinder<ContentCardItem.FeedHolder, Lists?> {
        return WatchStatsBinder()
    }
}
