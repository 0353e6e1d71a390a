package app.upload

import android.app.Application
import app.network.Http
import app.util.AppContextHolder
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.random.Random

/**
 * INF-04 and DY-01 behind the screens: a post's pictures go up in blocks to /v1/media/upload,
 * then the post to /v1/post/publish, through the upload provider the app registers at start.
 */
@RunWith(RobolectricTestRunner::class)
class ContentPostHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val client = OkHttpClient()

    /** What the app's Application does at start for these classes (MMKV, the app context, the upload provider). */
    @Before
    fun start() {
        MMKV.initialize(app)
        AppContextHolder.init(app, null)
        AdjectiveInitiator().coldStart(app)
    }

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun picturePostGoesUpInBlocksThenPublishes() {
        val uid = logIn("13800001111")
        // more than two blocks of 838860 bytes
        val bytes = Random(7).nextBytes(2_000_000)
        ContentPostHelper.uploadFeedPosts(
            mapOf("post_type" to "1", "description" to "a picture post", "topic_ids" to "", "at_collection_id" to ""),
            listOf(picture(bytes)))

        var posts = emptyList<Dynamic>()
        TestBackend.waitUntil("the post on the server", 20_000) {
            posts = runBlocking {
                Http.createService(DynamicApi::class.java).fetchFeed("/v1/user/post/lists", mapOf("remote_id" to uid))
            }.data?.lists.orEmpty()
            posts.isNotEmpty()
        }
        val post = posts.single()
        assertEquals("a picture post", post.description)
        assertEquals(1, post.post_type)
        val served = client.newCall(Request.Builder().url(post.medias.single().image_url).build()).execute().body()!!.bytes()
        assertArrayEquals(bytes, served)
        TestBackend.waitUntil("the task done") { loadServer(IUploadProvider::class.java).query().value!!.all { it.state == 2 } }
    }

    @Test
    fun refusedUploadCancelsThePostAndPublishesNothing() {
        val before = feedSize()
        Http.deviceToken = null
        ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "1", "description" to "never sent"), listOf(picture(ByteArray(10) { 1 })))

        TestBackend.waitUntil("the task failed") {
            loadServer(IUploadProvider::class.java).query().value!!.any { it.state == -1 }
        }
        assertEquals(before, feedSize())
    }

    private fun feedSize() = runBlocking {
        Http.createService(DynamicApi::class.java).fetchFeed("/v1/home/posts", mapOf("type" to "newest"))
    }.data!!.lists.size

    private fun picture(bytes: ByteArray) = LocalMedia().apply {
        val file = File(app.cacheDir, "pick-${System.nanoTime()}.jpg").apply { writeBytes(bytes) }
        path = file.path
        realPath = file.path
        mimeType = "image/jpeg"
        width = 640
        height = 480
    }

    /** Logs in by SMS code as the app's login screen does, and hands the app the session. */
    private fun logIn(mobile: String): String {
        post("/v1/user/sendVerifyCode", "mobile" to mobile, "type" to "login")
        val code = TestBackend.backend.logLines().last { it.startsWith("sms +86$mobile") }.substringAfterLast(" ")
        val data = post("/v1/user/loginPhone", "mobile" to mobile, "code" to code).getJSONObject("data")
        Http.deviceToken = data.getString("session")
        return data.getJSONObject("profile").getString("uid")
    }

    private fun post(path: String, vararg fields: Pair<String, String>): JSONObject {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val url = TestBackend.backend.baseUrl() + path.removePrefix("/")
        return JSONObject(client.newCall(Request.Builder().url(url).post(form).build()).execute().body()!!.string())
    }
}
