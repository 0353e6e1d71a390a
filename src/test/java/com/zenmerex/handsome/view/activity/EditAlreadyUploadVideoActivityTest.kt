/*
 * Checks in Robolectric that an owner's edit of an uploaded content's text reaches the server. The
 * test logs in and publishes a content through PostsTestSupport. It then opens the edit page with
 * that content's data passed as JSON, types new text and taps the toolbar button. It waits until
 * the page finishes and reads the content back from the server. The logOut hook clears the device
 * token after each test, so no login carries over into the next test.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import app.network.Http
import com.google.gson.Gson
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The owner-only edit of a content: the owner rewrites an uploaded content's text, saved on the server. */
@RunWith(RobolectricTestRunner::class)
class EditAlreadyUploadVideoActivityTest {
    @After
    fun logOut() {
        // Http.deviceToken is read through the class, so it is shared by every test in the JVM; it
        // is reset here because the backend also keeps its state across tests.
        Http.deviceToken = null
    }

    @Test
    fun ownerRewritesTheTextOfAnUpload() {
        TestLogin.login("13800008888")
        val contentId = PostsTestSupport.call("/v1/content/publish", "image" to PostsTestSupport.upload("mine"), "description" to "old words")
            .getJSONObject("data").getJSONObject("content").getString("id")
        // The entity carries the content's id and its current text; the page reads it back from
        // the "key_params" extra, which is why it is serialized with Gson.
        val entity = EditAlreadyUploadVideoActivity.AlreadyVideoEntity(false, contentId, "old words", "", "", "")
        val intent = Intent(RuntimeEnvironment.getApplication(), EditAlreadyUploadVideoActivity::class.java)
            .putExtra("key_params", Gson().toJson(entity))
        val activity = Robolectric.buildActivity(EditAlreadyUploadVideoActivity::class.java, intent).setup().get()

        activity.findViewById<EditText>(R.id.input_desc_et).setText("new words")
        activity.findViewById<TextView>(R.id.right_tv).performClick()

        // the page closes once the server has taken the edit
        TestBackend.waitUntil("the page closed") { activity.isFinishing }
        // The description is read from the server rather than from the page, so the assertion
        // shows that the edit was saved and not just typed.
        assertEquals("new words", PostsTestSupport.call("/v1/content/info", "content_id" to contentId)
            .getJSONObject("data").getJSONObject("content").getString("description"))
    }
}
