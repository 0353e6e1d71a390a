package com.zenmerex.dynamic.view.activity

import android.widget.EditText
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** DY-01: a picture post goes up from the publish screen with its text. */
@RunWith(RobolectricTestRunner::class)
class DynamicPublishActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun picturePostGoesUpWithItsText() {
        val me = TestLogin.login("13800009999").uid
        val activity = Robolectric.buildActivity(DynamicPublishActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextTextMultiLine).setText("the first post of the day")
        // what the album hands back: one picture
        val file = File(app.cacheDir, "post.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        activity.viewModel2.graphicMedias.value!!.add(LocalMedia().apply {
            path = file.path; realPath = file.path; mimeType = "image/jpeg"; width = 8; height = 8
        })
        activity.publishBtn.performClick()

        var posts = JSONArray()
        TestBackend.waitUntil("the post on the server", 30_000) {
            posts = PostsTestSupport.call("/v1/user/post/lists", "remote_id" to me).getJSONObject("data").getJSONArray("lists")
            posts.length() > 0
        }
        assertEquals("the first post of the day", posts.getJSONObject(0).getString("description"))
        assertTrue(activity.isFinishing)
    }
}
