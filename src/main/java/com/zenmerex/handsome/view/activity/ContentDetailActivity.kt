/*
 * Shows one piece of content in a two-column staggered list made of a media item, an info item, an
 * optional related-collection header and then pages of similar content that load as the user
 * scrolls. fillViewContainer takes the content from the "content" extra as JSON, or fetches it
 * when that extra is empty, and adds the two head items. It then fetches related collections and
 * the first page of similar items. fillSimilarContent keeps the paging fields lastScore, hasNext
 * and nextOffset between calls, and a type switch or a load-more reuses them. The view model's
 * contentChanged and barrageState drive rebinding of the header and the comment input, and a
 * right-side drawer hosts a favorite detail fragment that DrawerCallback builds when the drawer
 * moves.
 */
package com.zenmerex.handsome.view.activity

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.common.detail.InstrumentCopyBinder
import app.common.detail.item.model.ContentInfoModel
import app.common.detail.item.model.ContentMediaModel
import app.common.detail.item.model.ContentScrollHelper
import app.common.detail.item.model.SimilarContentModel
import app.common.detail.item.model.SimilarHeaderModel
import app.common.detail.viewmodel.ContentDetailViewModel
import app.common.detail.viewmodel.ContentParams
import app.image2.ImageLoader
import app.keyboard.KeyboardVisibilityHelper as KeyboardHelper
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.common.guard.ActionGuard
import app.common.launchActivity
import app.recycler.ItemAdapter as ModelAdapter
import app.ui.popup.ItemBinder as OnModelBindListener
import app.common.share.action.ShareAction
import app.common.share.wallpaper.type.WallpaperType
import app.navigation.showToast
import app.common.ui.LoadingModel
import app.toolbar.BaseToolbar as ToolbarConfig
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import app.helper.utils.image.LargeImageHelper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.dialog.ContentLoseInterestDialog
import com.zenmerex.handsome.view.fragment.favoritedetail.RootFavoriteDetailFragment
import com.zenmerex.router.BaseModel
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.share.helper.WallpaperHelper
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.zenmerex.ui.LoadMoreRecyclerView
import kotlinx.android.synthetic.main.activity_content_detail.*
import kotlinx.coroutines.launch
import views.ViewUtils
import kotlin.math.abs

class ContentDetailActivity : BaseToolbarActivity(), ViewTreeObserver.OnDrawListener {

    /**
     * Assigned in setupContentList, which onCreate calls before the observers or fillViewContainer
     * can touch it.
     */
    lateinit var contentAdapter: ModelAdapter
    /**
     * The second argument of the last successful fillSimilarContent call; onLoadMore passes it
     * again to fetch the next page.
     */
    var lastCursor = "0"
    var viewModel: ContentDetailViewModel? = null
    /**
     * Index of the current content in the view model's contentList; indexOf gives -1 when the
     * content is not in the list, and it falls back to 0 only when the view model or list is null.
     */
    var position = 0
    var barrageHelper: KeyboardHelper? = null
    /**
     * Paging state returned by the server and echoed back on the next similar-content request; a
     * type switch resets all three to false and 0.
     */
    var hasNext = false
    var lastScore = 0
    var nextOffset = 0
    /**
     * Loading placeholder model that is added to the adapter while a load-more runs and removed
     * once the page has been fetched.
     */
    var pageState: LoadingModel? = LoadingModel()
    /**
     * Positions already sent as "view_content", stored as strings, so each position is tracked at
     * most once per activity instance.
     */
    private var reportedPositions = mutableSetOf<String>()
    /**
     * Written only by DrawerCallback when the drawer opens or closes, and read by onBackPressed
     * and onDrawerSlide.
     */
    var drawerClosed = true //抽屉收起状态

    override fun onCreate(savedInstanceState: Bundle?) {
        StatisticsTracker.setPageName(this, "content_info_v2")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_detail)
        // Writes the share scene into this activity's own intent, so any later code that reads the
        // intent sees it.
        intent.putExtra("share_scene", "share_content_v2")
        // The cover is sized from the intent extras before any data loads, and the adapter must
        // exist before the observer below or fillViewContainer uses it.
        applyCoverSize()
        setupContentList()
        val contentId = intent.getStringExtra("contentid")
        val hasTraceInfo = intent.getStringExtra("trace_info")

