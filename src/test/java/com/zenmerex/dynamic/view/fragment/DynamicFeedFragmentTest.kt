package com.zenmerex.dynamic.view.fragment

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dynamic.scoreitem.DynamicGraphicController
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.view.activity.DynamicDetailsActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.view.fragment.HomeDynamicFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The star page's check-in feed lists the stars' posts, and a tap on one opens its detail. */
@RunWith(RobolectricTestRunner::class)
class DynamicFeedFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun starCheckInFeedListsAStarsPostAndATapOpensIt() {
        val (postId, card) = starPostCard("13800004444", "a star's check-in")
        card.itemView.performClick()

        val detail = shadowOf(app).nextStartedActivity
        assertEquals(DynamicDetailsActivity::class.java.name, detail.component!!.className)
        assertEquals(postId, detail.getStringExtra("dynamic_id"))
    }

    /** The like button on a post card takes the like back, and shows the count the server answers. */
    @Test
    fun likeOnACardTogglesTheLike() {
        val (postId, card) = starPostCard("13800006666", "a liked check-in")
        val like = card.itemView.findViewById<TextView>(R.id.tv_like_count)
        assertEquals("1", like.text.toString())
        like.performClick()

        TestBackend.waitUntil("the like taken back") { like.text.toString() == "0" }
        val post = PostsTestSupport.call("/v1/post/info", "post_id" to postId).getJSONObject("data").getJSONObject("post")
        assertEquals(0, post.getInt("like_num"))
    }

    /**
     * A like taken in a post's detail reaches the feed the user comes back to, through
     * the IDynamic service's change streams.
     */
    @Test
    fun likeInTheDetailReachesTheFeed() {
        val (postId, card, feed) = starPostCard("13800006767", "a check-in liked twice")
        card.itemView.performClick()
        val intent = shadowOf(app).nextStartedActivity
        // kept off the window, as in DynamicDetailsActivityTest
        val detail = Robolectric.buildActivity(DynamicDetailsActivity::class.java, intent).create().start().resume().get()
        val fragment = detail.supportFragmentManager.fragments.filterIsInstance<DynamicDetailsFragment>().single()
        val adapter = fragment.getAdapter()
        TestBackend.waitUntil("the post") { adapter.models.isNotEmpty() }
        val header = adapter.createViewHolder(fragment.getRecyclerView(), adapter.getItemViewType(0))
        adapter.bindViewHolder(header, 0)
        val like = header.itemView.findViewById<TextView>(R.id.tv_like_count)
        like.performClick()
        TestBackend.waitUntil("the like taken back in the detail") { like.text.toString() == "0" }

        detail.onBackPressed()
        assertTrue(detail.isFinishing)
        val item = feed.getAdapter().models.single { it is DynamicGraphicController && it.dynamic.post_id == postId }
        TestBackend.waitUntil("the feed's card refreshed") { (item as DynamicGraphicController).dynamic.like_num == 0 }
    }

    /** A post its author deletes in its detail leaves the feed the author comes back to. */
    @Test
    fun postDeletedInTheDetailLeavesTheFeed() {
        val (postId, card, feed) = starPostCard("13800006868", "a check-in to delete")
        card.itemView.performClick()
        val intent = shadowOf(app).nextStartedActivity
        val detail = Robolectric.buildActivity(DynamicDetailsActivity::class.java, intent).create().start().resume().get()
        val fragment = detail.supportFragmentManager.fragments.filterIsInstance<DynamicDetailsFragment>().single()
        TestBackend.waitUntil("the post") { fragment.getAdapter().models.isNotEmpty() }
        // what the delete confirmation of the post's share sheet hands back
        fragment.onDeleteConfirmed(false)

        TestBackend.waitUntil("the detail closed") { detail.isFinishing }
        TestBackend.waitUntil("the post gone from the feed") {
            feed.getAdapter().models.none { it is DynamicGraphicController && it.dynamic.post_id == postId }
        }
        assertEquals(1100, PostsTestSupport.call("/v1/post/info", "post_id" to postId).getInt("ec"))
    }

    /** The posts tab's hottest sort ranks a liked post above a newer one that nobody liked. */
    @Test
    fun hottestSortRanksTheLikedPostFirst() {
        TestLogin.login("13800005656")
        PostsTestSupport.publishPicturePost("an older liked post")
        val liked = PostsTestSupport.call("/v1/search/posts", "keyword" to "an older liked post")
            .getJSONObject("data").getJSONArray("lists").getJSONObject(0).getString("post_id")
        PostsTestSupport.call("/v1/post/like", "post_id" to liked)
        PostsTestSupport.publishPicturePost("a newer post")
        DynamicInitializer().coldStart(app)
        val intent = Intent(app, CommonShowFmActivity::class.java).putExtra("fragment_name", HomeDynamicFragment::class.java.name)
        val page = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).create().start().resume().get()
        val tab = page.supportFragmentManager.fragments.filterIsInstance<HomeDynamicFragment>().single()
        val feed = tab.childFragmentManager.findFragmentById(R.id.fragment_container_view) as DynamicFeedFragment
        fun rank(description: String) =
            feed.getAdapter().models.indexOfFirst { it is DynamicGraphicController && it.dynamic.description == description }
        fun likedFirst() = rank("an older liked post").let { it >= 0 && rank("a newer post") >= 0 && it < rank("a newer post") }

        PostsTestSupport.waitUntilLoaded(feed, "the posts tab")
        tab.requireView().findViewById<TextView>(R.id.newest_tv).performClick()
        TestBackend.waitUntil("the newest first") { rank("a newer post") in 0 until rank("an older liked post") }
        tab.requireView().findViewById<TextView>(R.id.hot_tv).performClick()
        // posts liked before, in other tests, come before both
        PostsTestSupport.waitUntilShown(feed, "the liked post first") { likedFirst() }
    }

    /**
     * Publishes and likes a post as a new user (a liked post makes its author a star), opens the star
     * page's check-in feed and binds the post's card as the list does.
     */
    private fun starPostCard(phone: String, description: String): Triple<String, RecyclerView.ViewHolder, DynamicFeedFragment> {
        TestLogin.login(phone)
        PostsTestSupport.publishPicturePost(description)
        val postId = PostsTestSupport.call("/v1/search/posts", "keyword" to description)
            .getJSONObject("data").getJSONArray("lists").getJSONObject(0).getString("post_id")
        PostsTestSupport.call("/v1/post/like", "post_id" to postId)
        // the module start that the app's Application runs
        DynamicInitializer().coldStart(app)
        // the star page's check-in tab, with the arguments the star page gives it; hosted on its own and
        // kept off the window: the star page's pager makes its tabs only on the window, where the cards'
        // follow buttons observe the follow service that the app registers once the user agreed
        val intent = Intent(app, CommonShowFmActivity::class.java)
            .putExtra("fragment_name", DynamicFeedFragment::class.java.name).putExtra("extra_not_title", true)
            .putExtra("video_url", "/v1/star/posts").putExtra("key_user_info_tab_index", 4)
        val page = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).create().start().resume().get()
        val feed = page.supportFragmentManager.fragments.filterIsInstance<DynamicFeedFragment>().single()
        val adapter = feed.getAdapter()
        TestBackend.waitUntil("the star's post in the check-in feed") {
            adapter.models.any { it is DynamicGraphicController && it.dynamic.post_id == postId }
        }
        val position = adapter.models.indexOfFirst { it is DynamicGraphicController && it.dynamic.post_id == postId }
        val card = adapter.createViewHolder(feed.getRecyclerView(), adapter.getItemViewType(position))
        adapter.bindViewHolder(card, position)
        return Triple(postId, card, feed)
    }
}
