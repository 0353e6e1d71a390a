/*
 * A scrolling tab group that builds one HottestOrRankingDetailsFragment tab per category in its
 * arguments. Each tab receives the group's post type, sort and day along with its own category.
 * Child tabs call setToolbarVisible while scrolling, and onTabChanged syncs it with the newly
 * shown tab's atTop. setToolbarVisible slides the tab strip and the toolbar background up by the
 * strip's height, or back to zero. lastTopVisible skips repeated requests. refreshCurrentTab asks
 * the current tab to reload the cover.
 */
package com.zenmerex.dynamic.view.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import kit.util.resource.DimensionUtils
import kit.app.base.tab.DefaultSlidingIndicator
import kit.app.base.tab.TabEntry
import kit.app.base.tab.TabInfo
import kotlinx.android.synthetic.main.fragment_hottest_ranking_inner_layout.*

/**
 * 热门 / 排行的fragment
 * 以及下面的各种category
 */
class HottestOrRankingInnerFragment : BaseScrollTabGroupFragment() {
    // Null until the first call, so the first request always animates; afterwards it holds the
    // last requested state.
    private var lastTopVisible: Boolean? = null

    override fun getTabSpacing(): Int {
        return DimensionUtils.getDimensionPixelSize(R.dimen.dp_2)
    }

    override fun buildTabs(): List<TabInfo> {
        val list = mutableListOf<TabInfo>()
        arguments?.apply {
            // With no categories argument the tab list stays empty; each category's title becomes
            // its tab label.
            this.getParcelableArrayList<DynamicApi.Category>("categories_key")?.let { itList ->
                list.addAll(itList.map { category ->
                    TabEntry(category.title,
                            HottestOrRankingDetailsFragment::class.java,
                            Bundle().apply {
                                // Inside Bundle().apply, arguments still resolves to this
                                // fragment's arguments, so each tab copies the group's values.
                                putString("post_type_key", arguments?.getString("post_type_key"))
                                putString("post_sort_key", arguments?.getString("post_sort_key"))
                                putParcelable("category_key", category)
                                putParcelable("day_key", arguments?.getParcelable<Parcelable>("day_key"))
                            },
                            0f,
                            false)
                })
            }
        }
        return list
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hottest_ranking_inner_layout
    }

    override fun onTabChanged(index: Int, fragment: BaseTabOptionFragment<*>?) {
        super.onTabChanged(index, fragment)
        (fragment as? HottestOrRankingDetailsFragment)?.let {
            // A fresh tab reports true, so switching to it shows the toolbar.
            setToolbarVisible(it.isAtTop())
        }
    }

    // 不执行父类的处理
    override fun onViewCreated(view: View) {
    }

    override fun initView() {
        tablayout_id.setMarginRight(DimensionUtils.getDimensionPixelSize(R.dimen.dp_20))
        super.initView()
        (tabIndicator as? DefaultSlidingIndicator)?.apply {
            this.setIndicatorWidth(DimensionUtils.getDimensionPixelSize(R.dimen.dp_6))
            this.setIndicatorHeight(DimensionUtils.getDimensionPixelSize(R.dimen.dp_2))
            this.setIndicatorRadius(DimensionUtils.getDimensionPixelSize(R.dimen.dp_1))
            this.setIndicatorColor(DimensionUtils.getColor(R.color.color_FFD600))
        }
    }

    fun refreshCurrentTab() {
        // Tabs of any other type are skipped.
        if (isAdded) {
            (getCurrentFragment() as? HottestOrRankingDetailsFragment)?.handleShowCover()
        }
    }

    fun setToolbarVisible(visible: Boolean) {
        if (lastTopVisible == visible) return
        tablayout_id?.let {
            // Height is read at call time; before layout it is 0, so hiding would move the views
            // by 0.
            val measuredHeight = it.height
            if (visible) {
                tablayout_id?.animate()?.translationY(0f)?.setInterpolator(AccelerateDecelerateInterpolator())
                view_toolbar_bg?.animate()?.translationY(0f)?.setInterpolator(AccelerateDecelerateInterpolator())
            } else {
                // The background moves by the tab strip's height, not its own, so both stay in
                // step.
                tablayout_id?.animate()?.translationY(-measuredHeight.toFloat())?.setInterpolator(AccelerateDecelerateInterpolator())
                view_toolbar_bg?.animate()?.translationY(-measuredHeight.toFloat())?.setInterpolator(AccelerateDecelerateInterpolator())
            }
        }
        // Recorded even when tablayout_id is null, so the same value is not retried later.
        lastTopVisible = visible
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