        viewModel = ViewModelProvider(this).get(ContentDetailViewModel::class.java)
        // Every non-null content change rebinds the info text, the share button and the instrument
        // copy view, and then refreshes the info item in the list.
        viewModel?.contentChanged?.observe(this, Observer {
            if (it != null) {
                bindContentInfo(it)
                bindShareButton(it)
                InstrumentCopyBinder.bind(
                    this,
                    content_detail_instrument_copy,
                    it,
                    StatisticsTracker.getPageName(this)
                )
                position = viewModel?.contentList?.indexOf(it) ?: 0

                // Only the first ContentInfoModel is refreshed; the list holds at most one, added
                // by fillViewContainer.
                val headItems = contentAdapter.models
                    .filterIsInstance<ContentInfoModel>()
                headItems.firstOrNull()?.let { item ->
                    contentAdapter.refreshModel(item)
                }
                reportViewContent(it.track_info, position)

                //更新intent
                intent.putExtra("position", position)
            }
        })

        // Runs after the view model is created because it observes barrageState.
        setupBarrageInput()
        fillViewContainer(contentId, hasTraceInfo)
    }

    /**
     * barrageState 1 hides the keyboard and the input row, 0 clears the text and shows both, and
     * any other value is ignored. When the user dismisses the keyboard, the state is set to 1 so
     * the input row closes with it.
     */
    fun setupBarrageInput() {
        barrageHelper = KeyboardHelper(this)
        barrageHelper?.let {
            it.setOnKeyboardShown { }
            it.setOnKeyboardHidden {
                viewModel?.barrageState?.value = 1
            }
        }

        viewModel?.barrageState?.observe(this, Observer {
            if (it == 1) {
                barrageHelper?.hideKeyboard(barrage_input_et)
                input_container_rl.visibility = View.GONE
            } else if (it == 0) {
                barrage_input_et.setText("")
                input_container_rl.visibility = View.VISIBLE
                barrageHelper?.showKeyboard(barrage_input_et)
            }
        })
        // The send action is consumed even when the text is empty, so the keyboard does no default
        // handling; only non-empty text is published to barrageText, and other actions return
        // false.
        barrage_input_et.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = barrage_input_et.text.toString()
                if (content.isNotEmpty()) {
                    viewModel?.barrageText?.value = content
                }
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
    }

    override fun createToolbarConfig(): ToolbarConfig {
        return super.createToolbarConfig().apply {
            setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Called on each draw pass of the list. It returns at once while the instrument copy view is
     * visible, so here it can only move from hidden to shown. Example: the first child ends at
     * 1500 with no bottom padding and the list is 1200 high, so 1500 > 1200 shows it; at 1000 it
     * stays GONE.
     */
    override fun onDraw() {
        if (content_detail_instrument_copy.visibility == View.VISIBLE) return
        if (content_container.childCount == 0) return
        val view = content_container.getChildAt(0) ?: return
        val top: Int = view.bottom - view.paddingBottom
        content_detail_instrument_copy.visibility =
            if (top <= content_container.measuredHeight) View.GONE else View.VISIBLE
    }

    /**
     * Builds a two-column vertical staggered grid. GAP_HANDLING_NONE stops the layout manager from
     * moving items between spans to fill gaps, and the null item animator makes refreshModel and
     * notifyModelChanged update without animation.
     */
    fun setupContentList() {
        contentAdapter = ModelAdapter()
        contentAdapter.setHasMore(hasNext)
        val recyclerView = content_container
        recyclerView.adapter = contentAdapter
        recyclerView.setHasFixedSize(true)
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        staggeredGridLayoutManager.gapStrategy =
            StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                DimensionUtils.getDimensionPixelSize(R.dimen.dp_5),
                2
            )
        )

        // The drawer starts unlocked, and DrawerCallback tracks its state and fills the favorite
        // fragment.
        root_container?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        root_container?.addDrawerListener(DrawerCallback())
        root_container.setDisallowEventViews(listOf(R.id.content_detail_instrument_container_con,
            R.id.detail_container))
        // Registers this activity so that onDraw runs on each draw of the list.
        recyclerView.viewTreeObserver.addOnDrawListener(this)
        // The placeholder stays in the list while fillSimilarContent suspends and is removed after
        // it returns. The contentid extra must be present here, because the !! throws when it is
        // not.
        recyclerView.setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                activityScope().launch {
                    pageState?.let { contentAdapter.addModel(it) }
                    val contentId = intent.getStringExtra("contentid")!!
                    fillSimilarContent(contentId, lastCursor)
                    pageState?.let { contentAdapter.removeModel(it) }
                }
            }

            override fun onLoadFirst() {
            }
        })
        ContentScrollHelper.attach(recyclerView, null)
    }

    /**
     * Added by fillViewContainer only after the first similar page loads. Each scroll re-evaluates
     * the instrument copy view and notifies the last similar header.
     */
    inner class ScrollCallback : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            updateHeaderAlpha(recyclerView)

            val last = contentAdapter.models.filterIsInstance<SimilarHeaderModel>()
                .lastOrNull()
            last?.onListScrolled()
        }

    }

    /**
     * Returns early when either dimension extra is 0, which also keeps the division below from
     * dividing by zero. A portrait cover removes the list's top margin, and width >= height picks
     * the white header style. Example: width 1000 and height 1500 give a scale of 1.5, so on a
     * 1080-pixel-wide screen the cover becomes 1620 high.
     */
    fun applyCoverSize() {
        val coverWidth = intent.getIntExtra("width", 0)
        if (coverWidth == 0) return
        val coverHeight = intent.getIntExtra("height", 0)
        if (coverHeight == 0) return
        if (coverWidth < coverHeight) {
            ViewUtils.setMarginTop(content_container, 0)
        }
        val coverUrl = intent.getStringExtra("cover_url")
        applyHeaderStyle(isTall = coverWidth >= coverHeight)
        if (coverUrl.isNullOrEmpty()) return
        val coverScale = coverHeight * 1.0f / coverWidth.toFloat()
        //按屏幕宽度等比设置封面高度
        ViewUtils.setViewHeight(
            media_cover_iv,
            coverScale * DimensionUtils.getScreenWidth()
        )
        ImageLoader.with(this)
            .load(coverUrl)
            .into(media_cover_iv)
    }

    /**
     * Applies only to portrait content, and lists must be non-null here. The scroll distance adds
     * up every dy since registration, and the header turns white once that distance reaches the
     * cover height minus the header height. Example: a cover 1620 high and a header 150 high
     * switch the style at 1470 pixels.
     */
    private fun setupHeaderScroll(lists: Lists?) {
        if (lists?.width!! >= lists!!.height) return //正常图片
        val mostPosition = viewModel?.getCoverHeight(lists)?.toInt() ?: 0
        content_container.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var remoteDy = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                remoteDy += dy
                applyHeaderStyle(abs(remoteDy) >= mostPosition - navigation_header_container.height)
            }
        })
    }

    /**
     * The first report for a position wins, and later calls with the same position do nothing.
     */
    private fun reportViewContent(traceInfo: JsonElement?, position: Int) {
        if (reportedPositions.contains("$position")) return
        reportedPositions.add("$position")
        StatisticsTracker.track("view_content", this, traceInfo, mapOf("picture_position" to position))
    }

    /**
     * Does nothing without a content id. When the fetch returns a nonzero ec, it stops before any
     * model is added. Each later step needs the step before it: the head items, then the related
     * collections with a page size of 25, then the first similar page, then the scroll listeners.
     */
    fun fillViewContainer(contentId: String?, hasTraceInfo: String?) {
        activityScope().launch {
            if (contentId.isNullOrEmpty()) return@launch
            val dataT = if (intent.getStringExtra("content")
                    .isNullOrEmpty()
            ) ServiceRegistry.create(ContentApi::class.java)
                .contentInfo(contentId, hasTraceInfo ?: "")
                .let {
                    if (it.ec != 0) null else it.data
                } ?: return@launch
            else Gson().fromJson(
                intent.getStringExtra("content"),
                ContentApi.ResultSingleData::class.java
            )

            // The media model must be at position 0 and the info model at position 1.
            // GridSpacingDecoration skips offsets for these two and for the similar header, when
            // there is one.
            contentAdapter.addModel(ContentMediaModel(dataT?.content, this@ContentDetailActivity))
            // Both head items and the header take the same content object, which may be null when
            // the JSON holds none.
            contentAdapter.addModel(ContentInfoModel(dataT?.content, this@ContentDetailActivity))

            bindHeader(dataT?.content)

            viewModel?.updateContent(dataT?.content)

            //相关收藏
            val collection = ServiceRegistry.create(HomeApi::class.java)
                .getRelatedCollection(
                    mapOf(
                        ContentParams.contentIdKey() to contentId,
                        ContentParams.pageSizeKey() to 25.toString()
                    )
                )
            // A failed related-collection request stops here as well, so no similar items, no
            // ScrollCallback and no header scroll listener are set up.
            if (collection.ec != 0) return@launch
            if (collection.data?.lists?.isNotEmpty() == true) {
                contentAdapter.addModel(
                    createSimilarHeaderController(
                        contentId,
                        collection.data,
                        dataT?.content?.cover_url ?: ""
                    )
                )
            }

            //相似推荐
            val contentType = dataT?.content?.content_type ?: 1
            // Each emission rebinds the instrument copy view with the content loaded here, not
            // with the view model's current content.
            viewModel?.instrumentVisible?.observe(this@ContentDetailActivity, Observer {
                InstrumentCopyBinder.bind(
                    this@ContentDetailActivity,
                    content_detail_instrument_copy,
                    dataT?.content,
                    StatisticsTracker.getPageName(this@ContentDetailActivity)
                )
            })
            // The first page passes the content type in the second argument, and the paging fields
            // still hold their starting values of 0, false and 0.
            val similarList = fillSimilarContent(contentId, contentType.toString())
            //没有相似内容时标记头部为空
            if (similarList.isNullOrEmpty()) {
                // With no similar items, the header, when there is one, is marked empty and
                // redrawn.
                contentAdapter.models.filterIsInstance<SimilarHeaderModel>().forEach {
                    it.setEmpty(true)
                    contentAdapter.notifyModelChanged(it)
                }
            }

            content_container.addOnScrollListener(ScrollCallback())
            reportViewContent(dataT?.content?.track_info, position)
            setupHeaderScroll(dataT?.content)
        }
    }

    /**
     * Tracks a collect event with collect_type "0" and the given trace info.
     */
    fun reportCollect(traceInfo: JsonElement?) {
        StatisticsTracker.track(
            "collect_content",
            this,
            traceInfo,
            mapOf("collect_type" to "0")
        )
    }

    /**
     * Applies the same first-child test as onDraw, but on every scroll and without the early
     * return, so it can also hide the copy view. It also hides the cover image as soon as any
     * scroll happens.
     */
    private fun updateHeaderAlpha(findLastComplete: RecyclerView) {
        val firstView = findLastComplete.getChildAt(0)
        val top: Int = firstView.bottom - firstView.paddingBottom
        content_detail_instrument_copy.visibility =
            if (top <= findLastComplete.measuredHeight) View.GONE else View.VISIBLE
        media_cover_iv.visibility = View.GONE
    }

    /**
     * A tap opens another instance of this activity with the same extras that onCreate and
     * applyCoverSize read. Missing dimensions become 0, so the new screen skips cover sizing.
     */
    fun createSimilarContentController(lists: Lists): SimilarContentModel {
        val model = SimilarContentModel(lists, pageTag = contentTypeToTag(lists.content_type))
        model.setPageName(StatisticsTracker.getPageName(this))
        model.setOnBindListener(object : OnModelBindListener<SimilarContentModel.ViewHolder> {
            override fun onBind(holder: SimilarContentModel.ViewHolder) {
                ViewUtils.setClickListener(holder.itemView) {
                    launchActivity(ContentDetailActivity::class.java, Bundle().apply {
                        putString("contentid", model.content?.id)
                        putString("trace_info", model.content?.track_info.toString())
                        putString("cover_url", model.content?.cover_url)
                        putInt("width", model.content?.width ?: 0)
                        putInt("height", model.content?.height ?: 0)
                    })
                }
                model.bindContentView(holder.itemView, model.content)
            }
        })
        return model
    }

    /**
     * Choosing a type saves the layout state, resets the paging fields and removes the old similar
     * items. It then loads the first page for that type and restores the saved state, so the list
     * keeps its scroll place.
     */
    private fun createSimilarHeaderController(
        contentId: String,
        data: BaseModel.ListData<Favorite>?,
        coverUrl: String
    ): SimilarHeaderModel {
        val controller = SimilarHeaderModel(data, coverUrl)
        controller.setPageName(StatisticsTracker.getPageName(this))
        controller.setOnTypeSelectedListener { type ->
            activityScope().launch {
                val scrollY = content_container.layoutManager?.onSaveInstanceState()
                lastScore = 0
                hasNext = false
                nextOffset = 0
                //切换类型时移除旧的相似内容
                val similarModels = contentAdapter.models.filterIsInstance<SimilarContentModel>()
                contentAdapter.models.removeAll(similarModels)
                fillSimilarContent(contentId, type.toString())
                content_container.layoutManager?.onRestoreInstanceState(scrollY)
            }
        }
        return controller
    }

    /**
     * The second parameter is sent under the content-type key. A nonzero ec returns an empty list
     * and leaves the paging state and lastCursor unchanged. On success, one model is appended per
     * item, the paging values are stored with 0, false and 0 as defaults, and the adapter learns
     * whether more pages remain. The returned list may be null.
     */
    suspend fun fillSimilarContent(contentId: String, cursor: String): List<Lists>? {
        val queryMap = mapOf(
            ContentParams.contentIdKey() to contentId,
            ContentParams.contentTypeKey() to cursor.toString(),
            "last_score" to lastScore.toString(),
            "has_next" to hasNext.toString(),
            "next_offset" to nextOffset.toString()
        )

        val homeModel =
            ServiceRegistry.create(HomeApi::class.java)
                .getSimilarContent(queryMap.toMutableMap())

        if (homeModel.ec != 0) return emptyList()
        val relatedContent = homeModel.data
        relatedContent?.lists?.forEach {
            contentAdapter.addModel(createSimilarContentController(it))
        }
        lastCursor = cursor
        lastScore = relatedContent?.last_score ?: 0
        hasNext = relatedContent?.has_next ?: false
        nextOffset = relatedContent?.next_offset ?: 0
        contentAdapter.setHasMore(hasNext)
        return relatedContent?.lists
    }

    /**
     * Binds the author row, the back button, the follow button, the info text and the share button
     * from a single content object. The avatar and the nickname both open the author's page.
     */
    private fun bindHeader(lists: Lists?) {
        val avatarIv = findViewById<ImageView>(R.id.user_avatar)
        val backIv = findViewById<ImageView>(R.id.back_btn)
        val nameTv = findViewById<TextView>(R.id.nickname)

        ImageLoader.with(this)
            .load(lists?.author?.avatar_thumb)
            .into(avatarIv)

        ViewUtils.setClickListener(backIv) {
            finish()
        }

        setupFollowButton(lists)
        bindContentInfo(lists)

        nameTv.text = lists?.author?.nickname

        ViewUtils.setCornerRadius(
            avatarIv,
            DimensionUtils.getDimensionPixelSize(R.dimen.dp_15)
        )

        ViewUtils.setClickListener(avatarIv) {
            UserDetailActivity.start(lists?.author_id)
        }

        ViewUtils.setClickListener(nameTv) {
            UserDetailActivity.start(lists?.author_id)
        }

        bindShareButton(lists)
    }

    /**
     * The button's visibility follows the app-wide followedUsers list and starts from isFollowed.
     * A tap requires login, hides the button before the follow request is sent, and uses an empty
     * uid when the author has none.
     */
    fun setupFollowButton(lists: Lists?) {
        findViewById<ImageView>(R.id.follow_btn).also {
            HandSomeApplication.instance.followedUsers.observe(this, Observer { userList ->
                it.visibility =
                    if (userList.contains(lists?.author_id)) View.GONE else View.VISIBLE
            })
            it.visibility = if (lists?.author?.isFollowed == true) View.GONE else View.VISIBLE
            ViewUtils.setClickListener(it) { _ ->
                ActionGuard.requireLogin(this) {
                    activityScope()?.launch {
                        it?.visibility = View.GONE
                        val serverService = loadServer(IFollowHandler::class.java)
                        serverService.doFollowUser(lists?.author?.uid ?: "")
                    }
                }
            }
        }
    }

    /**
     * The info text is shown only when LargeImageHelper reports a large image. A tap does
     * something only for content type 1, where it asks for permission and shows the static
     * wallpaper dialog once permission is granted.
     */
    private fun bindContentInfo(lists: Lists?) {
        findViewById<TextView>(R.id.detail_image_info_tv)?.also {
            it.visibility = View.VISIBLE
            //巨幅图片逻辑
            if (LargeImageHelper.isLargeImage(lists?.content_type, lists?.height, lists?.width)) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
            ViewUtils.setClickListener(it) {
                if (lists == null) return@setClickListener
                if (lists.content_type == 1) {
                    ActionGuard.requirePermission(this) { granted ->
                        if (granted) {
                            WallpaperHelper.showWallpaperDialog(supportFragmentManager, lists.id, WallpaperType.STATIC)
                        }
                    }
                }
            }
        }
    }

    /**
     * Content type 2 shares the video URL and other types share the image URL. Content the user
     * does not own opens the regular share dialog, whose lose-interest action opens the feedback
     * dialog and shows a toast on commit. Owned content opens the owner dialog, which needs a
     * non-null URL because of the !!.
     */
    private fun bindShareButton(lists: Lists?) {
        ViewUtils.setClickListener(findViewById<View>(R.id.share_container)) {
            val url = if (lists?.content_type == 2) lists.video_url else lists?.image_url
            if (lists != null) {
                if (!lists.is_self()) {
                    MeteorShareOrInviteDialogFragment.showShareDialog(
                        this, "content", lists.id,
                        url ?: "", lists.content_type, lists.track_info?.toString(), lists.height, lists.width, "content_info_v2"
                    ) { action ->
                        if (action.code == ShareAction.LOSE_INTEREST.code) {
                            activityScope().launch {
                                ContentLoseInterestDialog.show(supportFragmentManager, lists.id) { event ->
                                    if (event.action == ContentLoseInterestDialog.Action.COMMIT) {
                                        showToast("提交成功！")
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //自己分享
                    MeteorShareOrInviteDialogFragment.showOwnerShareDialog(
                        this,
                        "content",
                        lists.id,
                        url!!,
                        lists.content_type,
                        lists.is_self(),
                        lists.track_info?.toString(),
                        lists.height,
                        lists.width
                    )
                }
            }
        }
    }

    /**
     * Maps 0 to the "all" tag, 1 to the image tag and any other value to the video tag; for
     * example, 2 gives "similar_page_video".
     */
    fun contentTypeToTag(type: Int): String = if (type == 0) "similar_page_all" else if (type == 1) "similar_page_image" else "similar_page_video"

    /**
     * true gives a white header with black text and icons, a white status bar and no shadow. false
     * gives a transparent header with white text and icons, a black status bar and the top shadow
     * shown.
     */
    private fun applyHeaderStyle(isTall: Boolean) {
        navigation_header_container.background = if (isTall) {
            ColorDrawable(Color.WHITE)
        } else {
            ColorDrawable(Color.TRANSPARENT)
        }
        val backIcon = findViewById<ImageView>(R.id.back_btn)
        val infoTv = findViewById<TextView>(R.id.detail_image_info_tv)
        val nicknameTv = findViewById<TextView>(R.id.nickname)
        val shareIcon = findViewById<ImageView>(R.id.share_btn)
        infoTv.setTextColor(if (isTall) Color.BLACK else Color.WHITE)
        nicknameTv.setTextColor(if (isTall) Color.BLACK else Color.WHITE)
        shareIcon.setColorFilter(if (isTall) Color.BLACK else Color.WHITE)
        StatusBarUtils.setStatusBarColor(this, if (isTall) Color.WHITE else Color.BLACK)
        backIcon.setColorFilter(if (isTall) Color.BLACK else Color.WHITE)
        val shadowView = findViewById<View>(R.id.top_shadow_iv)
        shadowView.visibility = if (isTall) View.GONE else View.VISIBLE
    }

    fun updateScrollState(isEnableLoadMore: Boolean) {
    }

    override fun onBackPressed() {
        // An open drawer takes the back press and closes, and only a closed drawer lets the
        // activity finish.
        if (!drawerClosed) {
            root_container.closeDrawers()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the keyboard helper after the base class has run its own teardown.
        barrageHelper?.release()
    }

    /**
     * Keeps one favorite fragment. update returns when there is no current content, and it also
     * returns when the fragment's favoriteIdKey argument already matches the content's collection
     * id. Otherwise it replaces the container with a new fragment, and commitAllowingStateLoss
     * lets that commit run even after the activity state has been saved.
     */
    inner class DrawerCallback : DrawerLayout.DrawerListener {
        private var fragment: RootFavoriteDetailFragment? = null
        private fun update() {
            val model = viewModel?.currentContent ?: return
            if (fragment != null && fragment?.arguments?.get("favoriteIdKey") == model.collection?.id) return
            fragment = RootFavoriteDetailFragment()
            fragment?.arguments = Bundle().apply {
                putBoolean("is_creator", model.is_self())
                putString("favoriteIdKey", model.collection?.id)
            }
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.favorite_detail_container, fragment!!)
                .commitAllowingStateLoss()
        }

        override fun onDrawerStateChanged(newState: Int) {

        }

        /**
         * While the drawer counts as closed, each slide sends ACTION_CANCEL to the list, so a
         * touch already in progress on the list ends once the drawer starts moving. The fragment
         * is checked on every slide.
         */
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            var downTime = SystemClock.uptimeMillis()
            if (drawerClosed) {
                val obtain = MotionEvent.obtain(
                    downTime,
                    downTime,
                    MotionEvent.ACTION_CANCEL, 0f, 0f, 0
                )
                obtain.action = MotionEvent.ACTION_CANCEL
                content_container.dispatchTouchEvent(obtain)
                obtain.recycle()
            }
            update()
        }

        /**
         * A closed drawer sets the right-edge drag slop to dp_35 and publishes drawer state 0.
         */
        override fun onDrawerClosed(drawerView: View) {
            drawerClosed = true
            updateScrollState(false)
            root_container.setRightDraggerTouchSlop(DimensionUtils.getDimensionPixelSize(R.dimen.dp_35))
            viewModel?.drawerState?.value = 0
        }

        /**
         * An open drawer sets the drag slop to the system touch slop and publishes drawer state 1.
         */
        override fun onDrawerOpened(drawerView: View) {
            drawerClosed = false
            updateScrollState(true)
            root_container.setRightDraggerTouchSlop(ViewConfiguration.get(this@ContentDetailActivity).scaledTouchSlop)
            viewModel?.drawerState?.value = 1
        }

    }

    //间隔和个数
    class GridSpacingDecoration(val itemSpace: Int, val columnCount: Int) :
        RecyclerView.ItemDecoration() {
        /**
         * Gives no offsets to positions 0 and 1, or to position 2 unless that item is similar
         * content, which it is when no header was added. The others get half the spacing on each
         * side, and outer columns get an extra half. Example: with itemSpace 10, the left column
         * gets 10 left and 5 right and the right column gets 5 left and 10 right, so the middle
         * gap is 10.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                val position = parent.getChildAdapterPosition(view)

                //前两个item及相似头部不设置间距
                if (position < 2 || (position == 2 && parent.getChildViewHolder(view) !is SimilarContentModel.ViewHolder)) return
                val spanIndex = layoutParams.spanIndex
                outRect.left = itemSpace / 2
                outRect.right = itemSpace / 2
                outRect.top = DimensionUtils.getDimensionPixelSize(
                    R.dimen.dp_10
                )
                if (spanIndex == 0) {
                    //最左边的元素
                    outRect.left += itemSpace / 2
                } else if (spanIndex == columnCount - 1) {
                    //最右边的元素
                    outRect.right += itemSpace / 2
                }
            }
        }

    }

}
