/*
 * Robolectric tests of media in one-to-one chats. The first test builds a real PNG and registers
 * it in a media provider. One user sends it through the chat's album picker, driven by
 * sendFromTheAlbum across ChatSingleActivity and InsGalleryActivity with the result handed back by
 * hand. The test then signs in as the other user, opens the picture full screen and checks that
 * the download writes identical bytes into DCIM/Camera. The second test feeds ChatBlockUploader's
 * callback an HTML answer, once as a success and once as a 502, and expects "-1" each time.
 * signOut ends the IM session after every test.
 */
package com.zenmerex.im

import android.Manifest
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.network.Http
import app.upload.media.ChatBlockUploader
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.galravan.photon.im.PhotonIMClient
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photon.im.messagebody.PhotonIMCustomBody
import com.galravan.photonim.imbase.chat.ChatContentInfoActivity
import com.galravan.photonim.imbase.chat.ChatSingleActivity
import com.luck.picture.lib.GalleryTest
import com.luck.picture.lib.instagram.InsGalleryActivity
import com.luck.picture.lib.instagram.InstagramImageGridAdapter
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.upload.MediaPostEntity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatMediaTest {
    private val screens = Screens()

    /**
     * This runs after every test, so the IM client's session does not carry into the next one; it
     * logs out first and then detaches the user id.
     */
    @After
    fun signOut() {
        PhotonIMClient.getInstance().logout()
        PhotonIMClient.getInstance().detachUserId()
    }

    /**
     * A picture picked from the album in the chat reaches the other user, whose chat opens it
     * full screen; its download saves it in the camera album.
     */
    @Test
    fun aPicturePickedInTheChatIsOpenedAndSavedByTheOther() {
        // Both accounts are logged in here to obtain their models. The later login leaves sender
        // as the logged-in user, which sendFromTheAlbum expects.
        val me = TestLogin.login("13800007301")
        val sender = TestLogin.login("13800007302")
        val app = RuntimeEnvironment.getApplication()
        // The album listing and the download into external storage both rely on these permissions
        // being granted on the shadow application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // An 8x8 ARGB bitmap is filled with a single color and compressed to PNG at quality 100.
        // These exact bytes are compared with the saved file at the end.
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3F6FB0.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The file lives in the app's cache, and the media row below points at it through _data.
        val file = File(app.cacheDir, "beach.png").apply { writeBytes(picture) }
        // GalleryTest.DeviceMediaStore is registered under MediaStore.AUTHORITY, and one image row
        // is inserted, so the gallery lists this picture. Its width, height and _size match the
        // file written above.
        Robolectric.setupContentProvider(GalleryTest.DeviceMediaStore::class.java, MediaStore.AUTHORITY)
            .insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
                put("_data", file.path); put("mime_type", "image/png"); put("width", 8); put("height", 8)
                put("_size", file.length()); put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE); put("bucket_id", 1)
            })
        sendFromTheAlbum(sender, me.uid)

        // The receiver logs back in before signing in to the IM, because TestIm.signIn is used
        // with the logged-in account.
        TestLogin.login("13800007301")
        val im = TestIm.signIn(me)
        val album = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/Camera")
        // The files already in the camera album are remembered, so an older file of the same size
        // is not mistaken for the download.
        val before = album.listFiles().orEmpty().toSet()
        screens.start(MeteorAboutActivity::class.java)
        im.startImWithChat(sender.uid)
        val chat = screens.next(ChatSingleActivity::class.java)
        var row: View? = null
        screens.waitUntil("the picture in the chat") {
            // This finds the first message whose customArg1 is 10002, the value sendFromTheAlbum
            // also waits for. indexOfFirst gives -1 while none has arrived, then no view holder is
            // found, row stays null, and the wait polls again.
            val index = chat.getAdapter().datas.indexOfFirst { it.customArg1 == 10002 }
            row = chat.getRecyclerView().findViewHolderForAdapterPosition(index)?.itemView?.findViewById(R.id.ic_multi_media)
            row != null
        }
        row!!.performClick()

        // The download button is on ChatContentInfoActivity, which the click on the picture opens.
        screens.next(ChatContentInfoActivity::class.java).findViewById<View>(R.id.download_btn).performClick()
        var saved: List<File> = emptyList()
        screens.waitUntil("the picture to be saved") {
            // A file counts only if it is new and has exactly the PNG's length, and single() below
            // fails if more than one such file appears.
            saved = album.listFiles().orEmpty().filter { it !in before && it.length() == picture.size.toLong() }
            saved.isNotEmpty()
        }
        assertArrayEquals(picture, saved.single().readBytes())
    }

    /** A media block answered with an error page, or with no body at all, is reported failed ("-1"). */
    @Test
    fun aBlockAnsweredWithAnErrorPageFails() {
        // One empty text/plain body fills all eight text parts. The call is only handed to
        // onResponse and is never executed, so the answer alone decides the outcome.
        val text = RequestBody.create(MediaType.parse("text/plain"), "")
        val call = Http.instance.timeoutConfig.retrofit.create(ChatBlockUploader.ChatUploadApi::class.java)
            .upload(text, text, text, text, text, text, text, text, MultipartBody.Part.createFormData("file_block", ""))
        val page = ResponseBody.create(MediaType.parse("text/html"), "<html><body>502 Bad Gateway</body></html>")
        // The same HTML page is used for two answers: a 2xx success carrying it as the body, and a
        // 502 error. In the error case body() is null, which covers the no-body case.
        for (answer in listOf(Response.success(page), Response.error<ResponseBody>(502, page))) {
            // A new queue for each answer keeps a report from the first answer from satisfying the
            // second.
            val reported = LinkedBlockingQueue<String>()
            val block = MediaPostEntity.FileBlock(File.createTempFile("block", null))
            // The first callback argument collects the reported name. poll waits up to 10 seconds,
            // and the null it returns on timeout fails the assertEquals.
            ChatBlockUploader.ChatUploadCallback({ _, name -> reported += name }, block).onResponse(call, answer)
            assertEquals("-1", reported.poll(10, TimeUnit.SECONDS))
        }
    }

    /**
     * As user (logged in), opens the chat with the user to, picks the one picture of the album
     * with the chat's media button, and waits until it is sent.
     */
    private fun sendFromTheAlbum(user: UserLiteModel, to: String) {
        // The IM sign-in returns the service that opens the chat. The chat is then built from the
        // intent the start recorded, so this helper controls its lifecycle.
        val im = TestIm.signIn(user)
        val from = screens.start(MeteorAboutActivity::class.java)
        im.startImWithChat(to)
        val chat = Robolectric.buildActivity(ChatSingleActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        // The media button asks for the album for a result, and the wait below captures that
        // request and its intent.
        chat.get().findViewById<View>(R.id.ic_multi_media).performClick()
        var request: ShadowActivity.IntentForResult? = null
        screens.waitUntil("the album") {
            request = shadowOf(chat.get()).nextStartedActivityForResult
            request != null
        }
        // The chat is paused and stopped while the gallery runs. It is restarted and resumed only
        // after the result is handed back.
        chat.pause().stop()

        // The gallery is built from the requested intent, so the result it sets matches that
        // request.
        val gallery = Robolectric.buildActivity(InsGalleryActivity::class.java, request!!.intent).setup().visible().get()
        val grid = gallery.findViewById<RecyclerView>(com.luck.picture.lib.R.id.picture_recycler)
        val adapter = grid.adapter as InstagramImageGridAdapter
        screens.waitUntil("the picture in the album") { adapter.images.isNotEmpty() }
        // Without a measure and layout, the grid has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // After layout, the picture's cell is at position 1 when isShowCamera puts a camera cell
        // first, and at position 0 otherwise.
        grid.layout(0, 0, 1080, 1920)
        (grid.findViewHolderForAdapterPosition(if (adapter.isShowCamera) 1 else 0) as InstagramImageGridAdapter.ViewHolder).contentView.performClick()
        // The bar is the first child of the grid's parent. The one TextView whose text starts with
        // the meteor_next string confirms the pick, and single() fails if none or several match.
        val bar = (grid.parent as LinearLayout).getChildAt(0) as LinearLayout
        bar.children.filterIsInstance<TextView>().single { it.text.startsWith(gallery.getString(com.luck.picture.lib.R.string.meteor_next)) }.performClick()
        // The gallery's result code and intent are delivered to the chat by hand, as returning
        // from the gallery would deliver them.
        shadowOf(chat.get()).receiveResult(request!!.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        chat.restart().resume()

        screens.waitUntil("the picture sent") {
            // The wait ends when a message to the receiver has body arg1 10002 and status 4.
            PhotonIMDatabase.getInstance().findMessageList(1, to, null, 10).any { (it.body as PhotonIMCustomBody).arg1 == 10002 && it.status == 4 }
        }
        // The chat is destroyed here so it does not outlive this helper.
        chat.pause().stop().destroy()
    }
}
