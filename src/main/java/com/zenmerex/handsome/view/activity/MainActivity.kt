/*
 * Hosts the app's four main tabs and keeps the bottom tab bar in sync with MainActivityViewModel.
 * Tab selection runs through viewModel.badgeCount, whose observer calls selectTab, and
 * TabStyleManager repaints icons, text and the post button from viewModel.theme and from
 * HomePageFragment scroll callbacks. initUserState follows the current account to start or reset
 * per-user services, and routes IM unread counts and IM state changes into the tab badges and the
 * kick check. Push extras, splash schemes and clipboard links are dispatched from onCreate,
 * onNewIntent and window focus. observeTabs must run before any tab is selected, because it
 * creates the lateinit tabStyleManager that onTabSelected uses.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.util.ColorBlender.ColorGradient
import app.util.KeyboardUtils
import app.util.LastValueStore
import app.util.StatusBarUtils
import app.toast.ToastUtils
import app.util.ClipboardUtils.clearClipboard
import app.util.ClipboardUtils.getClipboardText
import app.list.BaseResultViewModel
import app.toolbar.BaseToolbar
import app.account.binding.requireLogin
import app.account.binding.requireLoginReportTrue
import app.databinding.startPostContentActivity
import app.content.label.MainActivityViewModel
import app.content.label.MainActivityViewModel.ThemeColor
import app.content.label.OperationConfigViewModel
import push.manager.PushManager
import push.manager.PushNavigator
import app.image2.ImageLoader
import app.analytics.GrowingIoHelper
import app.crash.CrashReporter
import app.crypto.CryptoHelper
import app.localimage.LocalImageSettings
import app.network.Http
import app.devicesecurity.DeviceSecurityReporter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.zenmerex.account.AccountInitializer
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseFragment
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabGroupActivity
import com.zenmerex.base.BaseTabGroupActivity.TabInfo
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.discover.view.fragment.DiscoverFragment
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.dialog.OperationDialog
import com.zenmerex.handsome.view.fragment.HomePageFragment
import com.zenmerex.handsome.view.fragment.HomeRecommendFragment
import com.zenmerex.handsome.view.fragment.RecommendSubscribeFragment
import com.zenmerex.handsome.view.fragment.UploadTaskIndicateFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailSelfFragment
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.fragment.NewsFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.router.scheme.UrlParse
import com.zenmerex.router.upload.IUploadProvider
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 主接待页面
 */
class MainActivity : BaseTabGroupActivity() {

