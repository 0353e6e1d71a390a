/*
 * Hosts the four home tabs in a ViewPager and recolors the tab titles and indicator as the user
 * swipes between them. loadData builds one TabItemState per tab with its selected and unselected
 * colors, then hands them to PageChangeListener. That listener tracks the page a swipe starts from
 * and the page it heads toward, and blends colors between them with ColorBlender gradients. Tab 0
 * needs a logged-in user, guarded by loginPrompted and loginRedirected. Tab 3 switches the theme
 * to white, shows share instead of search, and wraps its drawer listener so the tab strip fades
 * and paging locks while the drawer moves.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.galravan.mmutil.view.BugFixViewPager
import com.google.gson.JsonObject
import app.navigation.ActivityUtils
import app.list.BaseResultViewModel
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import app.ui.tab.IndicatorDrawer as DefaultSlidingIndicator
import app.ui.tab.TabItem
import app.ui.tab.TextBadgeTab
import app.image2.UserStore
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.SearchActivity
import com.zenmerex.handsome.view.dialog.OperationDialog
import app.content.label.MainActivityViewModel
import app.content.label.OperationConfigViewModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.zenmerex.share.helper.ShareHelper
import app.util.ColorBlender
import app.util.ResourceUtils as DensityUtils
import app.util.StatusBarUtils
import kotlinx.android.synthetic.main.home_page_fragment_layout.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.changeMarginTop

class HomePageFragment : BaseScrollTabGroupFragment() {

    /**
     * The order fixes the indices used everywhere below: 0 needs login, 1 is selected by default,
     * 2 has a refreshable feed, and 3 is the video tab with the share button and white theme.
     */
    private val tabInfos: List<TextBadgeTab>
    /**
     * Set when the current-user observer moves a logged-out user off tab 0; it holds back the
     * swipe-time login prompt until onPageSelected clears it.
     */
    var loginRedirected = false
    /**
     * Keeps the swipe check from starting more than one login flow per visible session; onStop
     * resets it.
     */
    var loginPrompted = false
    /**
     * Receives the current position, target position and progress from PageChangeListener on each
     * color update.
     */
    private var scrollListener: ((Int, Int, Float) -> Unit)? = null

    init {
        tabInfos = listOf(
            TextBadgeTab("关注", HomeAttentionFragment::class.java, null, false),
            TextBadgeTab("推荐", HomeRecommendFragment::class.java, null, false),
            TextBadgeTab("动态", HomeDynamicFragment::class.java, Bundle().apply {
                putString("task_indicate_name", UploadTaskIndicateFragment::class.java.name)
            }, false),
            TextBadgeTab("视频", ContentFullFragment::class.java, null, false)
        )
    }


    fun getDrawerOffset(): Int {
        return resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_45)
    }

    override fun onFragmentCreated(fragment: BaseTabOptionFragment<*>, position: Int) {
        super.onFragmentCreated(fragment, position)
        if (fragment is ContentFullFragment) {
            // The original listener still receives every callback; the wrapper adds fading and
            // locking of this fragment's tab strip and pager.
            fragment.drawerListener = DrawerListenerWrapper(fragment.drawerListener)
        }
    }

    override fun createTabItems(): List<TabItem> {
        return tabInfos
    }


    /**
     * loadData builds one of these per tab; PageChangeListener calls colorListener to paint that
     * tab's title with a blended color.
     */
    class TabItemState {
        var selectedColor = Color.WHITE
        var unselectedColor = Color.WHITE
        var colorListener: ((Int) -> Unit)? = null

        fun bindTabInfo(tab: TextBadgeTab) {
            // Intentionally empty.
        }
    }


    override fun onTabSelected(index: Int, fragment: BaseTabOptionFragment<*>) {
        super.onTabSelected(index, fragment)
        // The view model is scoped to the activity, so anything observing theme there sees the
        // switch; index 3 gets WHITE and every other index BLACK.
        ViewModelProvider(activity!!).get(MainActivityViewModel::class.java)
            .theme.value = if (index == 3) MainActivityViewModel.ThemeColor.WHITE else MainActivityViewModel.ThemeColor.BLACK

        search_trigger_iv.isVisible = index != 3
        share_trigger_iv.isVisible = index == 3

    }

    override fun checkLoginDoRefresh(position: Int, fragment: BaseTabOptionFragment<*>?) {
        super.checkLoginDoRefresh(position, fragment)
        // getTabFragment can return null before the page exists; the cast relies on tab 1 being
        // HomeRecommendFragment as declared in tabInfos.
        if (position == 1 && getTabFragment(1) != null) {
            (getTabFragment(1) as HomeRecommendFragment).resetAppBarPosition()
        }
    }

    override fun onStop() {
        super.onStop()
        // Lets the next visible session show the login prompt again.
        loginPrompted = false
    }

    override fun getLayoutId(): Int {
        return R.layout.home_page_fragment_layout
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        search_trigger_iv
            .setOnClickListener { ActivityUtils.startVisibleActivityWithBundle(this, SearchActivity::class.java, Bundle()) }
    }

    override fun initView(view: View) {

        view!!.findViewById<View>(R.id.share_trigger_iv).setOnClickListener {
            // The cast relies on tab 3 being ContentFullFragment; a null current item makes
            // shareContent return without sharing.
            val fullFragment = getTabFragment(3) as ContentFullFragment
            val content = fullFragment.getCurrentLists()

            fun shareContent(content: Lists?) {
                if (content == null)
                    return
                // Content type 2 is shared by its video url, every other type by its image url.
                val imagePath = if (content.content_type == 2) content.video_url else content.image_url
                ShareHelper.reportShare(content.track_info)
                MeteorShareOrInviteDialogFragment.showShareDialog(this, "content", content.id, imagePath, content.content_type, content.trace_info)
            }

            shareContent(content)

        }
    }

    override fun loadData() {

        tablayout_id.setMarginRight(resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_20))

        super.loadData()
        // Selects Recommend after the base class has built the tabs, so PageChangeListener below
        // starts from currentItem 1.
        selectTab(1)

        // Tabs 0 to 2 use dark grey on the light theme, and every other index uses translucent
        // white for the video tab's dark background.
        fun getSelectedColor(index: Int): Int {
            return when (index) {
                1 -> Color.parseColor("#333333")
                2 -> Color.parseColor("#333333")
                0 -> Color.parseColor("#333333")
                else -> Color.parseColor("#e6ffffff")
            }
        }

        fun getUnselectedColor(index: Int): Int {
            return when (index) {
                1 -> Color.parseColor("#666666")
                2 -> Color.parseColor("#666666")
                0 -> Color.parseColor("#666666")
                else -> Color.parseColor("#ccffffff")
            }
        }


        // The list follows tabInfos order, so an index into currentTabs equals the pager index
        // that updateTabColors uses.
        val currentTabs: List<TabItemState> = tabInfos.mapIndexed { index, tab ->
            TabItemState().apply {
                bindTabInfo(tab)
                val selectedColorId = getSelectedColor(index)
                selectedColor = selectedColorId
                unselectedColor = getUnselectedColor(index)
                colorListener = {
                    tab.titleView?.setTextColor(it)
                }
            }
        }


        // The lambda reads getScrollListener at call time, so a listener set later through
        // setScrollListener still receives updates.
        pagertabcontent.addOnPageChangeListener(
            PageChangeListener(
                currentItem, pagertabcontent,
                currentTabs, slidingIndicator as DefaultSlidingIndicator
            ) { currentPosition, targetPosition, offset ->
                getScrollListener()?.invoke(currentPosition, targetPosition, offset)
            }
        )

        // While loading is true, paging is locked and the tab strip and share button are hidden;
        // after loading, share reappears only on tab 3.
        ViewModelProvider(activity!!).get(MainActivityViewModel::class.java).loading.observe(this, Observer {
            pagertabcontent.setScrollable(!it)
            tablayout_id.isVisible = !it
            share_trigger_iv.isVisible = !it && currentItem == 3
            share_trigger_iv.setColorFilter(Color.parseColor("#ccffffff"))
        })


        // Pushes the tab strip down by the status bar height.
        tablayout_id.changeMarginTop(DensityUtils.getStatusBarHeight(activity))
        // A missing user while tab 0 is showing falls back to tab 1; loginRedirected then stops
        // onPageScrolled from starting a login prompt for that same move.
        loadServer(IAccount::class.java).fetchCurUser().observe(this, Observer { userInfoModel ->
            if (userInfoModel == null && currentItem == 0) {
                selectTab(1)
                loginRedirected = true
            }
        })


        // A tap acts only on tab 1 (resets the app bar) or tab 2 (refreshes the feed); other tabs
        // ignore it.
        top_view_click.setOnClickListener {
            if (currentItem == 1) {
                if (getTabFragment(1) != null) {
                    (getTabFragment(1) as HomeRecommendFragment).resetAppBarPosition()
                }
            }
            if (currentItem == 2) {
                if (getTabFragment(2) != null) {
                    (getTabFragment(2) as HomeDynamicFragment).refreshFeed()
                }
            }
        }

        OperationConfigViewModel.popupType1LiveData
            .observe(this, SubscriptionObserver(this))
    }


    /**
     * Shows the operation popup once: after showing it, all of this fragment's observers on
     * popupType1LiveData are removed and the display is reported.
     */
    class SubscriptionObserver(private val fragment: HomePageFragment) : Observer<JsonObject?> {
        override fun onChanged(t: JsonObject?) {
            if (t != null) {
                // No operation popup while the subscribe flag is set.
                val prefs = UserStore.getPrefs()
                // The flag defaults to true, so a missing key also blocks the popup; only an
                // explicit false, or null prefs, lets it through.
                if (prefs != null && prefs.getBoolean("key_subscribe_show", true)) {
                    return
                }
                ActivityUtils.getViewModelScope(fragment.viewModel).launch {
                    delay(100)
                    val popup = OperationDialog().apply {
                        arguments = Bundle().apply {
                            putString("key_params", t.toString())
                        }
                    }
                    // Falls back to childFragmentManager when the fragment has no activity.
                    popup.showSafely(fragment.activity?.supportFragmentManager
                        ?: fragment.childFragmentManager, "OperationDialog1")
                    OperationConfigViewModel.popupType1LiveData
                        .removeObservers(fragment)
                    OperationConfigViewModel.onPopupDisplayed(t)
                }
            }

        }
    }

    fun getScrollListener(): ((Int, Int, Float) -> Unit)? {
        return scrollListener
    }

    fun setScrollListener(callback: ((Int, Int, Float) -> Unit)?) {
        this.scrollListener = callback
    }

    inner class PageChangeListener(
        position: Int,
        private val viewPager: BugFixViewPager,
        private val tabInfos: List<TabItemState>,
        private val tabIndicator: DefaultSlidingIndicator,
        private var scrollCallback: ((Int, Int, Float) -> Unit)?
    ) : ViewPager.OnPageChangeListener {
        /**
         * currentPosition changes only when scrolling goes idle or in the 0 to 3 case of
         * updateTabColors; targetPosition and positionOffset hold the page being approached and
         * the progress toward it, from 0 to 1.
         */
        private var targetPosition: Int = 0
        private var currentPosition: Int = position
        private var positionOffset = 0f
        /**
         * The gradients are built at the first color update of a swipe and cleared on idle, so
         * each swipe blends its own pair of tabs.
         */
        private var mStartEvaluator: ColorBlender.ColorGradient? = null
        private var mMidEvaluator: ColorBlender.ColorGradient? = null
        private var mEndEvaluator: ColorBlender.ColorGradient? = null
        private var mIndicatorEvaluator: ColorBlender.ColorGradient? = null

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // On idle, progress is forced to 1 if the page changed or 0 if it snapped back,
                // and colors are painted before currentPosition moves to the new page.
                positionOffset = if (currentPosition != viewPager.currentItem) 1f else 0f
                updateTabColors()
                currentPosition = viewPager.currentItem
                mStartEvaluator = null
                mMidEvaluator = null
                mEndEvaluator = null
                mIndicatorEvaluator = null
                search_trigger_iv.isVisible = viewPager.currentItem != 3
                share_trigger_iv.isVisible = viewPager.currentItem == 3
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Swiping to the first tab needs a logged in user.
            if (position == 0 && positionOffset < 1 && !loadServer(IAccount::class.java).isLogged() && !loginRedirected) {
                if (!loginPrompted) {
                    loginPrompted = true
                    loadServer(IAccount::class.java).doLogin().observe(
                        this@HomePageFragment,
                        Observer {
                            if (it != null) {
                                pagertabcontent.setCurrentItem(0, true)
                            }
                        }
                    )
                }
                // The snap back also runs when a prompt is already open, so tab 0 stays out of
                // reach until login.
                pagertabcontent.setCurrentItem(1, false)
                return
            }
            if (search_trigger_iv.isVisible) {
                search_trigger_iv.isVisible = targetPosition != 3
            }

            share_trigger_iv.isVisible = targetPosition == 3

            // Forward swipe from 1 at offset 0.3 gives target 2 and progress 0.3. Backward swipe
            // from 2 reports position 1 at offset 0.7, giving target 1 and progress 0.3.
            if (position == currentPosition && positionOffset > 0) {
                targetPosition = position + 1
                this.positionOffset = positionOffset
            }
            if (position < currentPosition && positionOffset > 0) {
                targetPosition = position
                this.positionOffset = 1 - positionOffset
            }

            // When the pager has already moved to a page beyond the target, the target follows it.
            if (currentPosition != viewPager.currentItem && targetPosition < viewPager.currentItem) {
                targetPosition = viewPager.currentItem
            }

            // Colors follow the finger only while dragging; settling frames are skipped and the
            // final colors are painted on idle.
            if (!viewPager.isBeingDragged) {
                return
            }
            if (!pagertabcontent.isBeingDragged) {
                return
            }
            if (currentPosition == targetPosition) {
                return
            }
            updateTabColors()

        }

        override fun onPageSelected(position: Int) {

            // Clearing only mStartEvaluator is enough, because updateTabColors rebuilds all four
            // gradients when it is null.
            mStartEvaluator = null

            search_trigger_iv.isVisible = position != 3
            share_trigger_iv.isVisible = position == 3
            // Any page selection allows the tab 0 login prompt again.
            loginRedirected = false

        }

        private fun updateTabColors() {

            // A move from 0 to 3 is blended as if it started from tab 1, with the gradients
            // rebuilt.
            if (currentPosition == 0 && targetPosition == 3) {
                mStartEvaluator = null
                currentPosition = 1
            }

            val state = tabInfos[currentPosition]
            val nextState = tabInfos[targetPosition]
            // Collects every tab other than the two in this swipe; all of them blend between the
            // unselected colors.
            val other = tabInfos.fold<TabItemState, MutableList<TabItemState>>(arrayListOf()) { acc, tab ->
                if (tab != state && tab != nextState)
                    acc.add(tab)
                acc
            }
            if (mStartEvaluator == null) {
                // The departing tab fades from its selected color to the target's unselected
                // color, while the target moves from the departing unselected color to its own
                // selected color.
                mStartEvaluator = ColorBlender.ColorGradient(state.selectedColor, nextState.unselectedColor)
                mMidEvaluator = ColorBlender.ColorGradient(state.unselectedColor, nextState.selectedColor)
                mEndEvaluator = ColorBlender.ColorGradient(state.unselectedColor, nextState.unselectedColor)
                mIndicatorEvaluator = ColorBlender.ColorGradient(state.selectedColor, nextState.selectedColor)
            }

            // Any Throwable from the listeners or gradients is caught and printed, so the page
            // callback itself never throws.
            try {
                state.colorListener?.invoke(mStartEvaluator!!.interpolate(positionOffset))
                nextState.colorListener?.invoke(mMidEvaluator!!.interpolate(positionOffset))
                other.forEach {
                    it.colorListener?.invoke(mEndEvaluator!!.interpolate(positionOffset))
                }
                tabIndicator.setIndicatorColor(mIndicatorEvaluator!!.interpolate(positionOffset))

                // Dark status bar icons on every tab except 3.
                StatusBarUtils.setDarkModeForContext(viewPager.context, viewPager.currentItem != 3)
                scrollCallback?.invoke(currentPosition, targetPosition, positionOffset)

            } catch (le: Throwable) {
                le.printStackTrace()
            }

        }
    }

    inner class DrawerListenerWrapper(private val delegate: DrawerLayout.DrawerListener) :
        DrawerLayout.DrawerListener {

        /**
         * Always equal to delegate; onDrawerStateChanged calls delegate directly, with the same
         * result.
         */
        private var currentDelegate: DrawerLayout.DrawerListener = delegate
        /**
         * Looked up once through the activity when the wrapper is built; null if the fragment has
         * no activity then.
         */
        private val tabLayoutView = activity?.findViewById<ViewGroup>(com.zenmerex.router.R.id.tablayout_id)
        private val shareTriggerView = activity?.findViewById<View>(R.id.share_trigger_iv)

        /**
         * As the drawer opens, the filter background, share button and tab strip fade by 1 minus
         * slideOffset, paging is locked, and every tab child stops taking clicks.
         */
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            activity?.findViewById<View>(R.id.accompany_filter_bg)?.visibility = View.VISIBLE
            tabLayoutView?.visibility = View.VISIBLE

            pagertabcontent?.setScrollable(false)
            activity?.findViewById<View>(R.id.accompany_filter_bg)?.alpha = (1 - slideOffset)

            activity?.findViewById<ViewGroup>(com.zenmerex.router.R.id.tabwidget)?.let {
                for (c in 0 until it.childCount) {
                    it.getChildAt(c).isClickable = false
                }
            }

            shareTriggerView?.alpha = (1 - slideOffset)
            tabLayoutView?.alpha = (1 - slideOffset)

            currentDelegate.onDrawerSlide(drawerView, slideOffset)
        }

        /**
         * Once fully open, the tab strip and filter background are removed from layout, and
         * onDrawerSlide makes them visible again on the next slide.
         */
        override fun onDrawerOpened(drawerView: View) {
            pagertabcontent?.setScrollable(false)
            currentDelegate.onDrawerOpened(drawerView)
            tabLayoutView?.visibility = View.GONE
            activity?.findViewById<View>(R.id.accompany_filter_bg)?.visibility = View.GONE
        }

        override fun onDrawerStateChanged(newState: Int) {
            delegate.onDrawerStateChanged(newState)
        }

        /**
         * Restores paging and makes the left panel, its parent and each tab child clickable again
         * before passing the event on.
         */
        override fun onDrawerClosed(drawerView: View) {
            pagertabcontent?.setScrollable(true)
            activity?.findViewById<View>(R.id.main_layout_left)?.let {
                it.isClickable = true
                (it.parent as View).isClickable = true
            }

            activity?.findViewById<ViewGroup>(com.zenmerex.router.R.id.tabwidget)?.let {
                val childCount = it.childCount
                for (cc in 0 until childCount) {
                    it.getChildAt(cc).isClickable = true
                }
            }
            currentDelegate.onDrawerClosed(drawerView)
        }

    }

}
