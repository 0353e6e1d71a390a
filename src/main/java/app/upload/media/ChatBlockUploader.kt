/*
 * Sends one file chunk as an asynchronous multipart POST to the chat upload endpoint, with its
 * group id, index, offset, length, scene and media type, plus the user and group ids given at
 * construction. uploadBlock builds the parts, enqueues the call and keeps it so cancel can stop
 * it. ChatUploadCallback deletes the local chunk file once a response arrives and reads the JSON
 * reply. The caller's callback receives the server filename, an empty string when the reply names
 * none, or "-1" on failure.
 */
package app.upload.media

import app.network.Http
import upload.analysis.BlockUploader
import com.zenmerex.router.upload.MediaPostEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.net.URLConnection

class ChatBlockUploader(private val user_ids: String, private val group_ids: String) : BlockUploader {

    /**
     * Holds only the most recently enqueued call, so after several uploadBlock calls cancel stops
     * only the last one.
     */
    private var call: Call<ResponseBody>? = null
    override fun uploadBlock(record: MediaPostEntity.FileBlock, businessType: String, mediaType_: String,
                             callBack: (record: MediaPostEntity.FileBlock, cloudfilename: String) -> Unit) {
        val path =
            record.file.path
        // 创建表单请求参数
        val requestBody = MultipartBody.Part.createFormData(
            "file_block", "file_block",
            RequestBody.create(MediaType.parse(guessMimeType(path)), record.file))
        // Each metadata value goes as a text/plain part, and numeric fields are sent as their
        // string form.
        val rUuid = RequestBody.create(MediaType.parse("text/plain"), record.groupId)
        val rIndex = RequestBody.create(MediaType.parse("text/plain"), "${record.groupIndex}" )
        val rOffset = RequestBody.create(MediaType.parse("text/plain"), "${record.offset}")
        val rLength = RequestBody.create(MediaType.parse("text/plain"),"${record.length}")
        val rScene = RequestBody.create(MediaType.parse("text/plain"), businessType)
        val rMediaType = RequestBody.create(MediaType.parse("text/plain"), mediaType_)
        val rUserIds = RequestBody.create(MediaType.parse("text/plain"), user_ids)
        val rGroupIds = RequestBody.create(MediaType.parse("text/plain"), group_ids)

        val uploadApi =
            Http.instance.timeoutConfig.retrofit.create(ChatUploadApi::class.java)
        call = uploadApi.upload(rUuid,
            rIndex, rOffset, rLength, rScene, rMediaType, rUserIds,rGroupIds, requestBody)
        call?.enqueue(ChatUploadCallback(callBack, record))
    }

    /**
     * Looks the type up from the file name's extension in the JDK file name map; when there is no
     * entry or the lookup throws, multipart/form-data is used instead.
     */
    fun guessMimeType( path: String): String {
        return try {
            URLConnection.getFileNameMap().getContentTypeFor(path) ?: "multipart/form-data"
        }catch (ignore:Exception) { "multipart/form-data" }
    }

    interface ChatUploadApi {
        @Multipart
        @POST("/v1/chat/media/upload")
        fun upload(@Part("uuid")uuid:RequestBody,
                   @Part("index")part_index:RequestBody,
                   @Part("offset")offset:RequestBody,
                   @Part("length")length:RequestBody,
                   @Part("scene")scene:RequestBody,
                   @Part("mediaType")mediaType:RequestBody,
                   @Part("user_ids")user_ids:RequestBody,
                   @Part("group_ids")group_ids:RequestBody,
                   @Part file_block:MultipartBody.Part):Call<ResponseBody>
    }

    /**
     * Bound to a single chunk, so every enqueued call gets its own callback instance.
     */
    class ChatUploadCallback(
        private val callBack: (record: MediaPostEntity.FileBlock, cloudfilename: String) -> Unit,
        private val block: MediaPostEntity.FileBlock
    ) : Callback<ResponseBody> {
        /**
         * A transport failure reports "-1" without deleting the chunk file, so the file stays on
         * disk.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            callBack.invoke(block, "-1")
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // The HTTP status is not checked: the chunk file is deleted and the body parsed for
            // any response. The "-1" results are delivered on this background coroutine, while
            // filename results switch to the main dispatcher.
            GlobalScope.launch {
                block.file.delete()
                val jsString = Http.instance.readResponseBody(response.body())
                // An error page, an empty body or other text that is no JSON fails the block like a
                // nonzero "ec".
                var jsonObject = try { JSONObject(jsString) } catch (e: Exception) {
                    callBack(block, "-1")
                    return@launch
                }
                if (jsonObject.has("ec") && jsonObject.getInt("ec") != 0) {
                    callBack(block, "-1")
                    return@launch
                }
                // When "ec" is zero or absent and there is no "data" object, the block is reported
                // with no filename ("").
                if (jsonObject.has("data")) {
                    jsonObject = jsonObject.getJSONObject("data")
                    if (jsonObject.has("filename")) {
                        withContext(Dispatchers.Main) {
                            val filename = jsonObject.getString("filename")
                            callBack(block, filename)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            callBack(block, "")
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callBack(block, "")
                    }
                }
            }
        }
    }

    /**
     * Does nothing if no upload has been enqueued yet, and it leaves the chunk file on disk.
     */
    override fun cancel() = call?.cancel() ?: Unit
}
