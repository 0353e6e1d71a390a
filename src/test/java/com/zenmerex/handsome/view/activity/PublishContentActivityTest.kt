/*
 * Checks publishing from PublishContentActivity against the test backend. open builds the page
 * with the chosen media and the target favorite's id and name in the intent, and picture writes a
 * small file for each seed. The first test types text, taps the recommended topic 晚霞 and
 * publishes, then polls the favorite and reads the content's topic from the server. The second
 * turns on syncing to posts and checks that a too-short post text keeps the page open. A longer
 * text then publishes one post with both pictures and two entries in the favorite.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * A picture chosen in the album goes up into the favorite the page names, with its text and
 * the recommended topic tapped on the page.
 */
@RunWith(RobolectricTestRunner::class)
class PublishContentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun pictureGoesUpIntoTheFavoriteWithItsText() {
        TestLogin.login("13800007777")
        val favoriteId = PostsTestSupport.call("/v1/collection/add", "title" to "my pictures")
            .getJSONObject("data").getJSONObject("collection").getString("id")
        // The topic is created before the page opens, so the page's recommended list can offer it.
        val topicId = PostsTestSupport.call("/v1/topic/create", "title" to "晚霞").getJSONObject("data").getJSONObject("topic").getString("id")
        val activity = open(favoriteId, picture(1))
        activity.findViewById<EditText>(R.id.input_desc_et).setText("my first picture")
        val recommended = activity.findViewById<RecyclerView>(R.id.rv_recommend_topic)
        // The recommended topics arrive after setup, so the wait polls until topicIn finds the 晚霞
        // row.
        TestBackend.waitUntil("the recommended topic") { topicIn(recommended) != null }
        topicIn(recommended)!!.performClick()
        // Tapping a recommended topic adds it to the chosen list rv_add_topic, which the publish
        // then carries.
        TestBackend.waitUntil("the topic chosen") { topicIn(activity.findViewById(R.id.rv_add_topic)) != null }
        activity.findViewById<TextView>(R.id.tv_toolbar_right).performClick()

        var lists = JSONArray()
        // The upload goes on after the tap, so the favorite's list is polled until it holds a
        // content.
        TestBackend.waitUntil("the picture in the favorite", 30_000) {
            lists = PostsTestSupport.call("/v1/collection/content/list", "collection_id" to favoriteId)
                .getJSONObject("data").getJSONArray("lists")
            lists.length() > 0
        }
        assertEquals("my first picture", lists.getJSONObject(0).getString("description"))
        val content = PostsTestSupport.call("/v1/content/info", "content_id" to lists.getJSONObject(0).getString("id"))
        assertEquals(topicId, content.getJSONObject("data").getJSONObject("content").getJSONArray("topics").getJSONObject(0).getString("topic_id"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun picturesSyncedToPostsGoUpAsOnePostTooOnceItsTextIsLongEnough() {
        val me = TestLogin.login("13800007778").uid
        val favoriteId = PostsTestSupport.call("/v1/collection/add", "title" to "the sea")
            .getJSONObject("data").getJSONObject("collection").getString("id")
        val activity = open(favoriteId, picture(2), picture(3))
        // The tick makes the pictures go up as a post as well, which brings in the separate post
        // text checked below.
        activity.findViewById<CheckBox>(R.id.cb_sync_dynamic).performClick()
        val postText = activity.findViewById<EditText>(R.id.input_dynamic_desc_et)
        postText.setText("sea")
        activity.findViewById<TextView>(R.id.tv_toolbar_right).performClick()
        // "sea" is 3 characters, under the 6 a post needs, so the tap is refused and the page
        // stays open.
        assertFalse("a post needs 6 characters", activity.isFinishing)

        postText.setText("two pictures of the sea")
        Thread.sleep(700) // the button drops a tap that comes within 700 ms of the last
        activity.findViewById<TextView>(R.id.tv_toolbar_right).performClick()
        // "two pictures of the sea" is 23 characters, so this tap is accepted. The page is already
        // finishing when it returns, and the upload goes on afterwards, hence the polling below.
        assertTrue("the second tap publishes", activity.isFinishing)
        var posts = JSONArray()
        TestBackend.waitUntil("the post of the two pictures", 30_000) {
            posts = PostsTestSupport.call("/v1/user/post/lists", "remote_id" to me).getJSONObject("data").getJSONArray("lists")
            posts.length() > 0
        }
        assertEquals("two pictures of the sea", posts.getJSONObject(0).getString("description"))
        // The post carries both pictures as its two medias, while the favorite's list separately
        // holds two entries.
        assertEquals(2, posts.getJSONObject(0).getJSONArray("medias").length())
        assertEquals(2, PostsTestSupport.call("/v1/collection/content/list", "collection_id" to favoriteId)
            .getJSONObject("data").getJSONArray("lists").length())
    }

    private fun open(favoriteId: String, vararg medias: LocalMedia): PublishContentActivity {
        val intent = Intent(app, PublishContentActivity::class.java)
            .putParcelableArrayListExtra("resource_list", arrayListOf(*medias))
            .putExtra("favoriteIdKey", favoriteId).putExtra("favoriteIdNAME", "a favorite")
        return Robolectric.buildActivity(PublishContentActivity::class.java, intent).setup().get()
    }

    private fun picture(seed: Int) = LocalMedia().apply {
        // Seeds give different bytes as (index * seed): seed 1 gives 0..63, seed 2 gives even
        // values up to 126, and seed 3 wraps past 127, since 3 * 43 = 129 becomes -127 as a byte.
        val file = File(app.cacheDir, "to-publish-$seed.jpg").apply { writeBytes(ByteArray(64) { (it * seed).toByte() }) }
        id = seed.toLong()
        path = file.path
        realPath = file.path
        mimeType = "image/jpeg"
        width = 8
        height = 8
    }

    /**
     * Returns the first laid-out row whose name contains 晚霞, or null if none does; contains also
     * matches a name shown with other text around it.
     */
    private fun topicIn(list: RecyclerView): View? =
        list.children.firstOrNull { it.findViewById<TextView>(R.id.tv_topic_name).text.contains("晚霞") }
}
