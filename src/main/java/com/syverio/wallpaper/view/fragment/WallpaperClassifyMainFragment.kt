/*
 * Hosts a category screen that switches between the grid fragment and a horizontal list fragment,
 * each in its own frame container, under a toolbar whose title follows the shared current-category
 * value from IWallpaper. openCategory and loadDetails are the entry points: they set that shared
 * category, fetching it by id first in loadDetails, and then launch CommonShowFmActivity with this
 * fragment's class name. loadData observes the title, shows the grid first and wires the toolbar
 * buttons. The right button toggles between the two views, and each switch also restyles the
 * status bar and the back icon. The shared category is cleared when the view is torn down outside
 * a configuration change.
 */
package com.syverio.wallpaper.view.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.syverio.wallpaper.R
import com.syverio.wallpaper.model.WallPaperApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.wallpaper.IWallpaper
import app.util.launchActivity
import app.log.log as logShow
import app.network.Http as ServiceRegistry
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import app.util.StatusBarUtils as SystemBarHelper
import app.toast.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.changeMarginTop

/**
 * 壁纸分类的主入口fragment
 */
class WallpaperClassifyMainFragment : BaseTabOptionSimpleFragment() {
    companion object {

        /**
         * The category is posted before the launch, so observers of the shared value can receive
         * it, and a null category is posted as well. The extras carry this fragment's class name
         * and extra_not_title; the empty Bundle adds nothing.
         */
        fun openCategory(categoryInfo: IWallpaper.Category?) {
            loadServer(IWallpaper::class.java)
                .fetchCurCategoryInfo().postValue(categoryInfo)
            val prepareLaunchIntent = Intent().apply {
                putExtra("fragment_name", WallpaperClassifyMainFragment::class.java.name)
                putExtra("extra_not_title", true)
                putExtras(Bundle())
            }
            launchActivity(
                CommonShowFmActivity::class.java,
                prepareLaunchIntent
            )
        }

        /**
         * A null id does nothing. The fetch runs in GlobalScope, which is not tied to any screen's
         * lifecycle, and then switches to the main thread to post and launch. If the response or
         * its data is null, openCategory still runs with a null category.
         */
        fun loadDetails(categoryId: String?) {
            categoryId?.let {
                GlobalScope.launch {
                    val model = ServiceRegistry.GsonHolder.createApi(WallPaperApi::class.java)
                        .fetchWallpaperDetails(it)
                    withContext(Dispatchers.Main) {
                        openCategory(model?.data?.category)
                    }
                }
            }
        }
    }

