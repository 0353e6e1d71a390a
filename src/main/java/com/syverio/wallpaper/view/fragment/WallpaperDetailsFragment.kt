/*
 * Shows a category's wallpapers in a full-screen pager, with bottom actions for info, collecting,
 * setting the wallpaper and sharing, plus a mock app grid over the image. openPreview posts the
 * category to the IWallpaper service's LiveData and launches the host activity with the start
 * position; onAttach reads both back, and loadData builds the toolbar, pager, listeners and app
 * grid in that order. previewPosition is the shared state: the page callback writes it, and
 * getCurrentContent resolves it against the pager adapter's list for the info, collect,
 * set-wallpaper and share actions. Collect calls run in the view model's scope and update both the
 * content's collected flag and the collect button.
 */
package com.syverio.wallpaper.view.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.collection.CollectionApi
import com.example.collection.view.fragment.dialog.MeteorSelectFDialogFragment
import com.syverio.wallpaper.R
import com.syverio.wallpaper.WallPaperInitializer
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.dialog.WallpaperInfoDialogFragment
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.wallpaper.IWallpaper
import app.util.ResourceUtils as DimensionUtils
import app.util.ResourceUtils as ScreenUtils
import app.util.StatusBarUtils
import app.util.AppContextHolder
import app.util.AppUtils
import com.syverio.aiboyfriend.runWhenLogged
import unnamed.changeMarginTop
import unnamed.setRoundedCorners
import com.syverio.wallpaper.model.WallpaperKind
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import app.image2.ImageLoader as GlideApp
import app.network.Http as ServiceRegistry
import com.syverio.wallpaper.view.item.PreviewAppItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class WallpaperDetailsFragment : BaseTabOptionSimpleFragment() {

    companion object {
        /**
         * 打开预览 fragment
         */
        fun openPreview(curCategory: IWallpaper.Category?, curPosition: Int) {
            //保存当次点对应的分类数据
            loadServer(this, IWallpaper::class.java).fetchCurCategoryInfo()
                .postValue(curCategory)
            // The category travels through the service LiveData, which loadArguments reads as its
            // value; only the position is passed as an intent extra.
            val intent = Intent().apply {
                putExtra(
                    "fragment_name",
                    WallpaperDetailsFragment::class.java.name
                )
                putExtra("extra_not_title", true)
                // putExtras merges the bundle's entry into the intent's extras, so
                // preview_position_key sits at the same level as fragment_name and
                // extra_not_title.
                putExtras(Bundle().apply {
                    putInt("preview_position_key", curPosition)
                })

            }
            AppUtils.launchActivity(this, CommonShowFmActivity::class.java, intent)
        }
    }

    /**
     * 预览界面的分类
     */
    private var category: IWallpaper.Category? = null
    /**
     * Read-only view of category, which is set only in loadArguments.
     */
    private val currentCategory: IWallpaper.Category?
        get() = category

    /**
     * 当前预览的位置
     */
    @Volatile
    private var previewPosition: Int = 0
    /**
     * 获取当前预览的内容
     */
    private fun getCurrentContent(): IWallpaper.Content? {
        // Returns null when the view is gone, the adapter is not yet a PreviewAdapter, or
        // previewPosition is out of range; with 5 items, position 5 gives null.
        val pager = getPager()
        val adapter = pager?.adapter
        if (adapter is PreviewAdapter) {
            val contentSize = adapter.list.size
            if (previewPosition in 0 until contentSize) {
                return adapter.list[previewPosition]
            }
        }
        return null
    }

    /**
     * Looked up on every call, so it yields null once the fragment's view is destroyed.
     */
    private fun getPager(): ViewPager2? {
        return view?.findViewById(R.id.vp2_wallpaper_preview)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wallpaper_details_layout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Loading at attach time means category and previewPosition are set before loadData builds
        // the pager.
        loadArguments()
    }

    override fun initView(view: View) {
    }

    /**
     * setupPreviewPager must run before bindListeners, which registers its callback on the pager
     * that setupPreviewPager has already set up.
     */
    override fun loadData() {
        setupToolbar()
        setupPreviewPager()
        bindListeners()
        setupPreviewAppList()
    }

    private fun setupToolbar() {
        activity?.let { ScreenUtils.setupStatusBar(it) }
        requireView().findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        val leftView = requireView().findViewById<ImageView>(R.id.iv_left)
        leftView.setImageDrawable(DimensionUtils.getDrawable(R.mipmap.icon_wallpaper_style_toolbar_white_left))
        context?.let {
            // Pushes the toolbar down by the status bar height so it does not sit under the status
            // bar.
            requireView().findViewById<View>(R.id.ic_toolbar).changeMarginTop(
                StatusBarUtils.getStatusBarHeight(it)
            )
        }
        requireView().findViewById<ImageView>(R.id.iv_wallpaper_time).visibility = View.VISIBLE
    }

    private fun setupPreviewPager() {
        val showContent = arrayListOf<IWallpaper.Content>()
        currentCategory?.items?.let { showContent.addAll(it) }
        // Taps on a page call updatePreviewVisibility to hide or show the overlay.
        val adapter = PreviewAdapter(showContent) {
            updatePreviewVisibility()
        }
        getPager()?.adapter = adapter
        // Skips the jump for an empty category or a stale position; with 3 items and position 3
        // the pager stays on page 0 and no collect state or view report is set.
        if (showContent.size > 0 && previewPosition < showContent.size) {
            // The page callback is registered only later in bindListeners, so the first page's
            // collect state and view report are handled here.
            getPager()?.setCurrentItem(previewPosition, false)
            setCollectedState(showContent[previewPosition].collected)
            getCurrentContent()?.let {
                AppUtils.scopeOf(viewModel).launch {
                    WallPaperInitializer.postWallpaperBehaviorView(it)
                }
            }
        }
        // Keeps up to 3 pages bound on each side of the current one.
        getPager()?.offscreenPageLimit = 3
    }


    private fun bindListeners() {
        requireView().findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<View>(R.id.view_click_info).setOnClickListener {
            getCurrentContent()?.let {
                // Passes the content id, the category title and the current content to the info
                // dialog.
                WallpaperInfoDialogFragment.show(
                    childFragmentManager, it.content_id,
                    currentCategory?.category_title, getCurrentContent()
                )
            }
        }
        requireView().findViewById<View>(R.id.view_click_preview).setOnClickListener {
            togglePreviewAppList()
        }
        requireView().findViewById<View>(R.id.view_click_set_wallpaper).setOnClickListener {
            // Set-wallpaper and collect are wrapped in runWhenLogged; info and share are not.
            runWhenLogged {
                launchSetWallpaper()
            }
        }
        requireView().findViewById<View>(R.id.view_click_collect).setOnClickListener {
            runWhenLogged {
                toggleCollect()
            }
        }
        requireView().findViewById<View>(R.id.view_click_share).setOnClickListener {
            launchShare()
        }
        getPager()?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Must be stored before getCurrentContent, which reads previewPosition.
                previewPosition = position
                val currentContent = getCurrentContent()
                currentContent?.let {
                    setCollectedState(it.collected)
                    AppUtils.scopeOf(viewModel).launch {
                        WallPaperInitializer.postWallpaperBehaviorView(it)
                    }
                }


            }
        })
    }

    /**
     * 设置预览底部的ui数据
     * */
    private fun setupPreviewAppList() {
        // Four-column grid that starts GONE, matching appListVisible being false.
        val adapter = ModelAdapter()
        val layoutManager = GridLayoutManager(AppContextHolder.getContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.rv_preview_app_list).let {
            it.layoutManager = layoutManager
            it.adapter = adapter
            it.visibility = View.GONE
            adapter.addModels(createPreviewAppItems())
        }
        // Every item gets the same fixed offsets from SpacingDecoration.
        requireView().findViewById<RecyclerView>(R.id.rv_preview_app_list).addItemDecoration(
            SpacingDecoration(4)
        )
    }

    /**
     * Eight fixed entries of icon and label, built once for display only.
     */
    private fun createPreviewAppItems(): MutableList<ListItem<*>> {
        return mutableListOf<ListItem<*>>().apply {
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_email, "邮件")
                )
            )
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_file, "文件")
                )
            )
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_calendar, "日历")
                )
            )
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_camera, "相机")
                )
            )
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_music, "音乐")
                )
            )
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_expedite, "加速")
                )
            )
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_browser, "浏览器")
                )
            )
            add(
                PreviewAppItemModel(
                    WallPaperApi.PreviewAppInfo(R.mipmap.icon_wow, "哇偶")
                )
            )
        }
    }

    private fun loadArguments() {
        //加载category、position数据
        category = loadServer(this, IWallpaper::class.java).fetchCurCategoryInfo().value
        arguments?.let {
            // Bundle.getInt returns 0 when the key is missing, so the preview then opens on the
            // first page.
            previewPosition = it.getInt("preview_position_key")
        }
    }

    private fun toggleCollect() {
        val content = getCurrentContent() ?: return
        AppUtils.scopeOf(viewModel).launch {
            // The current state is read from the collect icon's selected flag, which
            // setCollectedState keeps in step with content.collected.
            val isCollected = requireView().findViewById<ImageView>(R.id.iv_collect).isSelected
            if (isCollected) {
                cancelCollect(content)
            } else {
                performCollect(content)
            }
        }
    }

    private suspend fun cancelCollect(content: IWallpaper.Content) {
        // Nothing is sent without an id; on a nonzero ec the flag and UI stay unchanged.
        if (content.content_id == null) return
        val response = ServiceRegistry.instance.create(CollectionApi::class.java)
            .cancelCollect(contentId = content.content_id)
        if (response.ec == 0) {
            content.collected = false
            setCollectedState(false)
            WallPaperInitializer.handleCancelCollect(content, false)
        }
    }

    private suspend fun performCollect(content: IWallpaper.Content) {
        val contentId = content.content_id
        if (contentId.isNullOrEmpty()) return
        // Suspends until the folder dialog answers; a null or empty folder id ends the call
        // without a request.
        val (folderId, folderName) = selectCollectionFolder(contentId)
        if (folderId.isNullOrEmpty()) return
        val isColloected = content.collected
        // An uncollected item is added to the chosen folder; an already collected one is removed
        // from it with deleteCollect.
        val response = if (!isColloected) {
            ServiceRegistry.instance.create(CollectionApi::class.java)
                .collect(folderId, contentId, "")
        } else {
            // Formats the id list as a bracketed string, e.g. "42" becomes "[42]".
            val likeCollectIds = listOf(contentId).joinToString(",", "[", "]")
            ServiceRegistry.instance.create(CollectionApi::class.java)
                .deleteCollect(folderId, likeCollectIds, "")
        }
        // Either branch, on ec 0, reports to WallPaperInitializer with true and shows the
        // collected tip.
        if (response.ec == 0) {
            WallPaperInitializer.handleCancelCollect(content, true)
            markCollected(content, folderName)
        }
    }

    /**
     * Bridges the dialog callback to a suspend call: it resumes with the folder id and name and
     * ignores the third value; if the callback never fires, the coroutine stays suspended until it
     * is cancelled.
     */
    private suspend fun selectCollectionFolder(contentId: String): Pair<String?, String?> =
        suspendCancellableCoroutine { cont ->
            MeteorSelectFDialogFragment.showInFragment(
                this,
                contentId,
                true
            ) { folderId, folderName, _ ->
                cont.resume(Pair(folderId, folderName))
            }
        }

    //设置收藏成功提示逻辑
    private fun markCollected(content: IWallpaper.Content, folderName: String?) {
        // Updates the model flag and the button together so later toggles read a consistent state.
        content.collected = true
        setCollectedState(true)
        var text = "已收藏至${folderName}收藏夹"
        // Caps the tip at 9 chars plus "..."; the prefix is 4 chars, so a 2-char folder name gives
        // exactly 9 and is kept, while a 3-char name gives 10 and is cut.
        if (text.length > 9) text = text.substring(0, 9) + "..."
        //自定义一个layout view
        val tipView =
            LayoutInflater
                .from(requireContext())
                .inflate(R.layout.tip_view_collected_layout, FrameLayout(requireContext()), false)
        // Wrap-content width and a fixed 50dp height.
        val popupWindow =
            PopupWindow(
                tipView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelOffset(R.dimen.dp_50)
            )
        tipView.findViewById<View>(R.id.tips_view_root).setRoundedCorners(
            resources.getDimension(R.dimen.dp_25)
        )
        tipView.findViewById<TextView>(R.id.tips_content_tv).text = text
        val switchView = tipView.findViewById<View>(R.id.collection_switch)
        //设置圆角
        switchView.setRoundedCorners(resources.getDimension(R.dimen.dp_12))
        switchView.isClickable = true
        // Runs performCollect again on the same content, which is now collected, so after a new
        // folder choice it takes the deleteCollect branch.
        switchView.setOnClickListener {
            AppUtils.scopeOf(viewModel).launch {
                performCollect(content)
            }
        }
        // Closes the tip after 2 seconds on the main dispatcher.
        AppUtils.scopeOf(viewModel).launch(Dispatchers.Main) {
            delay(2000)
            popupWindow.dismiss()
        }
        // Shown at the bottom of this fragment's root view, 70dp up, and only while the activity
        // is not finishing.
        activity?.let {
            if (!it.isFinishing) {
                popupWindow.showAtLocation(
                    view,
                    Gravity.BOTTOM,
                    0,
                    resources.getDimensionPixelOffset(R.dimen.dp_70)
                )
            }
        }
    }


    private fun launchSetWallpaper() {
        val content = getCurrentContent() ?: return
        AppUtils.scopeOf(viewModel).launch {
            // Always requests the STATIC wallpaper kind.
            WallPaperInitializer.handleSetWallpaper(
                childFragmentManager,
                content,
                WallpaperKind.STATIC
            )
        }
    }

    private fun launchShare() {
        val content = getCurrentContent() ?: return
        AppUtils.scopeOf(viewModel).launch {
            WallPaperInitializer.handleWallpaperShare(this@WallpaperDetailsFragment, content)
        }
    }

    /**
     * Swaps between the app grid and the time image and records which one is shown in
     * appListVisible.
     */
    private fun togglePreviewAppList() {
        if (appListVisible) {
            requireView().findViewById<RecyclerView>(R.id.rv_preview_app_list).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_wallpaper_time).visibility = View.VISIBLE
            appListVisible = false
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_preview_app_list).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_wallpaper_time).visibility = View.GONE
            appListVisible = true
        }
    }

    /**
     * Uses null-safe lookups so coroutines that finish after the view is gone do nothing instead
     * of throwing.
     */
    private fun setCollectedState(collected: Boolean) {
        view?.findViewById<ImageView>(R.id.iv_collect)?.isSelected = collected
        view?.findViewById<TextView>(R.id.tv_collect)?.text =
            if (collected) "已收藏" else "收藏"
    }


    /**
     * Written only by togglePreviewAppList; updatePreviewVisibility reads it but never changes it.
     */
    private var appListVisible: Boolean = false

    /**
     * A page tap toggles whichever overlay is current and keeps the other GONE; appListVisible is
     * left unchanged, so after a tap hides the grid the next toggle still goes to the clock
     * branch.
     */
    private fun updatePreviewVisibility() {
        if (appListVisible) {
            requireView().findViewById<ImageView>(R.id.iv_wallpaper_time).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_preview_app_list).apply {
                visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_preview_app_list).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_wallpaper_time).apply {
                visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }

    }


    /**
     * Its list is the same one getCurrentContent indexes, so page positions map directly to
     * contents.
     */
    class PreviewAdapter(
        val list: List<IWallpaper.Content>, val clickBlock: () -> Unit
    ) :
        RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {

        class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById<ImageView>(R.id.iv_wallpaper)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wallpaper_details_layout, parent, false)
            return PreviewViewHolder(view)
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
            // Loading is guarded by a bounds check, but the click listener is set for every bound
            // holder.
            if (list.size > position) {
                val item = list[position]
                // The cover_url request is passed as the thumbnail of the image_url request, which
                // is center-cropped into the page.
                val requestBuilder = GlideApp.with(holder.itemView).load(item.cover_url)
                GlideApp.with(holder.itemView).load(item.image_url).thumbnail(requestBuilder)
                    .centerCrop()
                    .into(holder.imageView)
            }
            holder.imageView.setOnClickListener {
                clickBlock()
            }
        }
    }


    /**
     * 预览应用列表的间距
     * */

    class SpacingDecoration(spacing: Int) : RecyclerView.ItemDecoration() {
        /**
         * Every item gets the same offsets from dimension resources: 14dp top, 13dp on each side
         * and 5dp bottom.
         */
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // 设置上下左右间距
            outRect.apply {
                top = DimensionUtils.getPixelSize(R.dimen.dp_14)
                left = DimensionUtils.getPixelSize(R.dimen.dp_13)
                right =  DimensionUtils.getPixelSize(R.dimen.dp_13)
                bottom = DimensionUtils.getPixelSize(R.dimen.dp_5)
            }
        }
    }
}
