/*
 * Tests Home's "关注" tab against the test backend. One user publishes a picture and a post; a
 * second user follows the first one and opens MainActivity. The test moves from the default
 * Recommend tab at index 1 to index 0, polls until a card lists the picture, then switches the tab
 * to posts and polls for the post. The logged-out case checks that the same move opens the login
 * screen and leaves Home on index 1.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import app.chat.switchmap.ContentCardAdapter
import app.dynamic.scoreitem.DynamicGraphicController
import app.network.Http
import app.social.api.FollowApi
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeAttentionFragmentTest {
    private val screens = Screens()

    /** Home's "关注" tab shows a card of a followed user's pictures, and its posts switch that user's posts. */
    @Test
    fun followingShowsFollowedUsersPicturesAndPosts() {
        val author = TestLogin.login("13800300601")
        val picture = FeedsTestSupport.publishPicture("关注的人的照片")
        // The post goes through PostsTestSupport, so the tab can show the same author's content in
        // both of its lists.
        PostsTestSupport.publishPicturePost("关注的人的动态")
        TestLogin.login("13800300602")
        // The follow is made over HTTP before Home starts, so the tab's first load already
        // includes it.
        runBlocking { Http.createService(FollowApi::class.java).follow(author.uid) }

        HandSomeApplication.pendingAction?.invoke()
        val main = screens.start(MainActivity::class.java)
        val home = main.currentFragment as HomePageFragment
        // Home opens on Recommend
        screens.waitUntil("the home tabs") { home.currentItem == 1 }
        home.selectTab(0)
        lateinit var tab: HomeAttentionFragment
        screens.waitUntil("the followed user's picture") {
            // Returning false keeps polling until the tab's fragment exists.
            tab = home.getTabFragment(0) as? HomeAttentionFragment ?: return@waitUntil false
            val cards = tab.attentionFragment?.takeIf { it.hasItemComposer() }?.getAdapter()?.models.orEmpty()
            // A card matches when any content in its container has the picture's id.
            cards.filterIsInstance<ContentCardAdapter>().any { card -> card.container?.contents?.any { it.id == picture } == true }
        }

        // The button switches the tab from the pictures list to the posts list.
        tab.requireView().findViewById<View>(R.id.do_follow_trigger_btn).performClick()
        screens.waitUntil("the followed user's post") {
            // dynamicFragment is read afresh on each poll, as it may not exist right after the
            // switch.
            val posts = tab.dynamicFragment?.takeIf { it.hasItemComposer() }?.getAdapter()?.models.orEmpty()
            posts.filterIsInstance<DynamicGraphicController>().any { it.dynamic.description == "关注的人的动态" }
        }
    }

    /** A logged-out user moved to "关注" is asked to log in and stays on Recommend. */
    @Test
    fun loggedOutUserIsAskedToLogIn() {
        // No login is made here, so the viewer has no session.
        HandSomeApplication.pendingAction?.invoke()
        val home = screens.start(MainActivity::class.java).currentFragment as HomePageFragment
        screens.waitUntil("the home tabs") { home.currentItem == 1 }
        home.selectTab(0)
        screens.next(OnKeyActivity::class.java)
        // Index 1 is Recommend, so the tab did not change.
        assertEquals(1, home.currentItem)
    }
}
