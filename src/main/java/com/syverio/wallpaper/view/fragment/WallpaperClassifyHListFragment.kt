/*
 * Shows a category's wallpapers as a horizontally paged list over a blurred copy of the current
 * cover, with actions for info, preview, set, collect and share. A PagerSnapHelper plus a scroll
 * listener keep `position` at the settled page, and each page change reloads the blurred
 * background and the collect state. The click handlers, collect flow and background loader all
 * resolve their target through getCurrentContent, so they act on whatever `position` holds at that
 * moment. A second, fixed grid of mock app icons sits over the wallpaper for previewing. That grid
 * and a time image take turns being shown, depending on `listExpanded`.
 */
package com.syverio.wallpaper.view.fragment

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.collection.CollectionApi
import com.example.collection.view.fragment.dialog.MeteorSelectFDialogFragment
import com.syverio.wallpaper.R
import com.syverio.wallpaper.WallPaperInitializer
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.dialog.WallpaperInfoDialogFragment
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.router.loadServer
import com.zenmerex.router.wallpaper.IWallpaper
import com.syverio.wallpaper.BlurUtils
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder
import app.util.AppUtils
import com.syverio.wallpaper.model.WallpaperKind
import com.syverio.aiboyfriend.runWhenLogged
import app.network.Http as ServiceRegistry
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import app.recycler.binder.CementBinder as ItemClickBinder
import app.list.BaseResultViewModel as BaseViewModel
import com.syverio.wallpaper.view.item.PreviewAppItemModel
import com.syverio.wallpaper.view.item.WallpaperItemModel
import com.syverio.wallpaper.viewmodel.WallpaperClassifyViewModel
import unnamed.setRoundedCorners as setRadius
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class WallpaperClassifyHListFragment : BaseTabOptionListV2Fragment<WallpaperClassifyViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_wallpaper_h_list_layout

    /**
     * Gives each preview grid cell the dp_10 dimension on its left and right and the dp_7
     * dimension below, all read from resources.
     */
    class SpacingItemDecoration(space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = DimensionUtils.getDimensionPixelSize(R.dimen.dp_10)
            outRect.right = DimensionUtils.getDimensionPixelSize(R.dimen.dp_10)
            outRect.bottom = DimensionUtils.getDimensionPixelSize(R.dimen.dp_7)
        }
    }

    /**
     * Holds the last blurred background so the next one can cross-fade from it. It is written on
     * the main thread once each blur finishes.
     */
    @Volatile
    private var blurDrawable: BitmapDrawable? = null
    /**
     * Index of the settled page in the wallpaper adapter. It starts at 0, so the first page is
     * current before any scroll.
     */
    var position = 0
    /**
     * True while the preview mode shows the app grid instead of the time image. It starts false to
     * match the grid hidden in setupAppList.
     */
    private var listExpanded = false

    override fun getViewModelClass(): Class<out WallpaperClassifyViewModel> {
        return WallpaperClassifyViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the current category on the view model, where the info dialog reads its title.
        loadServer(IWallpaper::class.java).fetchCurCategoryInfo().observe(this, Observer {
            viewModel.curCategoryInfo = it
        })

    }

    /**
     * Runs after the base class load. loadBlurAt(0) and setupCollectState fill the background and
     * collect button for the first page before any snap sets `position`.
     */
    override fun loadData() {
        super.loadData()
        attachBannerSnapHelper()
        loadBlurAt(0)
        bindClickListeners()
        setupCollectState()
        setupAppList()
    }


    // Pages the list one wallpaper at a time and refreshes the blurred background
    // and the collect state for the page it settles on.
    private fun attachBannerSnapHelper() {
        object : PagerSnapHelper() {
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int,
                velocityY: Int
            ): Int {
                // Snap target is the current page, written here and when a slow drag settles. It
                // can be RecyclerView.NO_POSITION (-1), which loadBlurAt and getCurrentContent both
                // treat as "no page".
                position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                AppUtils.log("handleBannerEffect----position---$position")
                loadBlurAt(position)
                refreshCollectState()
                return position
            }

        }.apply {
            val snapHelper = this
            // With no RecyclerView, neither the snap helper nor the scroll listener is attached.
            getRecyclerView()?.let {
                attachToRecyclerView(it)
                // A slow drag snaps without a fling, so the settled page is picked up when scrolling stops.
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // Only the idle state is handled, so one drag triggers a single update.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                        val layoutManager = recyclerView.layoutManager ?: return
                        val snapView = snapHelper.findSnapView(layoutManager) ?: return
                        val snapPosition = layoutManager.getPosition(snapView)
                        // Skips the update when a fling has already set `position` to this page,
                        // so the blur and collect state don't load twice.
                        if (snapPosition != RecyclerView.NO_POSITION && snapPosition != position) {
                            position = snapPosition
                            loadBlurAt(position)
                            refreshCollectState()
                        }
                    }
                })
            }
        }

    }


    private fun bindClickListeners() {
        requireView().findViewById<View>(R.id.view_click_info).setOnClickListener {
            // Passes the content id, the stored category title and the content itself. Nothing
            // happens when no page is current.
            getCurrentContent()?.let { content ->
                WallpaperInfoDialogFragment.show(
                    childFragmentManager,
                    content.content_id,
                    viewModel.curCategoryInfo?.category_title,
                    getCurrentContent(),

                )
            }
        }

        requireView().findViewById<View>(R.id.view_click_preview).setOnClickListener {
            toggleAppList()
        }

        requireView().findViewById<View>(R.id.view_click_set_wallpaper).setOnClickListener {
            // Setting the wallpaper and collecting both go through runWhenLogged.
            runWhenLogged {
                applyWallpaper()
            }

        }
        requireView().findViewById<View>(R.id.view_click_collect).setOnClickListener {
            runWhenLogged {
                toggleCollect()
            }
        }
        requireView().findViewById<View>(R.id.view_click_share).setOnClickListener {
            share()
        }


        // Tapping a wallpaper cell switches the overlay of the current mode instead of opening
        // anything.
        getAdapter().addBinder(object : ItemClickBinder<WallpaperItemModel.ViewHolder>(WallpaperItemModel.ViewHolder::class.java) {
            override fun onBind(viewHolder: WallpaperItemModel.ViewHolder): View {
                return viewHolder.getClickView()
            }

            override fun onClick(
                view: View,
                viewHolder: WallpaperItemModel.ViewHolder,
                position: Int,
                rawModel: ListItem<*>
            ) {
                updateTimeAndListVisibility()
            }

        })
    }

    private fun setupCollectState() {
        refreshCollectState()
    }

    private fun refreshCollectState() {
        // Syncs the collect button from the model's `collected` flag, then posts a behavior view
        // for this wallpaper on the view model scope.
        getCurrentContent()?.let {
            setCollectedUi(it.collected)
            AppUtils.getScope(viewModel).launch {
                WallPaperInitializer.postWallpaperBehaviorView(it)
            }

        }
    }


    /**
     * Uses nullable view lookups, so it does nothing once the fragment's view is gone. This
     * matters because the collect coroutines may call it late.
     */
    private fun setCollectedUi(collected: Boolean) {
        view?.findViewById<ImageView>(R.id.iv_collect)?.isSelected = collected
        view?.findViewById<TextView>(R.id.tv_collect)?.text = if (collected) {
            "已收藏"
        } else {
            "收藏"
        }
    }


    private fun toggleCollect() {
        getCurrentContent()?.let {
            AppUtils.getScope(viewModel).launch {

                val iv_collect = requireView().findViewById<ImageView>(R.id.iv_collect)
                // The icon's selected state, kept by setCollectedUi, decides whether this tap
                // removes or adds the collection.
                if (iv_collect.isSelected) {
                    cancelCollect(it)
                } else {
                    performCollect(it)
                }
            }
        }
    }

    /**
     * Removes the wallpaper from collections. Only an `ec` of 0 updates the model, the button and
     * WallPaperInitializer; any other code leaves the UI unchanged.
     */
    suspend fun cancelCollect(content: IWallpaper.Content) {
        val id = content.content_id ?: return
        val response = ServiceRegistry.create(CollectionApi::class.java).deleteCollect(contentId = id)
        if (response.ec == 0) {
            content.collected = false
            setCollectedUi(false)
            WallPaperInitializer.handleCancelCollect(
                content, false
            )
        }
    }

    // Asks for a target folder, collects (or moves) the wallpaper there and shows
    // a short tip that also lets the user pick another folder.
    suspend fun performCollect(content: IWallpaper.Content) {
        val id = content.content_id
        if (id.isNullOrEmpty()) {
            return
        }
        // Suspends until the folder dialog reports a choice. The pair is the chosen folder id and
        // name.
        val pair = selectCollectFolder(id)

        val folderId = pair.first
        if (folderId.isNullOrEmpty()) {
            return
        }
        // An uncollected wallpaper is added to the folder; a collected one is moved there. The id
        // is sent as a bracketed list, so id "42" becomes "[42]".
        val response = if (content.collected.not()) {
            ServiceRegistry.create(CollectionApi::class.java).addCollect(folderId, id, "")
        } else {
            ServiceRegistry.create(CollectionApi::class.java).moveCollect(
                folderId, listOf(id).joinToString(separator = ",", prefix = "[", postfix = "]"), ""
            )
        }
        if (response.ec != 0) {
            return
        }

        // Reached only on `ec` 0. The second argument is true here and false in cancelCollect.
        WallPaperInitializer.handleCancelCollect(
            content, true
        )
        val title = pair.second
        if (folderId.isNullOrEmpty()) {
            return
        }
        content.collected = true
        setCollectedUi(true)
        // The tip keeps at most 9 characters before "...". The prefix has 4 characters and the
        // suffix 3, so a 2-character folder name fits exactly, while a 3-character name makes 10
        // characters and is cut.
        var tips = "已收藏至" + title + "收藏夹"
        if (tips.length > 9) {
            tips = tips.substring(0, 9) + "..."
        }
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.tip_view_collected_layout, FrameLayout(requireContext()), false)
        // The tip popup is as wide as its content and has a fixed height from the dp_50 dimension.
        val popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            resources.getDimensionPixelOffset(R.dimen.dp_50)
        )
        view.findViewById<View>(R.id.tips_view_root)
            .setRadius(resources.getDimension(R.dimen.dp_25))
        val tips_content_tv = view.findViewById<TextView>(R.id.tips_content_tv)
        tips_content_tv.text = tips
        val collection_switch = view.findViewById<View>(R.id.collection_switch)
        collection_switch.setRadius(resources.getDimension(R.dimen.dp_12))
        collection_switch.isClickable = true
        // Runs performCollect again so another folder can be picked. Because `collected` is now
        // true, that run moves the wallpaper.
        collection_switch.setOnClickListener {
            AppUtils.getScope(viewModel).launch {
                performCollect(content)
            }

        }

        // Dismisses the tip 2000 ms later on the main thread, whether or not it was shown.
        AppUtils.getScope(viewModel).launch(context = Dispatchers.Main) {
            delay(2000L)
            popupWindow.dismiss()
        }
        // The popup is only shown while the activity is not finishing, anchored at the bottom and
        // lifted by the dp_70 dimension.
        activity?.let {
            if (!it.isFinishing) {
                popupWindow.showAtLocation(
                    this.view, Gravity.BOTTOM, 0,
                    resources.getDimensionPixelOffset(R.dimen.dp_70)
                )
            }
        }
    }

    /**
     * Wraps the folder dialog's callback in a coroutine. Only the folder id and name are kept; the
     * resource count is dropped.
     */
    private suspend fun selectCollectFolder(id: String) =
        suspendCancellableCoroutine<Pair<String?, String?>> { cot ->
            MeteorSelectFDialogFragment.showInFragment(
                this,
                id,
                true
            ) { folderId, folderName, resource_count ->
                cot.resume(Pair(folderId, folderName))
            }
        }

    /**
     * Flips preview mode so that exactly one of the app grid and the time image is visible.
     */
    private fun toggleAppList() {
        if (listExpanded) {
            requireView().findViewById<RecyclerView>(R.id.rv_app_list).apply {
                visibility = View.GONE
            }
            requireView().findViewById<ImageView>(R.id.iv_time).apply {
                visibility = View.VISIBLE
            }
            listExpanded = false
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_app_list).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.iv_time).apply {
                visibility = View.GONE
            }
            listExpanded = true
        }

    }



    /**
     * In the current mode, hides the other view and toggles the mode's own view. In expanded mode,
     * tapping a wallpaper hides the app grid, and a second tap brings it back.
     */
    private fun updateTimeAndListVisibility() {
        if (listExpanded) {
            requireView().findViewById<ImageView>(R.id.iv_time).apply {
                visibility = View.GONE
            }
            requireView().findViewById<RecyclerView>(R.id.rv_app_list).apply {
                visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_app_list).apply {
                visibility = View.GONE
            }
            requireView().findViewById<ImageView>(R.id.iv_time).apply {
                visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }

    }

    // Blurs the cover of the wallpaper at the given position and cross-fades it
    // into the background.
    private fun loadBlurAt(position: Int) {
        // Negative positions, including RecyclerView.NO_POSITION, and positions past the list end
        // load nothing.
        if (position < 0) return
        getAdapter().models?.getOrNull(position)?.let {
            if (it is WallpaperItemModel) {
                val content = it.getContent()
                AppUtils.getScope(viewModel).launch(context = Dispatchers.IO) {
                    // Glide's submit().get() blocks, which is why this runs on Dispatchers.IO. The
                    // bitmap is then blurred with parameters 25f and 0.4f.
                    val bitmep = Glide.with(AppContextHolder.getContext()).asBitmap().load(
                        content?.cover_url
                    ).submit().get()
                    val blurBitmap =
                        BlurUtils.blur(
                            AppContextHolder.getContext(),
                            bitmep, 25f, 0.4f
                        )
                    if (blurBitmap == null) {
                        return@launch
                    }
                    val bitmapDrawable = BitmapDrawable(AppContextHolder.getContext().resources, blurBitmap)
                    withContext(Dispatchers.Main) {
                        // The first blur is set directly. Each later one cross-fades from the
                        // previous drawable over 500 ms.
                        if (blurDrawable == null) {
                            view?.findViewById<ImageView>(R.id.iv_wallpaper_blur)
                                ?.setImageDrawable(bitmapDrawable)
                        } else {
                            val arrayDrawable =
                                arrayOf(blurDrawable, bitmapDrawable)
                            TransitionDrawable(arrayDrawable).apply {
                                view?.findViewById<ImageView>(R.id.iv_wallpaper_blur)
                                    ?.setImageDrawable(this)
                                startTransition(500)
                            }
                        }
                        // Saved as the starting drawable for the next transition.
                        blurDrawable = bitmapDrawable
                    }
                }
            }
        }

    }

    /**
     * Builds eight fixed preview items, each with an icon, a label and a width from the dp_40
     * dimension.
     */
    fun createPreviewItems(): List<ListItem<*>> {
        val itemWidth = DimensionUtils.getDimensionPixelSize(R.dimen.dp_40)
        val list = mutableListOf<ListItem<*>>()
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_email, "邮件",
                    itemWidth
                )
            )
        )
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_file, "文件",
                    itemWidth
                )
            )
        )
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_calendar, "日历",
                    itemWidth
                )
            )
        )
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_camera, "相机",
                    itemWidth
                )
            )
        )
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_music, "音乐",
                    itemWidth
                )
            )
        )
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_expedite, "加速",
                    itemWidth
                )
            )
        )
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_browser, "浏览器",
                    itemWidth
                )
            )
        )
        list.add(
            PreviewAppItemModel(
                WallPaperApi.PreviewAppInfo(
                    R.mipmap.icon_wow, "哇偶",
                    itemWidth
                )
            )
        )

        return list
    }

    private fun getCurrentContent(): IWallpaper.Content? {
        // Returns null when `position` falls outside the adapter. For example, with 5 models,
        // position 5 or -1 gives null, and so does a model that isn't a WallpaperItemModel.
        if (getAdapter().models.size <= position || position < 0) {
            return null
        }
        val content = getAdapter().models[position]
        return if (content is WallpaperItemModel) {
            content.getContent()
        } else {
            null
        }
    }

    private fun applyWallpaper() {
        getCurrentContent()?.let {
            AppUtils.getScope(viewModel).launch {
                // Applies the current wallpaper as the STATIC kind, using the child fragment
                // manager for any dialog it shows.
                WallPaperInitializer.handleSetWallpaper(
                    childFragmentManager,
                    it,
                    WallpaperKind.STATIC,

                    )
            }
        }
    }

    private fun share() {
        getCurrentContent()?.let {
            AppUtils.getScope(viewModel).launch {
                // Hands the fragment itself to the share handler, together with the current
                // content.
                WallPaperInitializer.handleWallpaperShare(
                    this@WallpaperClassifyHListFragment,
                    it
                )
            }
        }
    }

    private fun setupAppList() {
        val adapter = ModelAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_app_list).apply {
            // The four columns lay the eight preview items out in two rows.
            layoutManager =
                GridLayoutManager(AppContextHolder.getContext(), 4)
            this.adapter = adapter
            // Starts hidden to match `listExpanded` being false, so the time image shows first.
            visibility = View.GONE
        }
        adapter.addModels(createPreviewItems())
        requireView().findViewById<RecyclerView>(R.id.rv_app_list)
            .addItemDecoration(SpacingItemDecoration(4))
    }


}