    /**
     * Inner class whose init registers the theme observer, so it is built exactly once, in
     * observeTabs. For each theme it rewrites every tab listed in tabsByTheme. Under WHITE, every
     * tab except index 0 gets the putong tint. BLACK makes the bar background and divider opaque
     * and shows the tab6 post icon with a white navigation bar. Any other theme hides the
     * background and divider, tints tab5_fabu and sets a black navigation bar.
     */
    inner class TabStyleManager {
        init {
            viewModel.theme.observe(this@MainActivity, Observer<ThemeColor> {
                // A theme missing from tabsByTheme leaves the tab children untouched; only the
                // post button and bar views below are updated.
                val tabs = viewModel.tabsByTheme[it]
                tabs?.forEachIndexed { index, t ->
                    tabwidget.getChildAt(index).findViewById<ImageView>(R.id.tab_image_iv).clearColorFilter()
                    tabwidget.getChildAt(index).findViewById<ImageView>(R.id.tab_image_iv).setImageResource(t.iconRes)
                    tabwidget.getChildAt(index).findViewById<TextView>(R.id.tab_content_tv).setTextColor(resources.getColorStateList(t.textColor))
                    tabwidget.getChildAt(index).findViewById<TextView>(R.id.tab_content_tv).text = t.content
                    if (ThemeColor.WHITE == it) {
                        if (index == 0) {
                            // Works like continue: under WHITE, tab 0 keeps its untinted icon
                            // while the later tabs are still tinted.
                            return@forEachIndexed
                        }
                        tabwidget.getChildAt(index).findViewById<ImageView>(R.id.tab_image_iv).setColorFilter(resources.getColor(R.color.putong))
                    }
                }

                // Cleared before the branch so that under BLACK the tab6 drawable shows its own
                // colors.
                tab_post_btn.clearColorFilter()
                if (it == ThemeColor.BLACK) {
                    tab_layout_backgroup_iv.alpha = 1f
                    tab_layout_divide_iv.alpha = 1f
                    tab_post_btn.setImageResource(R.drawable.tab6)
                    StatusBarUtils.setNavigationBarColor(this@MainActivity, Color.WHITE)
                } else {
                    tab_layout_backgroup_iv.alpha = 0f
                    tab_layout_divide_iv.alpha = 0f
                    tab_post_btn.setColorFilter(resources.getColor(R.color.putong))
                    tab_post_btn.setImageResource(R.drawable.tab5_fabu)
                    StatusBarUtils.setNavigationBarColor(this@MainActivity, Color.BLACK)
                }
            })
        }


        /**
         * Tints one tab's icon and text with the same color. An index that is not below
         * tabwidgetLayout's child count is ignored.
         */
        fun setTabColor(color: Int, index: Int) {
            if (tabwidgetLayout.childCount <= index) {
                return
            }
            tabwidget.getChildAt(index).findViewById<ImageView>(R.id.tab_image_iv).setColorFilter(color)
            tabwidget.getChildAt(index).findViewById<TextView>(R.id.tab_content_tv).setTextColor(color)
        }

        /**
         * Marks only the chosen tab's icon and text as selected. The scroll-driven styling is
         * installed only when the home tab (index 0) holds a HomePageFragment; every other case
         * returns here.
         */
        fun updateTabSelection(index: Int, fragment: BaseTabOptionFragment<out BaseResultViewModel<*>>) {
            for (idx in 0 until tabwidget.childCount) {
                tabwidget.getChildAt(idx).findViewById<View>(R.id.tab_image_iv).isSelected = idx == index
                tabwidget.getChildAt(idx).findViewById<View>(R.id.tab_content_tv).isSelected = idx == index
            }
            if (0 != index || fragment !is HomePageFragment) {
                return
            }
            // When the home fragment already shows its tab 3, the white theme is applied at once
            // instead of waiting for a scroll callback.
            if (fragment.currentItem == 3) {
                viewModel.theme.value = ThemeColor.WHITE
            }
            var startGradient: ColorGradient? = null
            var startGradient2: ColorGradient? = null
            // Called as the home pager scrolls. When entering state 3, the bar background and
            // divider fade in with position; when leaving state 3, they fade out. For example,
            // position 0.25 gives alpha 0.25 on entry and 0.75 on exit. Tab 0 blends white toward
            // baise on entry and back on exit. Tabs 1 to 3 blend putong to putong, so they keep
            // one color.
            fragment.setScrollListener { state, lastState, position ->
                if (state == 3) {
                    // The gradients are built lazily on the first callback of a transition, which
                    // fixes their direction for the rest of it.
                    if (startGradient == null) {
                        startGradient = ColorGradient(Color.WHITE, resources.getColor(R.color.baise))
                        startGradient2 = ColorGradient(resources.getColor(R.color.putong), resources.getColor(R.color.putong))
                    }
                    tab_layout_divide_iv.alpha = position
                    tab_layout_backgroup_iv.alpha = position
                } else if (lastState == 3) {
                    if (startGradient == null) {
                        startGradient = ColorGradient(resources.getColor(R.color.baise), Color.WHITE)
                        startGradient2 = ColorGradient(resources.getColor(R.color.putong), resources.getColor(R.color.putong))
                    }
                    tab_layout_divide_iv.alpha = 1 - position
                    tab_layout_backgroup_iv.alpha = 1 - position
                }
                startGradient?.let {
                    setTabColor(it.interpolate(position), 0)
                }
                startGradient2?.let {
                    setTabColor(it.interpolate(position), 1)
                    setTabColor(it.interpolate(position), 2)
                    setTabColor(it.interpolate(position), 3)
                }
                // At position 1.0 the pair is dropped, so the next transition builds a fresh pair
                // in its own direction.
                if (position == 1.0f) {
                    startGradient = null
                    startGradient2 = null
                }
                // Past 0.6 the post button switches style. lastState 3 gives the tinted tab5_fabu;
                // any other lastState gives the plain tab6.
                if (position > 0.6) {
                    if (lastState != 3) {
                        tab_post_btn.clearColorFilter()
                        tab_post_btn.setImageResource(R.drawable.tab6)
                    } else {
                        tab_post_btn.setColorFilter(resources.getColor(R.color.putong))
                        tab_post_btn.setImageResource(R.drawable.tab5_fabu)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key through which the discover tab receives the class name of
         * UploadTaskIndicateFragment.
         */
        private const val KEY_TASK_INDICATE = "task_indicate_name"
    }

    /**
     * Becomes true once handleDeepLink has registered its config observer, so repeated focus gains
     * register it only once per activity instance.
     */
    var adjectiveObserved = false
    lateinit var tabStyleManager: TabStyleManager
    /**
     * Time of the last tab tap that scrolled to the top; later taps within 1000 ms do not scroll.
     */
    private var lastTabTapTime = 0L
    /**
     * Time of the first back press; a second press within 2000 ms of it closes the activity.
     */
    private var lastBackPressTime = 0L

    private val viewModel: MainActivityViewModel by lazy {
        ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            layoutRes = -1
        }
    }

    /**
     * The array order fixes the tab indexes used throughout the class: 0 home, 1 discover, 2 chat,
     * 3 user.
     */
    override fun createTabs(): Array<TabInfo> {
        return arrayOf(
                TabInfo(HomePageFragment::class.java, R.id.main_tab_home, null),
                TabInfo(DiscoverFragment::class.java, R.id.main_tab_discover, Bundle().apply {
                    putString(KEY_TASK_INDICATE, UploadTaskIndicateFragment::class.java.name)
                }),
                TabInfo(NewsFragment::class.java, R.id.main_tab_chat, null),
                TabInfo(UserDetailSelfFragment::class.java, R.id.main_tab_user, null)
        )
    }

    /**
     * Every tap is recorded in tabPosition, even a blocked one. Tabs 2 and 3 need a logged-in
     * account. Otherwise selection is blocked by returning true, and after login the callback
     * writes the index to badgeCount, whose observer selects that tab.
     */
    override fun shouldInterceptTabSelect(index: Int, fragment: BaseTabOptionFragment<out BaseResultViewModel<*>>?): Boolean {
        viewModel.tabPosition.value = index
        if ((index == 2 || index == 3) && !loadServer(IAccount::class.java).isLogged()) {
            requireLogin { viewModel.badgeCount.value = index }
            return true
        }
        return super.shouldInterceptTabSelect(index, fragment)
    }

    override fun onFragmentCreated(fragment: BaseTabOptionFragment<out BaseResultViewModel<*>>) {
        super.onFragmentCreated(fragment)
        when (fragment) {
            is DiscoverFragment -> {
                fragment.let {
                    // Uses the fragment as lifecycle owner. For each non-null payload it waits 150
                    // ms, shows an OperationDialog with the JSON in "key_params", then removes the
                    // fragment's observers so the popup appears once, and reports it through
                    // onPopupDisplayed.
                    OperationConfigViewModel.popupType2LiveData.observe(it, object : Observer<JsonObject?> {
                        override fun onChanged(t: JsonObject?) {
                            t?.let { data ->
                                this@MainActivity.scope.launch {
                                    delay(150)
                                    OperationDialog().apply {
                                        arguments = Bundle().apply {
                                            putString("key_params", data.toString())
                                        }
                                    }.showSafely(supportFragmentManager, "OperationDialog")
                                    OperationConfigViewModel.popupType2LiveData.removeObservers(fragment)
                                    OperationConfigViewModel.onPopupDisplayed(data)
                                }

                            }
                        }
                    })
                }
            }
            else -> {
            }
        }
    }

    override fun onTabSelected(index: Int, fragment: BaseTabOptionFragment<out BaseResultViewModel<*>>) {
        super.onTabSelected(index, fragment)
        // Writing badgeCount also runs its observer, which calls selectTab and forces the BLACK
        // theme for any index above 0.
        viewModel.badgeCount.value = index
        tabStyleManager.updateTabSelection(index, fragment)
        if (index == 1 || index == 2) {
            // The discover and chat tabs set dark mode on the status bar; the other tabs leave it
            // unchanged here.
            StatusBarUtils.setDarkModeForContext(this, true)
        }
    }

    override fun onTabPreSelect(index: Int) {
        super.onTabPreSelect(index)
        // Throttles scroll-to-top. Taps at 0 ms and 800 ms scroll once; a third tap at 1200 ms
        // scrolls again, since 1200 minus 0 is over 1000.
        if (System.currentTimeMillis() - lastTabTapTime > 1000) {
            scrollTabToTop(index)
            lastTabTapTime = System.currentTimeMillis()
        }
    }

    // true when this fragment or one of its child fragments consumed the back press
    private fun handleBackPressedIn(fragment: BaseFragment<*>): Boolean {
        // A fragment whose isPreloadEnabled is true counts as consuming the press, and its
        // children are not searched.
        if (fragment.isPreloadEnabled) {
            return true
        } else {
            val tabFragments = fragment.childFragmentManager.fragments.filterIsInstance<BaseFragment<*>>()
            // Otherwise the search recurses depth-first into child fragments; a fragment with no
            // children returns false.
            return tabFragments.isNotEmpty() && tabFragments.any { handleBackPressedIn(it) }
        }
    }

    /**
     * Walks down from a fragment to the first BaseTabOptionListFragment. It follows
     * currentFragment through BaseScrollTabGroupFragment and, for other fragments, the first child
     * that is both added and visible. It returns null when the chain ends.
     */
    private fun findVisibleTabOptionList(fragment: Fragment?): BaseTabOptionListFragment? {
        if (fragment == null) {
            return null
        }
        if (fragment is BaseTabOptionListFragment) {
            return fragment
        } else if (fragment is BaseScrollTabGroupFragment) {
            return findVisibleTabOptionList(fragment.currentFragment)
        } else {
            val childAdded = fragment.childFragmentManager.fragments.find {
                it.isAdded && it.isVisible
            }
            return findVisibleTabOptionList(childAdded)
        }
    }

    private fun scrollDiscoverToTop() {
        // The cast needs the current fragment to be a DiscoverFragment, which scrollTabToTop
        // checks before calling.
        val discover = currentFragment as DiscoverFragment
        if (discover.hasItemComposer()) {
            discover.getRecyclerView().scrollToPosition(0)
            discover.onScrollToTopDone()
        }
    }

    private fun scrollCurrentTabToTop() {
        val fragment = findVisibleTabOptionList(currentFragment)
        // A list nested in HomeRecommendFragment lets that parent reset its scroll and refresh.
        // Any other list with an item composer is scrolled to the top here.
        if (fragment != null && fragment.parentFragment is HomeRecommendFragment) {
            val up = (fragment.parentFragment as HomeRecommendFragment)
            up.resetScrollAndRefresh()
        } else if (fragment != null && fragment.hasItemComposer()) {
            val coordinatorLayout = this.findCoordinatorLayout(fragment.view)
            if (coordinatorLayout is CoordinatorLayout && coordinatorLayout.childCount > 0) {
                val view = coordinatorLayout.getChildAt(0)
                if (view is AppBarLayout) {
                    val params: CoordinatorLayout.LayoutParams = view.layoutParams as CoordinatorLayout.LayoutParams
                    val behavior = params.behavior
                    if (behavior is AppBarLayout.Behavior) {
                        // Setting the behavior offset back to 0 expands the app bar, so the header
                        // shows again along with the first item.
                        if (behavior.topAndBottomOffset != 0) {
                            behavior.topAndBottomOffset = 0
                        }
                    }
                }
            }
            (fragment.getRecyclerView()).scrollToPosition(0)
            fragment.onScrollToTopDone()
        }
    }

    private fun scrollTabToTop(index: Int) {
        // Only the home tab and the discover tab support scroll-to-top; other indexes do nothing.
        currentFragment ?: return
        if (index == 0) {
            scrollCurrentTabToTop()
        }
        if (index == 1 && currentFragment is DiscoverFragment) {
            scrollDiscoverToTop()
        }
    }


    /**
     * Climbs parent links until it finds a CoordinatorLayout. It returns null once a parent is not
     * a View.
     */
    private fun findCoordinatorLayout(view: View?): CoordinatorLayout? {
        if (view == null) return null
        if (view is CoordinatorLayout) {
            return view
        } else if (view.parent is View) {
            return findCoordinatorLayout(view.parent as View)
        }
        return null
    }

    private fun observeImState() {
        // IM state 2 refreshes the IM token with true, and state 3 runs the kick check. Posting
        // null afterwards means a handled state is not handled again, and null values are skipped.
        loadServer(IIm::class.java).imState()?.observe(this, Observer { state ->
            if (state != null) {
                when (state) {
                    2 -> {
                        this.loadServer(IIm::class.java).handleImToken(true)
                    }
                    3 -> {
                        this.handleKick()
                    }
                }
                this.loadServer(IIm::class.java).imState()?.postValue(null)
            }
        })
    }

    /**
     * The unread count goes into slot 2 of indexes, the chat tab, with the other slots zero. An
     * existing value is pushed at once, then every later non-null value.
     */
    private fun observeUnreadCount(count: MutableLiveData<Int>?) {
        if (count?.value != null) {
            viewModel.indexes.postValue(arrayOf(0, 0, count.value!!, 0))
        }
        count?.observe(this, { unreadCount ->
            if (unreadCount != null) {
                viewModel.indexes.postValue(arrayOf(0, 0, unreadCount, 0))
            }
        })
    }

    /**
     * 账号在别处登录检测
     */
    private fun handleKick() {
        // The helper is initialized before getPublicKey is read into the request parameters.
        CryptoHelper.initialize(this)
        scope.launch {
            val params = LinkedHashMap<String, String>().apply {
                put("cPublicKey", CryptoHelper.getPublicKey())
            }
            val result = Http.createService(IMApi::class.java).getNewsCounter()
            // The kick is acted on only when the news counter returns ec 403. Then the app config
            // is posted with the public key, and only ec 0 reports the guest id, logs out and
            // shows the toast.
            if (result?.ec == 403) {
                Http.createService(AdjectiveInitiator.AppConfigApi::class.java).postAppConfig(params).run {
                    if (this.ec == 0) {
                        DeviceSecurityReporter.reportGuest(guest_id.toString())
                        this@launch.loadServer(IAccount::class.java).doLogout<Any>()
                        ToastUtils.showToastCatching("您的账号已在另一台设备登录")
                    }
                }
            }
        }
    }

    private fun initUserState() {
        // Unread LiveData from the IM service; it may be null, so every use below is null-safe.
        val count: MutableLiveData<Int>? = this.loadServer(IIm::class.java).fetchAllUnReadCount()
        this.loadServer(IAccount::class.java).fetchCurUser().observe(this@MainActivity, Observer<UserLiteModel?> { user ->
            if (user == null) {
                // On logout, badgeCount 0 returns to the home tab. Analytics ids are cleared, IM
                // polling stops, unread is zeroed, and the stored value and upload provider are
                // cleared.
                viewModel.badgeCount.postValue(0)
                CrashReporter.setUserId("")
                GrowingIoHelper.clearUserId()
                this.loadServer(IIm::class.java).stopInterval()
                count?.postValue(0)
                LastValueStore.clear()
                loadServer(IUploadProvider::class.java).clear()
            } else {
                val lastUid = user.uid
                // The per-user setup below runs only when storeUnlessSame returns false for this
                // uid.
                val uidChanged = LastValueStore.storeUnlessSame(lastUid)
                if (!uidChanged) {
                    count?.postValue(0)
                    CrashReporter.setUserId(lastUid)
                    GrowingIoHelper.setUserId(user.uid)
                    PushManager.reportSavedToken()
                    this.loadServer(IIm::class.java).handleImToken(false)
                    this.loadServer(IIm::class.java).startInterval()
                    LocalImageSettings.clearMultiImageHint()
                }
            }
        })
        // The unread and IM-state observers are registered after the user observer, under the same
        // lifecycle.
        observeUnreadCount(count)
        observeImState()
    }

    private fun handlePushParams() {
        // Any pushParams extra, even an empty one, goes to PushNavigator together with badgeCount,
        // whose observer selects tabs. A non-empty extra also clears the clipboard first.
        val stringExtra = intent?.getStringExtra("pushParams")
        if (stringExtra != null) {
            if (stringExtra.isNotEmpty()) {
                clearClipboard()
            }
            PushNavigator.handlePushIntent(viewModel.badgeCount, intent)
        }
    }


    /**
     * 处理剪切板数据
     */
    private fun handleDeepLink() {
        val clipboard = getClipboardText(this)
        // Returns when the clipboard has no text or when the config observer is already
        // registered.
        if (clipboard == null || clipboard.isEmpty() || (clipboard.isNotEmpty() && adjectiveObserved)) {
            return
        }
        adjectiveObserved = true
        // Each non-null config emission starts a new dispatch of the captured clipboard text. The
        // clipboard itself is cleared right after registration, and the text is already held in a
        // local.
        AdjectiveInitiator.configLiveData.observe(this) {
            it?.run {
                scope.launch {
                    val keyMap = UrlParse.getUrlParams(clipboard)
                    val dataMap = LinkedHashMap<String, String>()
                    // Each URL parameter is decoded through the server. A value without a
                    // "decoded" string is left out of dataMap, not dispatched raw.
                    keyMap.forEach { entry ->
                        val data = Http.createService(HomeApi::class.java).appdDecode(entry.value).data
                        val value = data?.get("decoded")?.asString
                        if (value != null) {
                            dataMap[entry.key] = value
                        }
                    }
                    // Kotlin's replace changes every "hs" in the text, not only the scheme prefix.
                    SchemeDispatcher.dispatch(clipboard.replace("hs", "handsome"), dataMap)
                }
            }
        }
        clearClipboard()
    }

    private fun observeTabs() {
        tabStyleManager = TabStyleManager()
        //observe index changed
        viewModel.badgeCount.observe(this, Observer {
            // badgeCount carries the selected tab index. Any tab other than home forces BLACK, and
            // the home tab leaves the theme to HomePageFragment scrolling.
            selectTab(it)

            if (it>0) viewModel.theme.value = ThemeColor.BLACK
        })
        // Per-tab hint counts. A value of 0 or less hides the hint, and anything above 99 shows
        // "99+"; for example 120 shows "99+" and 5 shows "5".
        viewModel.indexes.observe(this, Observer {
            it.run {
                val total = ArrayList<Int>()
                forEachIndexed { index, i ->
                    if (tabwidget.childCount >= index) {
                        total.add(i)
                    }
                }
                total.forEachIndexed { index, i ->
                    tabwidget.getChildAt(index).findViewById<TextView>(R.id.tab_hint).visibility = if (i <= 0) View.GONE else View.VISIBLE
                    tabwidget.getChildAt(index).findViewById<TextView>(R.id.tab_hint).text = "${if (i > 99) "99+" else i.toString()}"
                }
            }
        })

        // Per-tab dots. HIDE removes the dot and any other Visibility shows it; entries beyond the
        // tab count are dropped.
        viewModel.visibilities.observe(this, Observer {
            it.run {
                val total = ArrayList<MainActivityViewModel.Visibility>()
                forEachIndexed { index, visibility ->
                    if (tabwidget.childCount > index) {
                        total.add(visibility)
                    }
                }
                total.forEachIndexed { index, visibility ->
                    tabwidget.getChildAt(index).findViewById<View>(R.id.tab_dot).visibility = if (visibility == MainActivityViewModel.Visibility.HIDE) View.GONE else View.VISIBLE
                }
            }
        })

        viewModel.loading.observe(this, Observer {
            // While loading is true, both the post button and the whole tab bar are hidden.
            tab_post_btn.visibility = if (it) View.GONE else View.VISIBLE
            tabwidget.visibility = if (it) View.GONE else View.VISIBLE
        })

    }

    override fun onBackPressed() {
        // Fragment trees get the press first. Otherwise presses at 0 and 1500 ms close the
        // activity, while presses at 0 and 2500 ms only show the toast again.
        val backHandled = supportFragmentManager.fragments.filterIsInstance<BaseFragment<*>>().any { handleBackPressedIn(it) }
        if (backHandled) return
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            LastValueStore.clear()
            finishAfterTransition()
        } else {
            ToastUtils.showToastCatching("再按一次退出")
            lastBackPressTime = System.currentTimeMillis()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (savedInstanceState != null) {
            // After recreation from saved state, the application's pending action, if any, is run.
            HandSomeApplication.pendingAction?.invoke()
        }

        // A non-empty splash scheme extra is dispatched before the tabs are wired up.
        intent.getStringExtra("splash_scheme")?.also { splashScheme ->
            if (splashScheme.isNotEmpty()) {
                SchemeDispatcher.dispatch(splashScheme)
            }
        }

        // observeTabs comes first so tabStyleManager and the badgeCount observer exist before push
        // handling can write badgeCount. The logout target is set before the account observer
        // starts.
        observeTabs()
        handlePushParams()
        AccountInitializer.logoutTargetActivity = MainActivity::class.java
        initUserState()

        StatusBarUtils.setStableLayout(this)
        tab_post_btn.setOnClickListener {
            // The post screen opens only when the login callback reports true.
            requireLoginReportTrue(this@MainActivity) { if (it) startPostContentActivity() }
        }
        //monitor editing
        var subscribeFragment: RecommendSubscribeFragment? = null
        // Each true value adds a fresh RecommendSubscribeFragment over the tabs, and false hides
        // the keyboard and removes it. commitAllowingStateLoss keeps these commits from throwing
        // after state is saved.
        viewModel.editing.observe(this@MainActivity, Observer { editEnabled ->
            this.scope.launch {
                if (editEnabled) {
                    subscribeFragment = RecommendSubscribeFragment()
                    subscribe_container.visibility = View.VISIBLE
                    supportFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.subscribe_container, subscribeFragment!!).commitAllowingStateLoss()
                } else {
                    KeyboardUtils.hideSoftInput(this@MainActivity)
                    subscribeFragment?.let {
                        supportFragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .remove(it)
                            .commitAllowingStateLoss()
                    }
                    subscribeFragment = null
                }
            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.fragments.clear()
        // Clears the image loader's memory cache and drops the currentFragment reference when the
        // activity is destroyed.
        ImageLoader.get(this).clearMemory()
        currentFragment = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent on the running activity is passed to PushNavigator with badgeCount, just as
        // in handlePushParams.
        PushNavigator.handlePushIntent(viewModel.badgeCount, intent)

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time focus returns, the stable layout is reapplied and the clipboard is checked;
        // adjectiveObserved stops a second registration.
        if (hasFocus) {
            StatusBarUtils.setStableLayout(this)
            handleDeepLink()
        }
    }

}
