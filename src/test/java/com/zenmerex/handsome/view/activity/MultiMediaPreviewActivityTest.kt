/*
 * Checks the media preview screen, which takes its media from MultiMediaPreviewHelper's static
 * lists. previewMultiMediaA holds the media shown, and previewMultiMediaS is emptied first. Both
 * are set before the activity is built, and reset in each test because they outlive a test. The
 * first test checks the picture at position 2, pages to 0 and checks that one, then taps send and
 * reads the started PublishContentActivity intent. The second gives a single video and checks that
 * its player views are visible.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.luck.picture.lib.MultiMediaPreviewHelper
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.router.album.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Publishing from the media preview: the pictures checked there, in their order, go on to the publish page. */
@RunWith(RobolectricTestRunner::class)
class MultiMediaPreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun checkedPicturesGoOnToPublishInTheirOrder() {
        TestLogin.startAccountModule()
        MultiMediaPreviewHelper.previewMultiMediaS = mutableListOf()
        MultiMediaPreviewHelper.previewMultiMediaA = MutableList(3) { picture(it) }
        // Position 2 opens on the third picture, whose id is 2, so the first check selects id 2.
        val intent = Intent(app, MultiMediaPreviewActivity::class.java).putExtras(Bundle().apply { putInt("extra_preview_position", 2) })
        val activity = Robolectric.buildActivity(MultiMediaPreviewActivity::class.java, intent).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        // Idling the main looper runs the posted work, so the pages are in place before the first
        // tap.
        main.idle()

        activity.findViewById<TextView>(R.id.tvCheck).performClick()
        main.idle()
        // Paging without animation (false) moves straight to the picture with id 0, which the next
        // tap checks.
        activity.findViewById<ViewPager2>(R.id.content_view_page).setCurrentItem(0, false)
        activity.findViewById<TextView>(R.id.tvCheck).performClick()
        main.idle()
        // The send button counts the checked pictures: after two checks it reads "添加(2)".
        assertEquals("添加(2)", activity.findViewById<TextView>(R.id.tv_send).text.toString())
        activity.findViewById<TextView>(R.id.tv_send).performClick()

        val publish = shadowOf(activity).nextStartedActivity
        assertEquals(PublishContentActivity::class.java.name, publish.component!!.className)
        val medias = publish.getParcelableArrayListExtra<LocalMedia>("resource_list")!!
        // The ids come in the order they were checked, [2, 0], not in page order, and num numbers
        // the picks 1 and 2.
        assertEquals(listOf(2L, 0L), medias.map { it.id })
        assertEquals(listOf(1, 2), medias.map { it.num })
    }

    /** A video in the preview shows its player and play icon. */
    @Test
    fun aVideoPageShowsItsPlayer() {
        TestLogin.startAccountModule()
        MultiMediaPreviewHelper.previewMultiMediaS = mutableListOf()
        // Only the mime type changes to video; the file behind it still holds the same 64 bytes.
        MultiMediaPreviewHelper.previewMultiMediaA = mutableListOf(picture(0).apply { mimeType = "video/mp4" })
        val intent = Intent(app, MultiMediaPreviewActivity::class.java).putExtras(Bundle())
        val activity = Robolectric.buildActivity(MultiMediaPreviewActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_video_container).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_video_status).visibility)
    }

    private fun picture(id: Int) = LocalMedia().apply {
        // Each file holds 64 bytes of (index * id): id 0 gives all zeros, id 1 gives 0..63 and id
        // 2 gives 0, 2, ... 126; size is then read from the file as 64.
        val file = File(app.cacheDir, "preview-$id.jpg").apply { writeBytes(ByteArray(64) { (it * id).toByte() }) }
        this.id = id.toLong()
        path = file.path
        realPath = file.path
        mimeType = "image/jpeg"
        width = 8
        height = 8
        size = file.length()
    }
}
