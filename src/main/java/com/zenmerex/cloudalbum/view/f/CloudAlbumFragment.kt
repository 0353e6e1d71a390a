/*
 * Runs a cloud album picker screen that shows a preview of the current item above a paged set of
 * media tabs. onAttach reads the album config from the arguments, and loadData then builds the
 * bottom tab strip, click handlers and observers from it. Items posted to the ICloudAlbum
 * service's preview live data pass through display, which shows the cover image and, for videos,
 * goes on to handleTXPlayer. That path plays the video after a delay and reveals the player on its
 * first frame. The chosen media end in selectedMedia and go back to the host activity as its
 * result.
 */
package com.zenmerex.cloudalbum.view.f

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.VideoView

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galravan.mmutil.view.BugFixViewPager
import com.luck.picture.lib.txpalyer.ITXVideoImp
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.cloudalbum.R
import com.zenmerex.cloudalbum.model.CloudAlbumApi
import com.zenmerex.cloudalbum.view.a.CloudAlbumActivity
import com.zenmerex.router.album.ICloudAlbum
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.ui.AppBarLayout2

import app.util.ResourceUtils
import app.toast.ToastUtils
import app.navigation.viewModelScope
import app.dynamic.util.CollectionListPopWindow
import cloud.tellerel.adapter.BottomTabItem
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import app.recycler.ItemAdapter
import app.recycler.BaseItem
import app.recycler.binder.CementBinder

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import java.util.ArrayList

class CloudAlbumFragment : BaseScrollTabGroupFragment() {
    private var bottomNavigation: RecyclerView? = null

    private var leftView: TextView? = null
    private var rightView: TextView? = null
    var titleView: TextView? = null
    var coverImage: ImageView? = null
    var arrowImage: ImageView? = null
    var videoView: VideoView? = null
    private var titleClickArea: View? = null
    var topNavigation: View? = null
    private var toolbarLayout: View? = null
    var appBarLayout: AppBarLayout2? = null
    var playerContainer: FrameLayout? = null

    /**
     * Stays null when the arguments hold no config; setupTabs then returns early and
     * createTabItems yields an empty list.
     */
    private var albumConfig: CloudAlbumApi.AlbumConfig? = null
    /**
     * Seeded from the config's preselected entries and returned as the activity result by
     * confirmSelection.
     */
    val selectedMedia = ObservableArrayList<LocalMedia>()
    var popupWindow: PopupWindow? = null
    /**
     * The same field is passed to every BottomTabItem and updated on each tab click.
     */
    private val currentTabTitle = ObservableField<String>()
    /**
     * The item now previewed, set by display and read by onResume, onPause and confirmSelection.
     */
    val currentLists = ObservableField<Lists>()
    val videoPlayer = ITXVideoImp()
    /**
     * The delayed-play coroutine from handleTXPlayer; onResume relaunches playback only if this
     * job ended cancelled.
     */
    private var loadJob: Job? = null

    init {
        // 创建一个未被保存的 SharedFlow
        MutableSharedFlow<Any>()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_album_cloud
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadAlbumConfig()
    }

    /**
     * Posts a new FavoriteInfo to the service's shared live data before resetting the player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadServer(ICloudAlbum::class.java).fetchCloudAlbumSelectFavorite()
        .postValue(ICloudAlbum.FavoriteInfo(null, true, null))
        videoPlayer.reset()
    }

    override fun initView(view: View) {
        bottomNavigation = view?.findViewById(R.id.rv_bottom_navigation)
        topNavigation = view?.findViewById(R.id.ic_top_navigation)
        leftView = view?.findViewById(R.id.picture_left)
        rightView = view?.findViewById(R.id.picture_right)
        titleView = view?.findViewById(R.id.picture_title)
        coverImage = view?.findViewById(R.id.iv_cover)
        videoView = view?.findViewById(R.id.vv_video)
        arrowImage = view?.findViewById(R.id.ivArrow)
        titleClickArea = view?.findViewById(R.id.titleClickArea)

        arrowImage?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.picture_arrow_down))

        toolbarLayout = view?.findViewById(R.id.toolbar_layout)
        appBarLayout = view?.findViewById(R.id.user_appbar_layout)
        playerContainer = view?.findViewById(R.id.fl_player)
        // The player is attached once per view; display and the first-frame callback only toggle
        // this container's visibility.
        playerContainer?.let { videoPlayer.attach(it) }
    }

    /**
     * All these steps read albumConfig, which onAttach has already loaded.
     */
    override fun loadData() {
        super.loadData()
        setupRightButton()
        disableViewPagerScroll()
        setupTabs()
        setupClickListeners()
        observeViewModels()
    }

