package com.zenmerex.dynamic.view.activity

import androidx.fragment.app.FragmentActivity
import app.dynamic.scoreitem.CommentItemController
import app.dynamic.scoreitem.DynamicGraphicController
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.view.fragment.DynamicDetailsFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.loadServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A post opened through the IDynamic service shows in its detail screen, and takes a comment. */
@RunWith(RobolectricTestRunner::class)
class DynamicDetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun postDetailShowsThePostAndTakesAComment() {
        val uid = TestLogin.login("13800003333").uid
        PostsTestSupport.publishPicturePost("a post to comment on")
        val postId = PostsTestSupport.call("/v1/user/post/lists", "remote_id" to uid)
            .getJSONObject("data").getJSONArray("lists").getJSONObject(0).getString("post_id")
        // the module start that the app's Application runs, and the screen the user is on
        DynamicInitializer().coldStart(app)
        Robolectric.buildActivity(FragmentActivity::class.java).create().start().resume()

        loadServer(IDynamic::class.java).startDynamicDetail(mapOf("id" to postId, "src" to "feed"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DynamicDetailsActivity::class.java.name, intent.component!!.className)
        // kept off the window: its rows observe the follow service that the app registers once the user agreed
        val activity = Robolectric.buildActivity(DynamicDetailsActivity::class.java, intent).create().start().resume().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<DynamicDetailsFragment>().single()
        TestBackend.waitUntil("the post") { fragment.getAdapter().models.isNotEmpty() }
        val header = fragment.getAdapter().models.first() as DynamicGraphicController
        assertEquals("a post to comment on", header.dynamic.description)

        // what the comment bar's input dialog hands back on send (the dialog itself needs the @ service
        // that the app's Application registers)
        fragment.atUsersLiveData.value = Pair("nice picture", null)

        TestBackend.waitUntil("the comment in the list") { fragment.getAdapter().models.any { it is CommentItemController } }
        val comments = PostsTestSupport.call("/v1/post/comment/lists", "post_id" to postId)
            .getJSONObject("data").getJSONArray("lists")
        assertEquals("nice picture", comments.getJSONObject(0).getString("content"))
        assertEquals("nice picture", fragment.getAdapter().models.filterIsInstance<CommentItemController>().single().comment!!.content)
    }
}
