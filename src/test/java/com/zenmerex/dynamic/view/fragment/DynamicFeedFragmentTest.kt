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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** DY-03 and DY-05: the star page's check-in feed lists the stars' posts, and a tap on one opens its detail. */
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

    /** DY-04: the like button on a post card takes the like back, and shows the count the server answers. */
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
     * Publishes and likes a post as a new user (a liked post makes its author a star), opens the star
     * page's check-in feed and binds the post's card as the list does.
     */
    private fun starPostCard(phone: String, description: String): Pair<String, RecyclerView.ViewHolder> {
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
        return postId to card
    }
}
