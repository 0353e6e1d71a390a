/*
 * Builds a three-tab pager screen for followed people, favorites and topics, and passes the same
 * remote_id argument into each tab's page. onCreate reads the argument and creates the tabs before
 * the base class asks for them through createTabItems. setupViews then attaches a page listener.
 * Each time a page is selected, observeTabCount finds that page's fragment and routes its view
 * model's count into the matching tab's count text. The three tab fields are the state that these
 * steps share.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.util.ResourceUtils
import app.navigation.ActivityUtils
import app.content.label.FavoriteListViewModel
import app.content.label.FollowListViewModel
import app.content.label.UserTopicListViewModel
import app.ui.tab.TabItem
import app.ui.tab.TextHintTab
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.yalantis.ucrop.R

class FollowScrollTabFragment : BaseScrollTabGroupFragment() {
    /**
     * Set by createTabs. Read by createTabItems and by the count callbacks, which skip the update
     * while a field is still null.
     */
    var followersTab: TextHintTab? = null
    var favoritesTab: TextHintTab? = null
    var topicsTab: TextHintTab? = null
    /**
     * Read from the fragment's arguments in createTabs. It stays null when there are no arguments
     * or no remote_id key, and is then put into each tab's bundle as null.
     */
    private var remoteId: String? = null
    /**
     * createTabs must have run first, as onCreate does, because a null tab makes the !! throw.
     */
    override fun createTabItems(): List<TabItem> =
        listOf(followersTab!!, favoritesTab!!, topicsTab!!)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the base class builds its tabs, since createTabItems dereferences all
        // three tab fields.
        createTabs()
    }

    override fun getLayoutId(): Int =
        R.layout.meteor_fragment_follow_scroll_tab_group

    override fun setupViews() {
        super.setupViews()
        // viewPager must be non-null by this point, because addPageChangeListener dereferences it
        // with !!.
        addPageChangeListener()
    }

    override fun initView(view: View) {
    }

    // Hooks the selected page's count source up to the matching tab's count text
    fun observeTabCount(position: Int) {
        val fragment = getTabFragment(position)
        if (fragment is UserFollowPeopersFragment) {
            val viewModel = fragment.viewModel
            if (viewModel is FollowListViewModel) {
                // Removing this fragment's earlier observers first stops repeated selection of the
                // followers page from stacking observers that would each update the tab.
                viewModel.countLiveData.removeObservers(this)
                viewModel.countLiveData.observe(this, Observer<Int?> { count ->
                    ActivityUtils.logObject(count)
                    followersTab?.setCountText(count.toString())
                })
            }
        } else if (fragment is UserFollowFavoritesFragment) {
            val viewModel = fragment.viewModel
            if (viewModel is FavoriteListViewModel) {
                // Plain assignment replaces any earlier callback, so selecting this page again
                // needs no cleanup.
                viewModel.countCallback = {
                    favoritesTab?.setCountText(it.toString())
                }
            }
        } else if (fragment is UserFollowTopicsFragment) {
            val viewModel = fragment.viewModel
            if (viewModel is UserTopicListViewModel) {
                viewModel.totalCountListener = {
                    topicsTab?.setCountText(it.toString())
                }
            }
        }

    }

    fun createTabs() {
        val argument = arguments
        remoteId = argument?.getString("remote_id")
        ActivityUtils.logObject("FollowScrollTabFragment---${remoteId}")
        // 创建tab
        val title1 = ResourceUtils.getString(R.string.meteor_user_follow_title)
        val bundle1 = Bundle().apply {
            putString("remote_id", remoteId)
        }
        // Each tab gets its own Bundle holding the same remote_id, so the pages never share one
        // arguments object. Every tab uses the dp_16 dimension and false as its last two values.
        followersTab = TextHintTab(
            title1,
            UserFollowPeopersFragment::class.java,
            bundle1,
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_16),
            false
        )
        // Only the followers tab starts with the count text 0. The other two show no count until
        // their callback fires.
        followersTab?.setCountText("0")
        // 创建tab
        val title2 = ResourceUtils.getString(R.string.meteor_favorites_title)
        val bundle2 = Bundle().apply {
            putString("remote_id", remoteId)
        }
        favoritesTab = TextHintTab(
            title2,
            UserFollowFavoritesFragment::class.java,
            bundle2,
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_16),
            false
        )

        // 创建tab
        val title3 = ResourceUtils.getString(R.string.meteor_topic_title)
        val bundle3 = Bundle().apply {
            putString("remote_id", remoteId)
        }
        topicsTab = TextHintTab(
            title3, UserFollowTopicsFragment::class.java, bundle3, ResourceUtils.getDimensionPixelSize(
                R.dimen.dp_16
            ), false
        )
    }

    fun addPageChangeListener() {
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // The count is wired only when a page is selected through this listener, so a
                // tab's count is hooked up the first time the user lands on that page this way.
                observeTabCount(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

}
