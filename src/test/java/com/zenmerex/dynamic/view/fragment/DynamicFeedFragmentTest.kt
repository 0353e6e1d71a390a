package com.zenmerex.dynamic.view.fragment

import android.content.Intent
import app.dynamic.scoreitem.DynamicGraphicController
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.PostsTestSupport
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
    fun starCheckInTabListsAStarsPostAndOpensIt() {
        TestLogin.login("13800004444")
        PostsTestSupport.publishPicturePost("a star's check-in")
        val postId = PostsTestSupport.call("/v1/search/posts", "keyword" to "a star's check-in")
            .getJSONObject("data").getJSONArray("lists").getJSONObject(0).getString("post_id")
        // a liked post makes its author a star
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
        TestBackend.waitUntil("the star's post in the check-in tab") {
            feed.getAdapter().models.any { it is DynamicGraphicController && it.dynamic.post_id == postId }
        }
        val adapter = feed.getAdapter()
        val position = adapter.models.indexOfFirst { it is DynamicGraphicController && it.dynamic.post_id == postId }
        val card = adapter.createViewHolder(feed.getRecyclerView(), adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        card.itemView.performClick()

        val detail = shadowOf(app).nextStartedActivity
        assertEquals(DynamicDetailsActivity::class.java.name, detail.component!!.className)
        assertEquals(postId, detail.getStringExtra("dynamic_id"))
    }
}
