/*
 * Shows a full-screen, one-item-per-page vertical feed of home content, with collect, uncollect,
 * report, block and download actions on each item. getDataStore wires the list: it supplies the
 * paging source, the snapping layout manager and the visibility tracking, and SimpleRepository
 * turns each fetched Lists entry into a presenter. Taps on an item's collection view go through
 * performCollection, which runs performCollect or cancelCollect in the view model's scope. Both
 * record the result in the application's removedContentMap. A side drawer holds the favorite
 * detail screen for the current item; FavoriteDrawerListener keeps drawerClosed and collecting in
 * step with it and updates the item's exposure state.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import app.util.NetworkUtils
import app.util.StatusBarUtils
import app.toast.ToastUtils
import app.util.ResourceUtils as UIUtils
import com.galravan.mmutil.AppConfig
import com.example.collection.CollectionApi
import com.example.collection.view.fragment.dialog.MeteorSelectFDialogFragment
import app.account.binding.requireLogin
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import app.image2.ImageLoader
import app.image2.NotInterestHelper
import app.image2.ReportHelper
import app.analytics.GrowingIoHelper
import app.network.Http
import com.zenmerex.handsome.HandSomeApplication
import app.databinding.TabUserTracker
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.dialog.MeteorNoviceGuideDialogFragment
import com.zenmerex.handsome.view.fragment.favoritedetail.RootFavoriteDetailFragment
import app.chat.switchmap.ExposureTracker
import app.chat.switchmap.FullContentController
import app.chat.switchmap.VisibilityTracker
import app.chat.switchmap.content.ContentTableFactory
import com.zenmerex.handsome.view.widget.FullSlideDrawerLayout
import app.content.label.MainActivityViewModel
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.navigation.logObject
import com.zenmerex.router.content.Collect
import com.zenmerex.router.content.Lists
import com.zenmerex.share.helper.DownloadHelper
import app.recycler.BaseItem
import app.recycler.ItemAdapter as SimpleCementAdapter
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder as ItemBinder
import app.ui.popup.impl.OptionPopup
import app.navigation.viewModelScope
import com.zenmerex.handsome.R
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import unnamed.setRoundedCorners

class ContentFullFragment : BaseTabOptionListFragment() {

    private var noviceGuideJob: Job? = null

    /**
     * Adds nothing to the base behaviour; it only forwards to the superclass.
     */
    override fun pauseTab() {
        super.pauseTab()
    }

    /**
     * On each tab resume, runs the novice guide check and the once-only offline toast, then turns
     * off dark status-bar mode for the hosting activity.
     */
    override fun resumeTab() {
        super.resumeTab()
        showNoviceGuideDialog()
        showNotWifiToast()
        StatusBarUtils.setDarkModeForContext(activity, false)
    }

    /**
     * Builds the list configuration. refreshEnabled is read at the moment this runs, so later
     * changes to it do not reach a ListState that has already been built.
     */
    override fun getDataStore(): ListState {
        return ListState().apply {
            // Goes through the replaceable repositoryFactory rather than building SimpleRepository
            // directly; the default factory yields SimpleRepository.
            pagingSource = repositoryFactory(this@ContentFullFragment)
            columnCount = 1
            enabled = refreshEnabled
            // Runs with the list's RecyclerView. It installs the focus-locked layout manager,
            // caches the adapter and attaches the PagerSnapHelper so that each fling settles on
            // exactly one page. It also recycles children on detach and registers the view with
            // VisibilityTracker for exposure events.
            scrollCallback = { ourRecyclerView ->
                ourRecyclerView.layoutManager =
                    CustomFocusLinearLayoutManager(activity).apply {
                        //预渲染设置
                        isItemPrefetchEnabled = true
                        //最大预览数量
                        initialPrefetchItemCount = 4
                    }

                this@ContentFullFragment.setAdapter(ourRecyclerView.adapter as SimpleCementAdapter)
                snapHelper.attachToRecyclerView(ourRecyclerView)
                (getRecyclerView().layoutManager as LinearLayoutManager).recycleChildrenOnDetach = true
                VisibilityTracker.attach(ourRecyclerView, this@ContentFullFragment)
            }
            // Empty-state icon and text shown when the source returns no items.
            config = EmptyInfo(R.mipmap.meteor_err_icon, UIUtils.getString(R.string.meteor_empty_home_page))
        }
    }

    /**
     * Paging source backed by the home videos endpoint. The config parameter is stored but this
     * class reaches the fragment through its outer reference instead.
     */
    inner class SimpleRepository(private val config: ContentFullFragment) :
        PagedListSource {

        /**
         * Returns one presenter per entry in the response's lists. A null data or null lists field
         * gives an empty list rather than an error.
         */
        override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<*>> {
            // On a fresh load, the whole shared OkHttp cache is emptied so that the refresh hits
            // the network instead of returning a cached page.
            if (loadType == PagedListSource.LoadType.FRESH) {
                Http.okHttpClient.cache()?.evictAll()
            }
            Http.createService(HomeApi::class.java).homeVideos().let {
                val contents = mutableListOf<BaseItem<*>>()
                val content = it.data
                content?.lists?.forEach { items ->

                    ImageLoader.with(this@ContentFullFragment.activity!!).load(items.first_frame_url).preload()
                    contents.add(this@ContentFullFragment.createFavoriteModel(items))
                }
                return contents.toList()
            }
        }
    }

    /**
     * Vertical-only layout manager used by the feed.
     */
    inner class CustomFocusLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
        override fun canScrollHorizontally() = false

        /**
         * Returning the focused view stops the default focus search, so key or focus navigation
         * keeps focus where it is instead of moving it to another item and scrolling the feed.
         */
        override fun onInterceptFocusSearch(focused: View, direction: Int): View? = focused
    }

    /**
     * Each emission from the report option sends a report for the item's content id, but only
     * after the login gate lets the action run.
     */
    class ReportClickObserver(private val option: OptionPopup.MeteorOptionInfo, private val item: FullContentController) : Observer<OptionPopup.MeteorOptionInfo> {
        override fun onChanged(t: OptionPopup.MeteorOptionInfo) {
            option.requireLogin {
                ReportHelper.reportContent(item.content!!.id)
            }
        }

    }

    /**
     * Each emission sends a block request for the item's content id in the fragment's view model
     * scope; the response is not inspected.
     */
    inner class ShieldBlockObserver(private val fragment: ContentFullFragment, private val item: FullContentController) : Observer<OptionPopup.MeteorOptionInfo> {
        override fun onChanged(t: OptionPopup.MeteorOptionInfo) {
            fragment.viewModel.viewModelScope.launch {
                Http.createService(ContentApi::class.java).contentBlock(item.content.id)
            }
        }

    }

    /**
     * Collect flow. The user first picks a favorite in a dialog, then the content is added to it,
     * or moved to it if it is already collected. On success the local model is updated, a short
     * popup is shown and the change is published and tracked. The flow returns early, with nothing
     * changed, when no favorite id comes back or when the server returns a non-zero ec.
     */
    suspend fun performCollect(fragment: ContentFullFragment, controller: FullContentController) {
        val contentId = controller.content?.id
        val token = controller.content?.trace_info ?: ""
        val analyticsParams = mapOf(
            "collect_action_type" to "0",
            "collect_is_success" to "1"
        )
        // Suspends until the selection dialog reports back through SelectFavoriteCallback.
        val (favoriteId, title) = fragment.askSelectFavorite(contentId)
        if (favoriteId.isNullOrEmpty())
            return
        val service = Http.createService(CollectionApi::class.java)
        val json = if (!controller.content.collected) {
            service.addContent(favoriteId, contentId ?: "", token)
        } else {
            // Move takes the ids as one bracketed string; for example, contentId "42" becomes
            // "[42]".
            service.moveContent(favoriteId, listOf(contentId).joinToString(",", "[", "]"), token)
        }
        if (json.ec != 0)
            return
        val favoriteIdStr = favoriteId
        val favoriteTitleStr = title
        if (favoriteIdStr.isNullOrEmpty())
            return
        controller.content.collected = true
        if (controller.content.collection == null)
            controller.content.collection = Collect(
                favoriteIdStr,
                favoriteTitleStr
            )
        else {
            // "-1" is the id cancelCollect writes after an uncollect. The first time a real
            // collection is replaced, its id and title are saved as originId and originTitle.
            // Later moves keep those first values because originId is no longer empty.
            if (controller.content.collection?.id != "-1" && controller.content.collection?.originId.isNullOrEmpty()) {
                controller.content.collection?.originId = controller.content.collection?.id
                controller.content.collection?.originTitle = controller.content.collection?.title
            }
            controller.content.collection?.id = favoriteIdStr
            controller.content.collection?.title = favoriteTitleStr
        }
        // Keeps at most nine characters. A two-character title gives exactly nine characters and
        // is shown whole. A four-character title gives eleven, so the first nine are kept and
        // "..." is added.
        val str = ("已收藏至$favoriteTitleStr" + "收藏夹").let {
            if (it.length > 9) it.substring(0, 9) + "..." else it
        }

        val root =
            LayoutInflater.from(fragment.context).inflate(R.layout.layout_collect_success_popup, FrameLayout(fragment.context), false)
        val popupWindow =
            PopupWindow(
                root,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                fragment.resources.getDimensionPixelOffset(R.dimen.dp_50)
            )
        val gl = root.findViewById<View>(R.id.ll_root)
        gl.setRoundedCorners(fragment.resources.getDimension(R.dimen.dp_25))
        val tv = root.findViewById<TextView>(R.id.tips_content_tv)
        tv.text = str
        val tv_go_check = root.findViewById<View>(R.id.tv_go_check)
        tv_go_check.setRoundedCorners(fragment.resources.getDimension(R.dimen.dp_12))
        tv_go_check.isClickable = true
        // The button inside the popup runs the whole collect flow again for the same item, which
        // reopens the favorite picker.
        tv_go_check.setOnClickListener {
            fragment.viewModel.viewModelScope.launch {
                fragment.performCollect(fragment, controller)
            }
        }
        // Dismisses the popup two seconds later, on the main thread.
        fragment.viewModel.viewModelScope.launch(Dispatchers.Main) {
            delay(2000)
            popupWindow.dismiss()
        }

        // The popup is shown only while the activity is not finishing, 70dp above the bottom of
        // the window.
        fragment.activity?.let {
            if (!it.isFinishing)
                popupWindow.showAtLocation(view,
                    Gravity.BOTTOM,
                    0,
                    fragment.resources.getDimensionPixelOffset(R.dimen.dp_70))
        }

        // Marks the content as collected in the shared map, then re-assigns the same map so that
        // observers are notified of the in-place change.
        HandSomeApplication.instance.removedContentMap.value?.put(controller.content!!.id, true)
        HandSomeApplication.instance.removedContentMap.value = HandSomeApplication.instance.removedContentMap.value
        GrowingIoHelper.trackPage("collect_content_v1", this, controller.content!!.track_info, analyticsParams)
    }

    /**
     * Bridges the dialog's callback to a suspended caller. It resumes with the id and title and
     * ignores the isAdd flag.
     */
    class SelectFavoriteCallback(private val cont: CancellableContinuation<Pair<String?/* id */, String? /* title */>>) :
        (String?, String?, Boolean?) -> Unit {
        override fun invoke(id: String?, title: String?, isAdd: Boolean?) {
            cont.resume(Pair(id, title))
        }
    }

    /**
     * Opens the favorite selection dialog and suspends until its callback delivers the chosen id
     * and title.
     */
    suspend fun askSelectFavorite(contentId: String?/* 收藏的内容的id */): Pair<String?/* id */, String? /* title */> {
        return suspendCancellableCoroutine { cont ->
            MeteorSelectFDialogFragment.showInFragment(
                this@ContentFullFragment,
                contentId,
                true,
                SelectFavoriteCallback(cont)
            )
        }
    }

    /**
     * With pages snapped one per screen, the last visible position is taken as the current page.
     * The result is null when nothing is laid out (-1), when the position is past the adapter's
     * items, or when that item is not a FullContentController.
     */
    private val currentContent: FullContentController?
        get() {
            val layoutManager = getRecyclerView().layoutManager as LinearLayoutManager
            val topPosition = layoutManager.findLastVisibleItemPosition()
            return if (getAdapter().items.size > topPosition && topPosition >= 0 && getAdapter().items[topPosition] is FullContentController) {
                getAdapter().items[topPosition] as FullContentController
            } else {
                null
            }
        }

    fun getCurrentLists(): Lists? {
        return currentContent?.content
    }

    /**
     * Each Lists entry becomes the presenter built by ContentTableFactory, which is given this
     * fragment.
     */
    private fun createFavoriteModel(lists: Lists): BaseItem<*> {
        return ContentTableFactory(lists, this).createPresenter()
    }

    var refreshEnabled = true

    /**
     * Read by isPreloadEnabled and resetTouchEvent; written only by FavoriteDrawerListener.
     */
    var drawerClosed = true

    /**
     * A single instance, attached to the list in the scrollCallback of getDataStore.
     */
    private val snapHelper = PagerSnapHelper()

    // set while the favorite drawer is open
    var collecting = false

    /**
     * Assigned in loadData. cancelCollect touches it, so an uncollect before loadData would throw
     * because this lateinit is not yet initialized.
     */
    private lateinit var selectFragment: FactoriesSelectFragment

    var position = 0

    var isFromDetail = false


    fun onItemSelected(item: BaseItem<*>?) {

    }

    var repositoryFactory: (ContentFullFragment) -> PagedListSource = { config -> SimpleRepository(config) }

    /**
     * loadData adds this listener to the drawer, so assigning a different listener after loadData
     * does not replace the one already attached.
     */
    var drawerListener: DrawerLayout.DrawerListener = FavoriteDrawerListener()

    fun notifyStateChanged(state: Boolean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_root
    }

    /**
     * If the drawer is open, this closes it as a side effect and reports preload as enabled;
     * otherwise it defers to the base class.
     */
    override fun isPreloadEnabled(): Boolean {
        if (!drawerClosed) {
            requireView().findViewById<FullSlideDrawerLayout>(R.id.root_silde_container).closeDrawers()
            return true
        }
        return super.isPreloadEnabled()
    }

    override fun loadData() {
        super.loadData()

        // The analytics page name depends on which activity hosts this fragment.
        if (activity is MainActivity) {
            GrowingIoHelper.setPageName2(this, "home_videos")
        } else {
            GrowingIoHelper.setPageName2(this, "content_info")
        }
        getItemComposer().swipeRefreshLayout.isEnabled = true


        // Hides the top shadow while the activity-scoped view model reports loading, and shows it
        // otherwise.
        ViewModelProvider(activity!!).get(MainActivityViewModel::class.java).run {
            this.loading.observe(this@ContentFullFragment, Observer {
                requireView().findViewById<View>(R.id.top_shadow_iv).visibility = if (it) View.GONE else View.VISIBLE
            })
        }

        selectFragment = FactoriesSelectFragment()

        // Tap handling on each item's collection view. When the content is collected and is the
        // user's own, a delete confirmation is shown instead of toggling. All other taps toggle
        // the collect state through performCollection.
        getAdapter().register(object : CementBinder<FullContentController.ContentHolder>(FullContentController.ContentHolder::class.java) {
            override fun onBind(viewHolder: FullContentController.ContentHolder): View? {
                return viewHolder.itemView.findViewById(R.id.container_collection)
            }

            override fun onClick(view: View, viewHolder: FullContentController.ContentHolder, position: Int, rawModel: BaseItem<*>) {
                this@ContentFullFragment.onItemSelected(rawModel)
                requireLogin {
                    if (rawModel is FullContentController) {
                        if(rawModel.content.collected && rawModel.content.is_self ) {
                            // Lets PictureDetailActivity know which item the delete dialog refers
                            // to.
                            if(activity is PictureDetailActivity)
                                (activity as PictureDetailActivity).currentItem = rawModel
                            MeteorDeleteDialogFragment.showFromActivity(activity!!, "MeteorDeleteDialogFragment",
                                "是否删除此内容", "取消", "确定")

                        } else {
                            performCollection(rawModel)
                        }
                    }
                }

            }
        })
        getRecyclerView().requestDisallowInterceptTouchEvent(true)
        // Unlocks the drawer so that it can be opened by swiping.
        requireView().findViewById<FullSlideDrawerLayout>(R.id.root_silde_container)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        requireView().findViewById<DrawerLayout>(R.id.root_silde_container)?.addDrawerListener(drawerListener)

        // Long-press anywhere on an item opens its option menu.
        getAdapter().register(ItemMenuModel(FullContentController.ContentHolder::class.java))

        // Whenever the tracker's tab callback fires, the list is reloaded and the record of
        // collected and removed content is cleared.
        TabUserTracker().bindTabListener(this@ContentFullFragment) {
            refresh()
            HandSomeApplication.instance.removedContentMap.value?.clear()
        }

    }

    /**
     * Long-press binder that builds a fresh option list on each long press. Every option's
     * callback is observed with this fragment as the lifecycle owner.
     */
    inner class ItemMenuModel(holderClass: Class<FullContentController.ContentHolder>) : ItemBinder<FullContentController.ContentHolder>(holderClass) {
        override fun onBind(viewHolder: FullContentController.ContentHolder): View? {
            return viewHolder.itemView
        }

        override fun onLongClick(view: View, viewHolder: FullContentController.ContentHolder, position: Int, rawModel: BaseItem<*>): Boolean {
            val item = rawModel as FullContentController
            val list = mutableListOf<OptionPopup.MeteorOptionInfo>()
            list.add(OptionPopup.MeteorOptionInfo(R.drawable.icon_download, "下载").apply {
                this.callBack.observe(this@ContentFullFragment, Observer { _ ->
                    DownloadHelper.downLoadContentMultiMedia(item.content.id)
                })
            })


            val option = OptionPopup.MeteorOptionInfo(R.mipmap.meteor_report_icon, "举报")
            list.add(option.apply {
                this.callBack.observe(this@ContentFullFragment, ReportClickObserver(option, item))
            })

            val notInterestOption = OptionPopup.MeteorOptionInfo(R.mipmap.meteor_not_interest_icon, "不感兴趣")
            notInterestOption.callBack.observe(this@ContentFullFragment, Observer {
                NotInterestHelper.reportNotInterest(item.content!!.id, "content", item.content?.trace_info)
            })
            list.add(notInterestOption)

            // For content_type 2, index 0 is removed. That index is always the download option,
            // because download is added first and block is appended only afterwards.
            if (item.content?.content_type == 2) {
                list.removeAt(0)
            }
            if (item.content.show_block) {
                val blockOption = OptionPopup.MeteorOptionInfo(R.mipmap.icon_shield, "屏蔽该标签内容")
                blockOption.callBack.observe(this@ContentFullFragment, ShieldBlockObserver(this@ContentFullFragment, item))
                list.add(blockOption)
            }
            OptionPopup.showList(viewHolder.itemView, OptionPopup.Companion.PopupLocation.WINDOW_CENTER, list)
            return true
        }
    }

    /**
     * Toggles the collection: collected content is uncollected, and anything else goes through the
     * picker. Non-FullContentController items are ignored.
     */
    fun performCollection(rawModel: BaseItem<*>) {
        if (rawModel !is FullContentController)
            return
        val controller = rawModel
        viewModel.viewModelScope.launch {
            if (controller.content.collected) {
                cancelCollect(controller)
            } else {
                performCollect(this@ContentFullFragment, controller)
            }
        }
    }

    /**
     * Uncollect flow. It deletes the content from its favorite and on success resets the local
     * state. In every case it tracks the event, with the success flag set from the server's ec.
     */
    suspend fun cancelCollect(item: FullContentController) {
        val analyticsParams = mapOf(
            "collect_action_type" to "1",
            "collect_is_success" to "1"
        )
        val ec = Http.createService(CollectionApi::class.java).deleteContent(contentId = item.content?.id).let {
            if (it.ec == 0) {
                item.content.collected = false
                // "-1" marks the content as uncollected; performCollect checks for this marker
                // before saving originId.
                item.content.collection?.id = "-1"
                selectFragment.setSelectedId("-1")
                // The user's own content that is not a copy is taken out of the feed once it is
                // uncollected.
                if (item.content.is_self && !item.content.is_copy) {
                    getAdapter().removeItem(item)
                }
                HandSomeApplication.instance.removedContentMap.value?.put(item.content!!.id, false)
                HandSomeApplication.instance.removedContentMap.value = HandSomeApplication.instance.removedContentMap.value
            }
            it.ec
        }
        // Adding the pair replaces the map's collect_is_success entry. For example, ec 5 sends
        // "0", while ec 0 keeps "1".
        GrowingIoHelper.trackPage("collect_content_v1", this, item.content!!.track_info,
            analyticsParams + ("collect_is_success" to if (ec == 0) "1" else "0"))
    }

    /**
     * Keeps the drawer's favorite detail screen and the fragment's state in step with the drawer's
     * open and close events.
     */
    inner class FavoriteDrawerListener : DrawerLayout.DrawerListener {
        var favoriteDetailFragment: RootFavoriteDetailFragment? = null

        /**
         * Builds and swaps in a new detail fragment only when none exists or when its
         * favoriteIdKey differs from the current item's collection id. Because onDrawerSlide calls
         * this on every slide step, the check keeps the same favorite from being replaced over and
         * over. Nothing happens when there is no current item.
         */
        fun showFavoriteDetailFragment() {
            val lists = getCurrentLists() ?: return
            if (favoriteDetailFragment == null || favoriteDetailFragment!!.arguments
                    ?.get("favoriteIdKey") != lists.collection?.id) {
                favoriteDetailFragment = RootFavoriteDetailFragment()
                favoriteDetailFragment!!.arguments = Bundle().also { b ->
                    b.putBoolean("is_creator", lists.is_self)
                    b.putString("favoriteIdKey", lists.collection?.id)
                }
                childFragmentManager.beginTransaction().replace(R.id.favorite_container, favoriteDetailFragment!!).commitAllowingStateLoss()
            }
        }

        /**
         * Clears the drawer flags and reports the current item as visible again.
         */
        override fun onDrawerClosed(drawerView: View) {
            drawerClosed = true
            collecting = false
            currentContent?.setState(ExposureTracker.ExposureState.APPEAR)
            currentContent?.setState(ExposureTracker.ExposureState.APPEARTOTAL)

        }

        /**
         * Runs on every slide, but only acts while drawerClosed is still true, that is, as the
         * drawer starts to open. The ACTION_CANCEL ends any gesture the list had in progress, so
         * it does not scroll or register a press under the drawer.
         */
        private fun resetTouchEvent() {
            // 手动重置下有可能存在的 MotionEvent
            val uptimeMillis = SystemClock.uptimeMillis()
            if (drawerClosed) {
                val cancelEvent =
                    MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                cancelEvent.action = MotionEvent.ACTION_CANCEL
                getRecyclerView().dispatchTouchEvent(cancelEvent)
            }
        }

        /**
         * Sets the drawer flags and reports the current item as hidden. This is skipped when no
         * valid position is visible.
         */
        override fun onDrawerOpened(drawerView: View) {
            drawerClosed = false
            collecting = true
            val findLastVisibleItemPosition: Int = (getRecyclerView().layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (!(findLastVisibleItemPosition == -1 || getAdapter().items.size <= findLastVisibleItemPosition)) {
                currentContent?.setState(ExposureTracker.ExposureState.DISAPPEAR)
                currentContent?.setState(ExposureTracker.ExposureState.DISAPPEARTOTAL)
            }

        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            getRecyclerView().requestDisallowInterceptTouchEvent(true)
            resetTouchEvent()
            showFavoriteDetailFragment()
        }

        override fun onDrawerStateChanged(newState: Int) {
        }
    }

    fun showNoviceGuideDialog() {
        MeteorNoviceGuideDialogFragment.showGuideIfNeeded(activity)
    }

    /**
     * Shows the no-network toast at most once, because the flag is cleared after showing; it does
     * not show while connected.
     */
    fun showNotWifiToast() {
        if (!NetworkUtils.isConnected() && AppConfig.isShowNotWifi) {
            ToastUtils.showToastNoGravity(UIUtils.getString(R.string.meteor_net_no_wifi))
            AppConfig.isShowNotWifi = false
        }
    }

    /**
     * Shows the guide only when the activity's tab position is known and is 0, and this fragment
     * is added and visible.
     */
    private fun showNoviceGuideIfVisible() {
        val model = activity?.let { ViewModelProvider(it).get(MainActivityViewModel::class.java) }
        val tabPositionVisible = model?.tabPosition?.value
        if (tabPositionVisible != null) {
            if (this.isAdded && this.isVisible && tabPositionVisible == 0) {
                MeteorNoviceGuideDialogFragment.showGuideIfNeeded(activity)
            }
        }
    }

    /**
     * Does nothing while the favorite drawer is open or when show is false. A null show is treated
     * like true.
     */
    fun handleContentIdNoviceGuideDialog(show: Boolean?) {
        logObject("handleContentIdNoviceGuideDialog----$collecting")
        if (collecting) {
            return
        }
        if (show != null && !show) {
            return
        }
        if (noviceGuideJob != null && noviceGuideJob!!.isCancelled) {
            noviceGuideJob!!.cancel()
        }
        noviceGuideJob = viewModel.viewModelScope.launch {
            showNoviceGuideIfVisible()
        }
    }
}
