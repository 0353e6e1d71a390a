package com.zenmerex.dynamic.view.fragment

import android.content.Intent
import android.view.View
import app.dynamic.binding.layout.CommentMediaBaseBinding
import app.dynamic.scoreitem.StarUserModel
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonListFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The star page's star tab lists a user whose posts were liked, with a preview of their post. */
@RunWith(RobolectricTestRunner::class)
class StarUserListFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun starTabListsALikedAuthorWithTheirPost() {
        val me = TestLogin.login("13800007777")
        PostsTestSupport.publishPicturePost("a star's picture post")
        val postId = PostsTestSupport.call("/v1/search/posts", "keyword" to "a star's picture post")
            .getJSONObject("data").getJSONArray("lists").getJSONObject(0).getString("post_id")
        PostsTestSupport.call("/v1/post/like", "post_id" to postId)

        val binding = starRowOf(me.uid)
        assertEquals(me.name, binding.nameText.text.toString())
        assertEquals(View.VISIBLE, binding.mediaImage.visibility)
    }

    /** A star's video post shows its duration on its preview. */
    @Test
    fun starTabShowsTheDurationOfAVideoPost() {
        val me = TestLogin.login("13800007778")
        val media = """[{"guid":"${PostsTestSupport.upload("a star's video post")}","type":"video","width":10,"height":10,"length":16,"duration":75}]"""
        PostsTestSupport.call("/v1/post/publish", "post_type" to "1", "description" to "a star's video post", "medias" to media)
        val postId = PostsTestSupport.call("/v1/search/posts", "keyword" to "a star's video post")
            .getJSONObject("data").getJSONArray("lists").getJSONObject(0).getString("post_id")
        PostsTestSupport.call("/v1/post/like", "post_id" to postId)

        val binding = starRowOf(me.uid)
        assertEquals(View.VISIBLE, binding.markText.visibility)
        assertEquals("01:15", binding.markText.text.toString())
    }

    /** Opens the star page's first tab and binds the row of the star [uid]. */
    private fun starRowOf(uid: String): CommentMediaBaseBinding {
        // the star page's first tab, hosted on its own and kept off the window (its rows' follow buttons
        // observe the follow service that the app registers once the user agreed)
        val intent = Intent(app, CommonShowFmActivity::class.java)
            .putExtra("fragment_name", StarUserListFragment::class.java.name).putExtra("extra_not_title", true)
        val page = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).create().start().resume().get()
        val stars = page.supportFragmentManager.fragments.filterIsInstance<StarUserListFragment>().single()
        lateinit var list: CommonListFragment
        TestBackend.waitUntil("the star in the list") {
            list = stars.childFragmentManager.fragments.filterIsInstance<CommonListFragment>().singleOrNull()
                ?: return@waitUntil false
            list.getAdapter().models.any { (it as? StarUserModel)?.user?.uid == uid }
        }
        val adapter = list.getAdapter()
        val position = adapter.models.indexOfFirst { (it as? StarUserModel)?.user?.uid == uid }
        val row = adapter.createViewHolder(list.getRecyclerView(), adapter.getItemViewType(position))
        adapter.bindViewHolder(row, position)
        return (row as StarUserModel.StarUserHolder).binding
    }
}
