package com.zenmerex.im

import android.Manifest
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import app.network.Http
import app.upload.media.ChatBlockUploader
import com.galravan.photon.im.PhotonIMClient
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photon.im.PhotonIMMessage
import com.galravan.photon.im.messagebody.PhotonIMCustomBody
import com.galravan.photonim.imbase.chat.ChatContentInfoActivity
import com.galravan.photonim.imbase.chat.ChatSingleActivity
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ChatMediaTest {
    private val screens = Screens()

    @After
    fun signOut() {
        PhotonIMClient.getInstance().logout()
        PhotonIMClient.getInstance().detachUserId()
    }

    /** IM-08: a picture that came in a chat opens full screen from its message; its download saves it in the camera album. */
    @Test
    fun aPictureFromTheChatIsSavedFromTheViewer() {
        val me = TestLogin.login("13800007301")
        val sender = TestLogin.login("13800007302")
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3F6FB0.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        sendPicture(sender, me.uid, upload(picture))

        TestLogin.login("13800007301")
        val im = TestIm.signIn(me)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val album = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/Camera")
        val before = album.listFiles().orEmpty().toSet()
        screens.start(MeteorAboutActivity::class.java)
        im.startImWithChat(sender.uid)
        val chat = screens.next(ChatSingleActivity::class.java)
        var row: View? = null
        screens.waitUntil("the picture in the chat") {
            val index = chat.getAdapter().datas.indexOfFirst { it.customArg1 == 10002 }
            row = chat.getRecyclerView().findViewHolderForAdapterPosition(index)?.itemView?.findViewById(R.id.ic_multi_media)
            row != null
        }
        row!!.performClick()

        screens.next(ChatContentInfoActivity::class.java).findViewById<View>(R.id.download_btn).performClick()
        var saved: List<File> = emptyList()
        screens.waitUntil("the picture to be saved") {
            saved = album.listFiles().orEmpty().filter { it !in before && it.length() == picture.size.toLong() }
            saved.isNotEmpty()
        }
        assertArrayEquals(picture, saved.single().readBytes())
    }

    /** Uploads a chat picture in one block, as the logged-in user, the way the chat's uploader does; returns its guid. */
    private fun upload(bytes: ByteArray): String {
        fun text(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)
        val answer = Http.instance.timeoutConfig.retrofit.create(ChatBlockUploader.ChatUploadApi::class.java).upload(
            text(UUID.randomUUID().toString()), text("0"), text("0"), text("${bytes.size}"), text("chat"), text("image"), text(""), text(""),
            MultipartBody.Part.createFormData("file_block", "file_block", RequestBody.create(MediaType.parse("image/png"), bytes))
        ).execute().body()!!.string()
        return JSONObject(answer).getJSONObject("data").getString("filename")
    }

    /** Sends a picture message (10002) from user, who is logged in, to the user to, through the IM. */
    private fun sendPicture(user: com.zenmerex.router.account.UserLiteModel, to: String, guid: String) {
        TestIm.signIn(user)
        val data = JSONObject().put("guid", guid).put("width", 8).put("height", 8).toString().toByteArray()
        val message = PhotonIMMessage().apply {
            id = UUID.randomUUID().toString()
            chatType = 1
            chatWith = to
            this.to = to
            messageType = 1
            body = PhotonIMCustomBody().apply { arg1 = 10002; this.data = data; size = data.size }
        }
        PhotonIMClient.getInstance().sendMessage(message, null)
        screens.waitUntil("the picture sent") { PhotonIMDatabase.getInstance().findMessage(1, to, message.id)?.status == 4 }
    }
}