    override fun onResume() {
        super.onResume()
        currentLists.get()?.let {
            // onPause cancels a job still waiting in its delay, so a video paused within that
            // second is restarted here; a job that already completed is never marked cancelled, so
            // it is not relaunched.
            if (it.content_type == 2 && loadJob?.isCancelled == true) {
                viewModel.viewModelScope.launch { handleTXPlayer(it) }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        cancelJobPre()
        currentLists?.get()?.let {
            if (it.content_type == 2) {
                // The player is only paused, so its view survives for the next play.
                videoPlayer.pause()
            }
        }
    }

    /**
     * 加载专辑配置
     */
    private fun loadAlbumConfig() {
        albumConfig = arguments?.getParcelable(CloudAlbumActivity.getConfigKey())
        albumConfig?.selectedLists?.let {
            // An empty preselection leaves selectedMedia untouched.
            if (it.isNotEmpty()) {
                selectedMedia.clear()
                selectedMedia.addAll(it)
            }
        }
    }

    /**
     * 设置Tab导航
     */
    private fun setupTabs() {
        val config = albumConfig ?: return
        val tabCount = config.list.size
        if (tabCount <= 0) return

        // Tabs split the screen width evenly, e.g. a 1080 px screen with 3 tabs gives 360f each.
        val tabWidth = ResourceUtils.getScreenWidth().toFloat() / tabCount
        bottomNavigation?.visibility = View.VISIBLE

        val adapter = ItemAdapter()
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        bottomNavigation?.layoutManager = layoutManager
        bottomNavigation?.adapter = adapter

        // The first tab starts as the current title.
        currentTabTitle.set(config.list[0].title)

        // Tab items are built from config.list in the same order as the pages in createTabItems,
        // so a tab's position is also its page index.
        config.list.mapTo(ArrayList<BottomTabItem>(config.list.size)) {
            BottomTabItem(it, tabWidth, currentTabTitle)
        }.toList().also {
            adapter.setItems(it)
        }

        bindTabClickListener(adapter)
    }

    /**
     * 绑定Tab点击监听器
     */
    private fun bindTabClickListener(adapter: ItemAdapter) {
        adapter.addEventHook(object : CementBinder<BottomTabItem.TabViewHolder>(BottomTabItem.TabViewHolder::class.java) {
            override fun onBind(viewHolder: BottomTabItem.TabViewHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                v: View,
                viewHolder: BottomTabItem.TabViewHolder,
                i: Int,
                item: BaseItem<*>
            ) {
                // Forwards the clicked adapter position and item to selectTab.
                selectTab(i, item)
            }
        })
    }

    /**
     * 选择Tab
     */
    private fun selectTab(position: Int, item: BaseItem<*>?) {
        // Items of any other type are ignored, so neither the pager nor the title changes.
        if (item is BottomTabItem) {
            viewPager?.currentItem = position
            currentTabTitle.set(item.mTab.title)
        }
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        leftView?.setOnClickListener {
            activity?.finish()
        }

        rightView?.setOnClickListener {
            confirmSelection()
        }

        // The popup opens below the top navigation with the arrow pointing up; its dismiss
        // callback turns the arrow down again. It is kept in popupWindow so the favorite observer
        // can close it.
        titleClickArea?.setOnClickListener {
            topNavigation?.let { view ->
                CollectionListPopWindow.show(view, CollectionListPopWindow.Companion.ShowLocation.BOTTOM, null) {
                    arrowImage?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.picture_arrow_down))
                }
                    .also {
                        popupWindow = it
                    }
                arrowImage?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.picture_arrow_up))
            }
        }
    }

    /**
     * 处理右按钮状态
     */
    private fun setupRightButton() {
        rightView?.text = albumConfig?.mRightTxt
        rightView?.visibility = View.VISIBLE
        rightView?.background = null
        rightView?.setTextColor(ResourceUtils.getColor(R.color.color_333333))
    }

    /**
     * 确认选择
     */
    private fun confirmSelection() {
        // With nothing selected, the previewed item is used instead; e.g. an empty selection while
        // a video is previewed returns that one video.
        if (selectedMedia.size == 0 && currentLists.get() != null) {
            selectedMedia.add(LocalMedia(currentLists.get()!!))
        }
        when {
            // The toast appears only when there is no selection and no previewed item.
            selectedMedia.size == 0 -> ToastUtils.show("您还没有选择资源~")
            else -> finishWithResult(selectedMedia)
        }
    }

    /**
     * A null item is ignored; otherwise any pending delayed playback is cancelled before the new
     * item is shown.
     */
    private fun display(lists: Lists?) {
        if (lists != null) {
            cancelJobPre()
            viewModel.viewModelScope.launch {
                // Each new item starts from its cover image with the player hidden; the player is
                // revealed only once its first frame arrives. The player is only paused here:
                // reset() destroys its view, which the next video still plays into.
                videoPlayer.pause()
                appBarLayout?.setExpanded(true)
                // Set inside the coroutine, so currentLists keeps the old item until the launched
                // block runs.
                currentLists.set(lists)
                videoView?.visibility = View.GONE
                playerContainer?.visibility = View.GONE
                coverImage?.visibility = View.VISIBLE
                coverImage?.let {
                    Glide.with(this@CloudAlbumFragment)
                            .load(lists.cover_url)
                            .into(it)
                }
                // Only content type 2, which videoType also returns, starts the player; other
                // types keep just the cover.
                if (lists.content_type == 2) {
                    handleTXPlayer(lists)
                }
            }
        }
    }

    /**
     * 接收外部请求
     */
    private fun observeViewModels() {
        loadServer(ICloudAlbum::class.java).fetchCloudAlbumPrevLists().observe(this) {
            // Values are handled only while the fragment is added and resumed; others are skipped
            // and stay stored.
            if (it != null && isAdded && isResumed) {
                display(it.mLists)
                // Clearing the value after use keeps the same item from being delivered again.
                loadServer(ICloudAlbum::class.java).fetchCloudAlbumPrevLists().postValue(null)
            }
        }

        loadServer(ICloudAlbum::class.java).fetchCloudAlbumSelectFavorite().observe(this) { info ->
            if (info != null) {
                // Shows the all-favorites label when isAll is set, otherwise the chosen favorite's
                // title.
                titleView?.text = if (info.isAll) "全部收藏夹" else info.mFavorite?.title
                popupWindow?.takeIf { it.isShowing }?.also {
                    popupWindow?.dismiss()
                    arrowImage?.setImageDrawable(
                        ResourceUtils.getDrawable(R.drawable.picture_arrow_down)
                    )
                }
            }
        }
    }

    private fun cancelJobPre() {
        // Cancels only a job not yet cancelled; calling cancel on a finished job has no effect.
        if (loadJob?.isCancelled == false) {
            loadJob?.cancel()
        }
    }

    fun handleAppBarExpand(expand: Boolean) {
        viewModel.viewModelScope.launch {
            appBarLayout?.setExpanded(expand)
        }
    }

    /**
     * Clearing the callback first means a first frame from an earlier video cannot reveal the
     * player. Playback starts after one second, and a null or empty URL leaves only the cover
     * showing.
     */
    suspend fun handleTXPlayer(lists: Lists) {
        videoPlayer.blockPlayFirstFrame = null
        loadJob = viewModel.viewModelScope.launch {
            delay(1000)
            lists.video_url?.let {
                if (it.isNotEmpty()) {

                    videoPlayer.play(it)

                    // The callback is installed right after play. On the first frame the cover
                    // fades out and the player fades in; the cover is hidden after another second
                    // so its hide animation can run.
                    videoPlayer.blockPlayFirstFrame = {
                        viewModel.viewModelScope.launch {
                            coverImage?.let {
                                startViewAnimation(
                                    it,
                                    R.anim.meteor_picture_anim_hide
                                )
                            }
                            playerContainer?.visibility = View.VISIBLE
                            videoPlayer.fetchVideoView()?.let {
                                startViewAnimation(it, R.anim.meteor_picture_anim_show)
                            }
                            delay(1000)
                            coverImage?.visibility = View.GONE
                        }
                    }
                }
            }

        }

    }

    /**
     * Loads the animation from resources with the view's context and starts it on the view at
     * once.
     */
    fun startViewAnimation(mView: View, resId: Int): Animation {
        val animation = AnimationUtils.loadAnimation(mView.context, resId)
        mView.startAnimation(animation)
        return animation
    }

    /**
     * 返回结果
     */
    private fun finishWithResult(selectedMedia: ArrayList<LocalMedia>) {
        // Without an attached activity nothing is returned. Otherwise the list goes into the
        // result under RESULT_LISTS_KEY with RESULT_OK, and the activity finishes.
        activity?.let { activity ->
            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelableArrayList(RESULT_LISTS_KEY, selectedMedia)
            intent.putExtras(bundle)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    private fun disableViewPagerScroll() {
        (viewPager as? BugFixViewPager)?.setScrollable(false)
    }

    /**
     * Builds one CloudMultiMediaFragment page per config entry, each given that entry's media list
     * and the max selection count, which defaults to 1 when the config is missing.
     */
    override fun createTabItems(): List<TabItem> {
        return albumConfig?.list?.mapTo(ArrayList()) { data ->
            val args = Bundle()
            args.putParcelableArrayList(CloudMultiMediaFragment.getMediaListKey(), data.mediaInfo)
            args.putInt(CloudMultiMediaFragment.getSelectCountMaxKey(), albumConfig?.maxCount ?: 1)
            TextDotTab("", CloudMultiMediaFragment::class.java, args, false)
        }?.toList()?.takeIf { it.isNotEmpty() } ?: arrayListOf()
    }

    companion object {
        val RESULT_LISTS_KEY = "result_lists"
        val PICK_ACTION = 1
        val PREVIEW_ACTION = 2

        /**
         * Matches the content_type value checked in onResume, onPause and display.
         */
        fun videoType() = 2

        fun imageType() = 1
    }
}
