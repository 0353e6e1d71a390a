/*
 * Builds three pictures for a new companion, his listed photo plus two saved variants, and
 * launches the media viewer at index 1. It checks that the counter reads one-based and then moves
 * the pager to the last page. After storage permissions are granted and download is tapped, the
 * test waits for a media scanner broadcast and checks that the file it names is not empty.
 */
package com.syverio.aiboyfriend

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.a.AIBFMultiMediaPreviewActivity
import com.syverio.aiboyfriend.view.a.AIBFMultiMediaPreviewActivity.PreviewData
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The companion's pictures open in the media viewer at the one tapped, page by page, and the shown one is saved to the gallery. */
@RunWith(RobolectricTestRunner::class)
class MediaPreviewTest {
    @Before
    fun setUp() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-preview")
    }

    @Test
    fun picturesOpenAtTheOneTappedAndTheShownOneIsSavedToTheGallery() {
        val api = Http.createService(AiBoyFriendApi::class.java)
        val pictures = runBlocking {
            val lover = api.loverCreate2d(101)?.data!!.lover!!
            // Two extra photos are saved with different query strings, and together with the photo
            // already listed for him the list must come to three.
            listOf("thin", "eye").forEach { api.photoSave(lover.lover_id, 1, "${lover.image_url}?look=$it", 720, 960, 0) }
            api.photoList(lover.lover_id, 20)?.data!!.lists
        }.mapIndexed { i, p -> PreviewData("p$i", p.cover_url, p.cover_url, AIBFMultiMediaPreviewActivity.MediaType.IMAGE.code) }
        assertEquals(3, pictures.size)

        // The viewer is taken from the intent recorded by the application, and Robolectric builds
        // it from that intent on the next line.
        AIBFMultiMediaPreviewActivity.launch(ArrayList(pictures), 1)
        val activity = Robolectric.buildActivity(AIBFMultiMediaPreviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        AiTestSupport.idle()
        val count = activity.findViewById<TextView>(R.id.indicate_tv)
        // Start index 1 shows as 2/3, because the counter is one-based over the three pictures.
        assertEquals("2/3", count.text.toString())
        // Setting currentItem directly takes the place of a swipe, and idling lets the page change
        // update the counter.
        activity.findViewById<ViewPager2>(R.id.content_viewpage).currentItem = 2
        AiTestSupport.idle()
        assertEquals("3/3", count.text.toString())

        // The permissions are granted before the tap, so the saving is not held up by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.download_btn).performClick()
        // a saved picture is handed to the media scanner, so it shows in the gallery
        fun scanned() = shadowOf(app).broadcastIntents.firstOrNull { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        TestBackend.waitUntil("the saving") { scanned() != null }
        // The broadcast's data URI points at the saved file, and a non-zero length shows that
        // bytes were written.
        assertTrue(File(scanned()!!.data!!.path!!).length() > 0)
    }
}
