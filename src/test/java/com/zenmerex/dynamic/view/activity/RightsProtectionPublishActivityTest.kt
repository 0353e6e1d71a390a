package com.zenmerex.dynamic.view.activity

import android.content.Intent
import android.widget.EditText
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.PostArea
import java.io.File

/** A rights-protection complaint about a content goes up with its reason and proof pictures. */
@RunWith(RobolectricTestRunner::class)
class RightsProtectionPublishActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        // Drops the logged-in session so the next test starts logged out.
        Http.deviceToken = null
    }

    @Test
    fun complaintGoesUpWithItsReasonAndProofs() {
        val me = TestLogin.login("13800005555").uid
        // The content's id comes from the publish answer's data.content.id and is handed to the
        // screen as the contentid extra.
        val contentId = PostsTestSupport.call("/v1/content/publish", "image" to PostsTestSupport.upload("someone's"))
            .getJSONObject("data").getJSONObject("content").getString("id")

        val intent = Intent(app, RightsProtectionPublishActivity::class.java).putExtra("contentid", contentId)
        val activity = Robolectric.buildActivity(RightsProtectionPublishActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.editTextTextMultiLine).setText("my picture, posted without asking")
        // what the picture picker hands back: two pictures, the fewest the complaint takes
        activity.viewModel2.mediaList.addAll(listOf(picture(1), picture(2)))
        activity.viewModel2.loading.value = true
        activity.publishBtn.performClick()

        val complaints = TestBackend.area(PostArea::class.java).complaints
        TestBackend.waitUntil("the complaint on the server", 30_000) { complaints.any { it["uid"] == me } }
        val complaint = complaints.single { it["uid"] == me }
        assertEquals(contentId, complaint["content_id"])
        assertEquals("my picture, posted without asking", complaint["reason"])
        assertEquals(2, (complaint["proofs"] as List<*>).size)
        assertTrue(activity.isFinishing)
    }

    private fun picture(seed: Int) = LocalMedia().apply {
        // Writes 64 bytes where byte i is i*seed cut to a byte, so the two files differ: with seed
        // 1 byte 3 is 3, with seed 2 it is 6.
        val file = File(app.cacheDir, "proof-$seed.jpg").apply { writeBytes(ByteArray(64) { (it * seed).toByte() }) }
        path = file.path
        realPath = file.path
        mimeType = "image/jpeg"
        width = 64
        height = 64
    }
}
