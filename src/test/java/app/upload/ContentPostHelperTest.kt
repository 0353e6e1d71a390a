/*
 * Drives ContentPostHelper.uploadFeedPosts against the test backend, then checks what the user's
 * feed and the IUploadProvider queue show. Each post's media comes from picture, which writes the
 * given bytes to a cache file and wraps it as a 640x480 JPEG LocalMedia. Tests log in through
 * TestLogin, poll with TestBackend.waitUntil, and the After step clears Http.deviceToken so no
 * login carries into the next test. The last test skips the backend and feeds a crafted response
 * straight into FileUploader.FileUploadCallback.
 */
package app.upload

import android.app.Application
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import app.upload.media.FileUploader
import com.zenmerex.router.upload.MediaPostEntity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Behind the screens: a post's pictures go up in blocks to /v1/media/upload,
 * then the post to /v1/post/publish, through the upload provider the app registers at start.
 */
@RunWith(RobolectricTestRunner::class)
class ContentPostHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A plain client fetches the published image URL so the served bytes can be compared with the
     * picked ones.
     */
    private val client = OkHttpClient()

    @Before
    fun start() = TestLogin.startAccountModule()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun picturePostGoesUpInBlocksThenPublishes() {
        val uid = TestLogin.login("13800001111").uid
        // more than two blocks of 838860 bytes
        val bytes = Random(7).nextBytes(2_000_000)
        // 2,000,000 bytes split as 838860 + 838860 + 322280, so this picture goes up as three
        // blocks.
        ContentPostHelper.uploadFeedPosts(
            mapOf("post_type" to "1", "description" to "a picture post", "topic_ids" to "", "at_collection_id" to ""),
            listOf(picture(bytes)))

        var posts = emptyList<Dynamic>()
        // Polls the user's own post list for up to 60 seconds; posts keeps the last fetch for the
        // asserts below.
        TestBackend.waitUntil("the post on the server", 60_000) {
            posts = runBlocking {
                Http.createService(DynamicApi::class.java).fetchFeed("/v1/user/post/lists", mapOf("remote_id" to uid))
            }.data?.lists.orEmpty()
            posts.isNotEmpty()
        }
        val post = posts.single()
        assertEquals("a picture post", post.description)
        assertEquals(1, post.post_type)
        val served = client.newCall(Request.Builder().url(post.medias.single().image_url).build()).execute().body()!!.bytes()
        // Byte-for-byte equality shows the server joined the blocks back in order.
        assertArrayEquals(bytes, served)
        // The test treats state 2 as done, and only every queued task being in that state ends the
        // wait.
        TestBackend.waitUntil("the task done") { loadServer(IUploadProvider::class.java).query().value!!.all { it.state == 2 } }
    }

    @Test
    fun refusedUploadCancelsThePostAndPublishesNothing() {
        val before = feedSize()
        // Without a device token the upload is refused; the wait looks for a task in state -1, and
        // the newest feed keeps its earlier size.
        Http.deviceToken = null
        ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "1", "description" to "never sent"), listOf(picture(ByteArray(10) { 1 })))

        TestBackend.waitUntil("the task failed") {
            loadServer(IUploadProvider::class.java).query().value!!.any { it.state == -1 }
        }
        assertEquals(before, feedSize())
    }

    @Test
    fun postRemovedWhileSendingIsNotPublished() {
        val uid = TestLogin.login("13800001112").uid
        val provider = loadServer(IUploadProvider::class.java)
        ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "1", "description" to "removed while sending"),
            listOf(picture(ByteArray(10) { 1 })))
        // The queue is read at once, while this task is still in state 1, and the task is removed
        // before it can finish.
        val removed = provider.query().value!!.single()
        assertEquals(1, removed.state)
        provider.remove(removed)
        // a later, larger post goes up after the removal
        ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "1", "description" to "sent after"),
            listOf(picture(Random(8).nextBytes(2_000_000))))

        var posts = emptyList<Dynamic>()
        TestBackend.waitUntil("the later post on the server", 60_000) {
            posts = runBlocking {
                Http.createService(DynamicApi::class.java).fetchFeed("/v1/user/post/lists", mapOf("remote_id" to uid))
            }.data?.lists.orEmpty()
            posts.any { it.description == "sent after" }
        }
        // Only the later post is in the user's list, so the small post queued and removed first
        // was never published.
        assertEquals(listOf("sent after"), posts.map { it.description })
    }

    @Test
    fun postRefusedAfterItsPictureWentUpLeavesTheQueue() {
        TestLogin.login("13800001113")
        val before = feedSize()
        // a score post without its dimensions: the server refuses it once the picture is up
        ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "4", "description" to "no dimensions"), listOf(picture(ByteArray(10) { 2 })))
        // queue is the provider's live list; refused is captured before it leaves, so the wait can
        // check membership.
        val queue = loadServer(IUploadProvider::class.java).query()
        val refused = queue.value!!.single()
        TestBackend.waitUntil("the refused post removed") { refused !in queue.value!! }
        assertEquals(before, feedSize())
    }

    @Test
    fun postWithoutPicturesDoesNotHoldUpTheNext() {
        val uid = TestLogin.login("13800001114").uid
        // An empty media list; the wait passes only if the picture post queued behind it still
        // gets published.
        ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "1", "description" to "words only"), emptyList())
        ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "1", "description" to "with a picture"), listOf(picture(ByteArray(10) { 3 })))
        TestBackend.waitUntil("the next post on the server") {
            runBlocking {
                Http.createService(DynamicApi::class.java).fetchFeed("/v1/user/post/lists", mapOf("remote_id" to uid))
            }.data?.lists.orEmpty().any { it.description == "with a picture" }
        }
    }

    /** A picture block answered with an error page is reported failed ("-1"). */
    @Test
    fun aBlockAnsweredWithAnErrorPageFails() {
        val text = RequestBody.create(MediaType.parse("text/plain"), "")
        // A real Retrofit call is built from the app's upload API only to hand to the callback; it
        // is never executed, so its empty parts are never sent.
        val call = Http.instance.timeoutConfig.retrofit.create(FileUploader.FileUploadApi::class.java)
            .upload(text, text, text, text, text, text, MultipartBody.Part.createFormData("file_block", ""))
        val page = ResponseBody.create(MediaType.parse("text/html"), "<html><body>502 Bad Gateway</body></html>")
        val reported = LinkedBlockingQueue<String>()
        val block = MediaPostEntity.FileBlock(File.createTempFile("block", null))
        // The first lambda receives the name the callback reports. poll waits up to 10 seconds, so
        // a report made from another thread is caught too.
        FileUploader.FileUploadCallback({ _, name -> reported += name }, block).onResponse(call, Response.success(page))
        assertEquals("-1", reported.poll(10, TimeUnit.SECONDS))
    }

    /**
     * Counts the newest home posts; tests compare this count before and after an upload that must
     * publish nothing.
     */
    private fun feedSize() = runBlocking {
        Http.createService(DynamicApi::class.java).fetchFeed("/v1/home/posts", mapOf("type" to "newest"))
    }.data!!.lists.size

    private fun picture(bytes: ByteArray) = LocalMedia().apply {
        // The nanoTime in the name keeps each call's file apart, so pictures from one test don't
        // overwrite one another.
        val file = File(app.cacheDir, "pick-${System.nanoTime()}.jpg").apply { writeBytes(bytes) }
        path = file.path
        realPath = file.path
        mimeType = "image/jpeg"
        width = 640
        height = 480
    }
}
