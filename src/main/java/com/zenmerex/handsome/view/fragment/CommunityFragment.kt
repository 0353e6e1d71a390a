/*
 * A two-page tab host (follows and posts) that extends a scrolling tab-group base, styles the tab
 * bar and its indicator, and recolors tab titles while the pager is dragged. setupViews wraps each
 * tab in a TabInfoWrapper, which holds two colors and a callback that sets that tab's title color.
 * TabPageChangeListener reads the current and target page from pager scroll callbacks and, during
 * a drag, builds three color gradients once per gesture and gives each tab the color at the
 * current offset. When scrolling settles it applies a final offset of 0 or 1, adopts the pager's
 * page and clears the gradients. Each update also reaches the public pageScrollListener and sets a
 * shadow on the selected tab's title.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.galravan.mmutil.view.BugFixViewPager
import app.util.AppUtils
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import app.list.BaseResultViewModel as GroupViewModel
import app.ui.tab.IndicatorDrawer as DefaultSlidingIndicator
import app.ui.tab.TextBadgeTab as TabEntry
import app.ui.tab.TabItem as TabInfo
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.SearchActivity
import app.util.ColorBlender.ColorGradient as ColorEvaluator
import app.util.ResourceUtils as DimensionUtils
import app.util.ResourceUtils as ScreenUtils
import kotlinx.android.synthetic.main.fragment_community.*
import app.util.ViewUtils

class CommunityFragment : BaseScrollTabGroupFragment() {

    /**
     * External hook called with (current page, target page, offset) on each color update, once the
     * update succeeds; when null, nobody is notified.
     */
    var pageScrollListener: ((Int, Int, Float) -> Unit)? = null

    /**
     * Order matters: index 1 must stay the posts tab, because onTabSelected and top_view_click
     * cast getTabFragment(1) to HomeDynamicFragment. Each bundle carries a page_name, and the
     * posts tab also passes the class name of UploadTaskIndicateFragment.
     */
    val tabs: List<TabEntry> = listOf(TabEntry("关注", HomeAttentionFragment::class.java, Bundle().apply {
        putString("page_name", "home_follows")
    }, false), TabEntry("动态", HomeDynamicFragment::class.java, Bundle().apply {
        putString("task_indicate_name", UploadTaskIndicateFragment::class.java.name)
        putString("page_name", "home_posts")
    }, false))

    override fun getLayoutId(): Int {
        return R.layout.fragment_community
    }

    override fun getTabSpacing(): Int {
        return resources.getDimensionPixelOffset(com.zenmerex.router.R.dimen.dp_3)
    }

    /**
     * Hands the base the same TabEntry instances whose titleView setupViews later colors and
     * shadows.
     */
    override fun createTabItems(): List<TabInfo> {
        return tabs
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        search_trigger_iv.setOnClickListener { AppUtils.startActivity(this@CommunityFragment, SearchActivity::class.java, Bundle()) }
    }

   override fun onTabSelected(position: Int, fragment: BaseTabOptionFragment<*>) {
        super.onTabSelected(position, fragment)
        // Acts only while the posts page (index 1) is current and its fragment exists; the null
        // check keeps the cast from running on a missing fragment.
        if (getCurrentItem() == 1 && getTabFragment(1) != null) (getTabFragment(1) as HomeDynamicFragment).scrollFeedToTop()
    }

    override fun onViewCreated(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupViews() {

        tablayout_id.setMarginRight(resources.getDimensionPixelSize(com.zenmerex.router.R.dimen.dp_20))

        super.setupViews()

        // 选中动态列表
        view?.post { selectTab(1) }

        // Wrappers are built in the same order as tabs. TabPageChangeListener looks them up by
        // page index, so index i colors the titleView of tabs[i].
        val tabInfoWrappers = tabs.map { tabInfo ->
            TabInfoWrapper().apply {
                // bind tabInfo here
                bindTab(tabInfo)

                normalColor = Color.parseColor("#333333")
                selectedColor = Color.parseColor("#666666")
                textColorListener = {
                    tabInfo.titleView?.setTextColor(it)
                }
            }

        }

        // Indicator size, margin and color are set only when the base supplies a
        // DefaultSlidingIndicator; any other indicator keeps its own look.
        slidingIndicator?.run {
            if (slidingIndicator is DefaultSlidingIndicator) {
                val indicator = slidingIndicator as DefaultSlidingIndicator
                indicator.bottomMargin = DimensionUtils.getPixelSize(com.zenmerex.router.R.dimen.dp_5)
                indicator.indicatorWidth = DimensionUtils.getPixelSize(com.zenmerex.router.R.dimen.dp_17)
                indicator.setIndicatorHeight(DimensionUtils.getPixelSize(com.zenmerex.router.R.dimen.dp_2_5))
                indicator.setIndicatorColor(Color.parseColor("#FFD600"))
            }
        }

        // currentPosition is read here, before the posted selectTab(1) runs; the listener takes
        // viewPager.currentItem again when scrolling goes idle. The forwarded callback gives the
        // title at getCurrentItem() a shadow radius of 3 and every other title a radius of 0.
        pagertabcontent.addOnPageChangeListener(
            TabPageChangeListener(
                currentPosition = getCurrentItem(),
                viewPager = pagertabcontent,
                tabInfos = tabInfoWrappers,
                pageScrollListener = { currentPosition, targetPosition, scrollOffset ->
                    pageScrollListener?.invoke(currentPosition, targetPosition, scrollOffset)
                    // 标签选中字体设置
                    tabs.forEachIndexed { index, tabInfo ->
                        tabInfo.titleView?.setShadowLayer(if (index == getCurrentItem()) 3f else 0f, 0f, 1f, Color.parseColor("#ffffd600"))
                    }
                }
            )
        )

        // Pushes the tab bar below the status bar.
        ViewUtils.setMarginTop(tablayout_id, ScreenUtils.getStatusBarHeight(activity))

        // Tapping the top strip scrolls the posts feed to the top, under the same guard as
        // onTabSelected.
        top_view_click.setOnClickListener {
            if (getCurrentItem() == 1 && getTabFragment(1) != null) (getTabFragment(1) as HomeDynamicFragment).scrollFeedToTop()
        }

        search_trigger_iv.visibility = View.VISIBLE
        share_trigger_iv.visibility = View.GONE

    }

    /**
     * Per-tab color pair plus a callback that applies a computed color; the page listener works
     * only through these and never touches views directly.
     */
    class TabInfoWrapper {

        /**
         * text color listener
         */
        var textColorListener: ((color: Int) -> Unit)? = null

        /**
         * Normal color, unselected state color
         */
        var normalColor: Int = -1

        /**
         * Select the color
         */
        var selectedColor: Int = -1

        fun bindTab(tabInfo: TabEntry) {

        }
    }


    /**
     * Inner class so it can reach the fragment's pagertabcontent. Positions are page indices into
     * tabInfos.
     */
    inner class TabPageChangeListener(
        /**
         * set currentPosition
         */
        private var currentPosition: Int,
        private val viewPager: BugFixViewPager,
        private val tabInfos: List<TabInfoWrapper>,
        private var pageScrollListener: ((Int, Int, Float) -> Unit)?
    ) : ViewPager.OnPageChangeListener {

        /**
         * Page the current drag is heading toward; it starts at 0 and is set only in
         * onPageScrolled.
         */
        private var targetPosition: Int = 0

        /**
         * Progress from currentPosition toward targetPosition, in the range 0..1.
         */
        private var scrollOffset = 0f

        /**
         * Gradients are cached per gesture. This one runs from the current tab's selectedColor to
         * the target's normalColor, the next from normalColor to the target's selectedColor, and
         * the third is normal-to-normal for uninvolved tabs.
         */
        private var currentRecycledColorRegisterIndex: ColorEvaluator? = null

        private var selectedRecycledColorRegisterIndex: ColorEvaluator? = null

        private var otherRecycledColorRegisterIndex: ColorEvaluator? = null

        /**
         * The gradients are built only when the first is null, so the endpoints are fixed by the
         * first call of a gesture. Example: current 0, target 1, offset 0.4. Tab 0 gets the color
         * at 0.4 on the selected-to-normal gradient, and tab 1 the color at 0.4 on
         * normal-to-selected. With two tabs, the filtered list of other tabs is empty.
         */
        fun updateTabColors() {
            val currentTabInfo = tabInfos[currentPosition]
            val targetTabInfo = tabInfos[targetPosition]

            val otherSelectedTabInfos = tabInfos.filter { tabInfo ->
                tabInfo != currentTabInfo && tabInfo != targetTabInfo
            }

            if (currentRecycledColorRegisterIndex == null) {
                currentRecycledColorRegisterIndex = ColorEvaluator(currentTabInfo.selectedColor, targetTabInfo.normalColor)

                selectedRecycledColorRegisterIndex = ColorEvaluator(currentTabInfo.normalColor, targetTabInfo.selectedColor)

                otherRecycledColorRegisterIndex = ColorEvaluator(currentTabInfo.normalColor, targetTabInfo.normalColor)

                ColorEvaluator(currentTabInfo.normalColor, targetTabInfo.normalColor)
            }

            // Any exception is printed and swallowed. It skips the remaining tabs and the
            // pageScrollListener call for that update.
            try {
                currentTabInfo.textColorListener?.invoke(currentRecycledColorRegisterIndex!!.interpolate(scrollOffset))
                targetTabInfo.textColorListener?.invoke(selectedRecycledColorRegisterIndex!!.interpolate(scrollOffset))

                otherSelectedTabInfos.forEach { otherTabInfo -> otherTabInfo.textColorListener?.invoke(otherRecycledColorRegisterIndex!!.interpolate(scrollOffset)) }

                pageScrollListener?.invoke(currentPosition, targetPosition, scrollOffset)
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
        }

        /**
         * State 0 is ViewPager.SCROLL_STATE_IDLE. Offset 1 means the page changed and 0 means it
         * snapped back. updateTabColors must run before currentPosition is replaced so the final
         * colors use the old pair. Example: current 0, released on page 1 → offset 1, tab 0 ends
         * at normal, tab 1 at selected, then current becomes 1.
         */
        override fun onPageScrollStateChanged(state: Int) {
            // 左右滑动
            if (state == 0) {
                scrollOffset = if (currentPosition != viewPager.currentItem) {
                    1f
                } else {
                    0f
                }
                updateTabColors()
                this.currentPosition = viewPager.currentItem
                this.currentRecycledColorRegisterIndex = null
                selectedRecycledColorRegisterIndex = null
                otherRecycledColorRegisterIndex = null
            }
        }

        /**
         * Forward drag: position equals current, so the target is the next page. Backward drag:
         * position is below current, so the target is that page and the offset is inverted.
         * Example: current 1, position 0, positionOffset 0.3 → target 0, scrollOffset 0.7. After
         * the pager switches page, the target is clamped down to currentItem.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // 滑动
            if (position == currentPosition && positionOffset > 0) {
                targetPosition = position + 1
                scrollOffset = positionOffset
            }
            if (position < currentPosition && positionOffset > 0) {
                targetPosition = position
                scrollOffset = 1 - positionOffset
            }
            if (currentPosition != viewPager.currentItem && targetPosition > viewPager.currentItem) {
                targetPosition = viewPager.currentItem
            }

            // Colors change only while the user drags; settling motion still updates the target
            // and offset, but they are applied only when the state goes idle.
            if (!viewPager.isDragging()) {
                return
            }
            if (!pagertabcontent.isDragging()) {
                return
            }

            // Nothing to blend when the target equals the current page.
            if (currentPosition == targetPosition) {
                return
            }
            updateTabColors()
        }

        /**
         * Clearing only this gradient is enough, because updateTabColors rebuilds all three
         * whenever this one is null.
         */
        override fun onPageSelected(position: Int) {
            currentRecycledColorRegisterIndex = null
        }
    }
}