    override fun initView(v: View) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wallpaper_classify_main_layout
    }

    /**
     * 监听分类标题的变化并更新UI。
     */
    private fun observeCategoryTitle() {
        loadServer(IWallpaper::class.java).fetchCurCategoryInfo()
            .observe(
                this,
                Observer {
                    // A null category sets the title text to null.
                    val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = it?.category_title
                }
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared category when this view goes away other than for a configuration
        // change, so the next openCategory starts from an empty value.
        if (activity?.isChangingConfigurations != true) {
            loadServer(IWallpaper::class.java).fetchCurCategoryInfo().postValue(null)
        }
    }

    override fun loadData() {
        observeCategoryTitle()
        showGridView()
        setupClickListeners()
    }

    /**
     * Toggles between grid view and horizontal list view.
     */
    private fun toggle() {
        val layoutGrid = view?.findViewById<FrameLayout>(R.id.fl_cur_grid_fl)
        // The choice rests on the grid container's visibility; if that container is not found, the
        // grid is shown.
        if ((layoutGrid != null && layoutGrid.isVisible)) {
            showHListView()
        } else {
            showGridView()
        }
    }

    /**
     * The tags identify each child in childFragmentManager, so attachChildFragment can tell
     * whether one already exists.
     */
    private val gridChildTag = "WallpaperClassifyMainFragment_grid_child"

    private val hListChildTag = "WallpaperClassifyMainFragment_h_list_child"

    /**
     * These fields hold the created children, so each child is created at most once per instance
     * of this fragment; later switches only change the visibility of the containers.
     */
    private var gridFragment: WallpaperClassifyGridFragment? = null

    private var hListFragment: WallpaperClassifyHListFragment? = null

    /**
     * The first call creates and attaches the grid and shows its container. Later calls only show
     * the grid container and hide the list container. Both paths then set a white status bar with
     * dark icons, push the toolbar below the status bar and use the black back arrow.
     */
    private fun showGridView() {
        if (gridFragment == null) {
            val fragment = WallpaperClassifyGridFragment()
            gridFragment = fragment
            fragment.let {
                val layoutGrid = view?.findViewById<FrameLayout>(R.id.fl_cur_grid_fl)
                if (layoutGrid != null) {
                    layoutGrid.visibility = View.VISIBLE
                }
                val layoutHList = view?.findViewById<FrameLayout>(R.id.fl_cur_h_list_fl)
                if (layoutHList != null) {
                    layoutHList.visibility = View.GONE
                }
                val layoutCurGridFl = view?.findViewById<FrameLayout>(R.id.fl_cur_grid_fl)
                attachChildFragment(layoutCurGridFl?.id, it, gridChildTag)
            }
        } else {
            val layoutGrid = view?.findViewById<FrameLayout>(R.id.fl_cur_grid_fl)
            if (layoutGrid != null) {
                layoutGrid.visibility = View.VISIBLE
            }
            val layoutHList = view?.findViewById<FrameLayout>(R.id.fl_cur_h_list_fl)
            if (layoutHList != null) {
                layoutHList.visibility = View.GONE
            }
        }
        activity?.let {
            SystemBarHelper.setStatusBarColor(it, Color.WHITE)
            SystemBarHelper.setStatusBarDarkMode(it.window, true)
        }
        context?.let {
            requireView().findViewById<View>(R.id.ic_toolbar).changeMarginTop(
                StatusBarUtils.getStatusBarHeight(it)
            )
        }
        requireView().findViewById<ImageView>(R.id.iv_left).setImageDrawable(
            DimensionUtils.getDrawable(R.drawable.left_black_arrow)
        )
    }

    /**
     * Attaches a child fragment to the given frame layout.
     *
     * @param containerViewId The ID of the frame layout to attach the fragment to.
     * @param fragment The fragment to be attached.
     * @param tag The tag of the child fragment.
     */
    private fun attachChildFragment(containerViewId: Int?, fragment: Fragment, tag: String) {
        // With no child under the tag, the fragment is added; with an existing one, it is replaced
        // by the new instance. A null container id commits nothing. commitAllowingStateLoss lets
        // the commit go through after state is saved, but the transaction can then be lost on
        // restore.
        val findFg = childFragmentManager.findFragmentByTag(tag)
        when {
            containerViewId != null && findFg == null -> {
                childFragmentManager.beginTransaction()
                    .add(
                        containerViewId,
                        fragment,
                        tag
                    )
                    .commitAllowingStateLoss()
            }
            containerViewId != null && findFg != null -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        containerViewId,
                        fragment,
                        tag
                    )
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun showHListView() {
        if (hListFragment == null) {
            val originCategoryInfo =
                loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value
            // This blocks only when the item list exists and is empty; a null category or null
            // items go on to create the list. The early return leaves hListFragment null and the
            // grid visible, so the next toggle checks again.
            if (originCategoryInfo?.items?.isEmpty() == true) {
                ToastUtils.showShort("暂时还没有壁纸哦~")
                return
            }
            val fragment = WallpaperClassifyHListFragment()
            hListFragment = fragment
            fragment.let {
                val layoutGrid = view?.findViewById<FrameLayout>(R.id.fl_cur_grid_fl)
                if (layoutGrid != null) {
                    layoutGrid.visibility = View.GONE
                }
                val layoutHList = view?.findViewById<FrameLayout>(R.id.fl_cur_h_list_fl)
                if (layoutHList != null) {
                    layoutHList.visibility = View.VISIBLE
                }
                val flCurHListFl = view?.findViewById<FrameLayout>(R.id.fl_cur_h_list_fl)
                attachChildFragment(flCurHListFl?.id, it, hListChildTag)
            }
        } else {
            val layoutGrid = view?.findViewById<FrameLayout>(R.id.fl_cur_grid_fl)
            if (layoutGrid != null) {
                layoutGrid.visibility = View.GONE
            }
            val flCurHListFl = view?.findViewById<FrameLayout>(R.id.fl_cur_h_list_fl)
            if (flCurHListFl != null) {
                flCurHListFl.visibility = View.VISIBLE
            }
        }
        // The list view uses a transparent status bar and a white back icon, and the toolbar
        // margin is reapplied.
        activity?.let {
            SystemBarHelper.setTransparentStatusBar(it.window)
        }
        context?.let {
            requireView().findViewById<View>(R.id.ic_toolbar).changeMarginTop(
                StatusBarUtils.getStatusBarHeight(it)
            )
        }
        requireView().findViewById<ImageView>(R.id.iv_left)
            .setImageDrawable(
                DimensionUtils.getDrawable(R.mipmap.icon_wallpaper_style_toolbar_white_left)
            )
    }

    /**
     * 设置点击事件监听器
     */
    private fun setupClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_right).setOnClickListener(
            View.OnClickListener {
                // The selected state is read after the toggle: it is true when the grid container
                // is hidden or missing. If the empty-items toast blocked the switch, the grid
                // stays visible and the state is false.
                toggle()
                val layoutGrid = view?.findViewById<FrameLayout>(R.id.fl_cur_grid_fl)
                val selectedState = layoutGrid == null || !layoutGrid.isVisible
                "handleViewListener-------selectedState----$selectedState".logShow()
                view?.findViewById<ImageView>(R.id.iv_right)?.isSelected = selectedState
            }
        )
        view?.findViewById<ImageView>(R.id.iv_left)?.setOnClickListener {
            // Back finishes the hosting activity rather than popping this fragment.
            activity?.finish()
        }
    }
}
