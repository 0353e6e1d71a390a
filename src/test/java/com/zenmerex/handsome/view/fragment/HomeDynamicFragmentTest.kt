/*
 * Tests Home's "动态" tab against the test backend. Two posts are published with a like placed on
 * the older one, and the tab at index 2 is opened from MainActivity. Once posts show, the newest
 * switch must reload the list newest first, and the post button must start DynamicPublishActivity.
 * Lists are read from the DynamicFeedFragment inside the tab's fragment container.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import android.widget.TextView
import app.dynamic.scoreitem.DynamicGraphicController
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeDynamicFragmentTest {
    private val screens = Screens()
    /**
     * Needed for shadowOf, which reports the next activity the app tried to start.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Home's "动态" tab lists posts, its "newest" switch reloads them newest first, and its post button opens the post editor. */
    @Test
    fun postsTabListsPostsAndSwitchesToNewest() {
        TestLogin.login()
        PostsTestSupport.publishPicturePost("第一条动态")
        // liked, the older post leads the newer one in the tab's first (hottest) list, whatever other tests posted
        val liked = PostsTestSupport.call("/v1/search/posts", "keyword" to "第一条动态")
            .getJSONObject("data").getJSONArray("lists").getJSONObject(0).getString("post_id")
        PostsTestSupport.call("/v1/post/like", "post_id" to liked)
        PostsTestSupport.publishPicturePost("第二条动态")
        HandSomeApplication.pendingAction?.invoke()
        val home = screens.start(MainActivity::class.java).currentFragment as HomePageFragment
        screens.waitUntil("the home tabs") { home.currentItem == 1 }
        // Index 2 is the "动态" tab.
        home.tabLayout!!.getTabAt(2)!!.select()
        lateinit var tab: HomeDynamicFragment
        lateinit var feed: DynamicFeedFragment
        // Reads feed, which is lateinit; it is only called after the wait below has assigned feed.
        fun shown() = feed.getAdapter().models.filterIsInstance<DynamicGraphicController>().map { it.dynamic.description }
        screens.waitUntil("the posts in the posts tab") {
            tab = home.getTabFragment(2) as? HomeDynamicFragment ?: return@waitUntil false
            // The feed is looked up by container id each poll, as the tab may not have attached it
            // yet.
            feed = tab.childFragmentManager.findFragmentById(R.id.fragment_container_view) as? DynamicFeedFragment ?: return@waitUntil false
            feed.hasItemComposer() && shown().isNotEmpty()
        }

        tab.requireView().findViewById<TextView>(R.id.newest_tv).performClick()
        // Both the argument type "newest" and the first two rows are required, so a reload that
        // keeps the old order fails.
        screens.waitUntil("the newest posts") { feed.arguments?.getBundle("key_params")?.getString("type") == "newest" && shown().take(2) == listOf("第二条动态", "第一条动态") }

        tab.requireView().findViewById<View>(R.id.dynamic_trigger_btn).performClick()
        // Only the start request is checked; the editor is never run.
        screens.waitUntil("the post editor") { shadowOf(app).nextStartedActivity?.component?.className == DynamicPublishActivity::class.java.name }
    }
}
