/*
 * Starts the stores and the companion module, opens a backend session and creates a companion. It
 * then opens the background page through the IAiBoyFriend service. Tapping the trigger starts the
 * gallery for a result. The test answers it with a picture built by
 * PictureSelector.putIntentResult, waits for the page to finish, and compares the bytes behind the
 * new background URL with the file.
 */
package com.syverio.aiboyfriend

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import app.network.Http
import com.luck.picture.lib.PictureSelector
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.account.Screens
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** A picture picked in the gallery goes up to the server and becomes the companion's chat background. */
@RunWith(RobolectricTestRunner::class)
class ChangeBackgroundTest {
    private val screens = Screens()
    /**
     * Every access builds a new service, so calls use whatever token is current.
     */
    private val api get() = Http.createService(AiBoyFriendApi::class.java)

    @Test
    fun aPickedPictureBecomesHisBackground() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-background")
        AiBoyFriendInitializer().coldStartForUserAgreement(app)
        val lover = runBlocking { api.loverCreate2d(101)?.data!!.lover!! }
        // Storage access is granted so that the trigger opens the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        loadServer(IAiBoyFriend::class.java).modifyBoyFriendBackground(lover.lover_id)
        // The service starts the page from the application, so the start is read from the
        // application's shadow and built here.
        val controller = Robolectric.buildActivity(CommonShowFmActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val page = controller.get()
        page.findViewById<View>(R.id.change_avatar_trigger_btn).performClick()

        // the gallery (an outside library) hands back the picture the user picked
        val picture = File(app.cacheDir, "background.png")
        // These are the bytes that the last assertion expects to find at the background URL.
        picture.outputStream().use { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = LocalMedia().apply { path = Uri.fromFile(picture).toString(); realPath = picture.path; mimeType = "image/png" }
        screens.waitUntil("the gallery") { shadowOf(page).peekNextStartedActivityForResult() != null }
        // The recorded gallery request is answered with RESULT_OK and the one picked picture.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(listOf(picked)))
        // Pausing and resuming brings the page back to the front, as happens when the gallery
        // closes.
        controller.pause().resume()

        // The wait ends only when the page finishes.
        screens.waitUntil("the new background") { page.isFinishing }
        val background = runBlocking { api.fetchLoverInfo(lover.lover_id) }.data!!.lover!!.background_url!!
        // Byte-for-byte equality shows the uploaded file is what the server now serves as the
        // background.
        assertArrayEquals(picture.readBytes(), URL(background).readBytes())
    }
}
