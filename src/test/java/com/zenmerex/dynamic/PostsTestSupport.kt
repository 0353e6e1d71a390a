package com.zenmerex.dynamic

import app.network.Http
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.GlobalResult
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/** Backend calls that the posts tests' set-up makes as a user would. */
object PostsTestSupport {
    private val client = OkHttpClient()

    /** Publishes a one-picture post as the logged-in user, straight to the backend. */
    fun publishPicturePost(description: String) {
        val media = """[{"guid":"${upload(description)}","type":"image","width":10,"height":10,"length":16,"duration":0}]"""
        call("/v1/post/publish", "post_type" to "1", "description" to description, "medias" to media)
    }

    /** Uploads a small picture in one block as the logged-in user; returns its server name. */
    fun upload(uuid: String): String {
        val part = RequestBody.create(MediaType.parse("image/jpeg"), ByteArray(16) { it.toByte() })
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("uuid", uuid).addFormDataPart("offset", "0").addFormDataPart("length", "16")
            .addFormDataPart("mediaType", "image").addFormDataPart("file_block", "file_block", part).build()
        return send("/v1/media/upload", upload).getJSONObject("data").getString("filename")
    }

    /** Waits until the feed rests, loaded, with no load of it under way. */
    fun waitUntilLoaded(feed: DynamicFeedFragment, what: String) = TestBackend.waitUntil(what) { loaded(feed) }

    /**
     * Waits until the feed shows what is looked for, scrolling on as a user would: while the feed
     * rests with more posts on the server than it shows, its next page is loaded.
     */
    fun waitUntilShown(feed: DynamicFeedFragment, what: String, shown: () -> Boolean) = TestBackend.waitUntil(what) {
        shown() || false.also { if (loaded(feed)) feed.getRecyclerView().onLoadMoreListener?.onLoadMore() }
    }

    private fun loaded(feed: DynamicFeedFragment) =
        feed.hasItemComposer() && feed.viewModel.result.value?.state == GlobalResult.State.SUCCESS

    fun call(path: String, vararg fields: Pair<String, String>): JSONObject =
        send(path, FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build())

    private fun send(path: String, body: RequestBody): JSONObject {
        val request = Request.Builder().url(TestBackend.backend.baseUrl() + path.removePrefix("/")).post(body)
        Http.deviceToken?.let { request.header("Cookie", "api_session=$it") }
        return JSONObject(client.newCall(request.build()).execute().body()!!.string())
    }
}
