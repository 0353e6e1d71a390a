/*
 * Uploads one file chunk as an asynchronous multipart POST to the general media upload endpoint,
 * with its group id, index, offset, length, scene and media type. uploadBlock remembers both the
 * chunk and the enqueued call, so cancel can abort the request and remove the chunk's local file.
 * FileUploadCallback deletes the chunk file once any response arrives and parses the JSON reply.
 * It then hands the caller the server filename, an empty string, or "-1" for failure.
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

class FileUploader : BlockUploader{

    private var call: Call<ResponseBody>? = null
    /**
     * The last chunk passed to uploadBlock; cancel uses it to delete that chunk's file.
     */
    private var block: MediaPostEntity.FileBlock? = null
    override fun uploadBlock(record: MediaPostEntity.FileBlock, businessType: String, mediaType_: String,
                             callBack: (record: MediaPostEntity.FileBlock, cloudfilename: String) -> Unit) {
        block = record
        val path =
            record.file.path
        // 创建表单请求参数
        val requestBody = MultipartBody.Part.createFormData(
            "file_block", "file_block",
            RequestBody.create(MediaType.parse(guessMimeType(path)), record.file))
        // Each metadata field is sent as its own text/plain part holding the value's string form.
        val rUuid = RequestBody.create(MediaType.parse("text/plain"), record.groupId)
        val rIndex = RequestBody.create(MediaType.parse("text/plain"), "${record.groupIndex}" )
        val rOffset = RequestBody.create(MediaType.parse("text/plain"), "${record.offset}")
        val rLength = RequestBody.create(MediaType.parse("text/plain"),"${record.length}")
        val rScene = RequestBody.create(MediaType.parse("text/plain"), businessType)
        val rMediaType = RequestBody.create(MediaType.parse("text/plain"), mediaType_)

        val uploadApi =
            Http.instance.timeoutConfig.retrofit.create(FileUploadApi::class.java)
        call = uploadApi.upload(rUuid,
            rIndex, rOffset, rLength, rScene, rMediaType, requestBody)
        // Retrofit runs the request in the background, so uploadBlock returns at once and the
        // result arrives through FileUploadCallback.
        call?.enqueue(FileUploadCallback(callBack, record))
    }

    /**
     * Picks the type from the path's extension through the JDK file name map, falling back to
     * multipart/form-data when there is no match or the lookup throws.
     */
    fun guessMimeType( path: String): String {
        return try {
            URLConnection.getFileNameMap().getContentTypeFor(path) ?: "multipart/form-data"
        }catch (ignore:Exception) { "multipart/form-data" }
    }

    interface FileUploadApi {
        @Multipart
        @POST("/v1/media/upload")
        fun upload(@Part("uuid")uuid:RequestBody,
                   @Part("index")part_index:RequestBody,
                   @Part("offset")offset:RequestBody,
                   @Part("length")length:RequestBody,
                   @Part("scene")scene:RequestBody,
                   @Part("mediaType")mediaType:RequestBody,
                   @Part file_block:MultipartBody.Part):Call<ResponseBody>
    }

    class FileUploadCallback(private val callBack: (record: MediaPostEntity.FileBlock, cloudfilename: String) -> Unit,
                             private val block: MediaPostEntity.FileBlock) : Callback<ResponseBody> {
        /**
         * Network errors report "-1" and leave the chunk file in place.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            callBack.invoke(block, "-1")
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // Any response, whatever its HTTP status, deletes the chunk file before the body is
            // read. Failures ("-1") are reported from this background coroutine, and filename
            // results from the main dispatcher.
            GlobalScope.launch {
                block.file.delete()
                val jsString = Http.instance.readResponseBody(response.body())
                // An error page, an empty body or other text that is no JSON fails the block like a
                // nonzero "ec".
                var jsonObject = try { JSONObject(jsString) } catch (e: Exception) {
                    callBack(block, "-1")
                    return@launch
                }
                // An "ec" of 0, or no "ec" at all, counts as success: {"ec":3} reports "-1", while
                // {"data":{"filename":"x"}} reports "x".
                if (jsonObject.has("ec") && jsonObject.getInt("ec") != 0) {
                    callBack(block, "-1")
                    return@launch
                }
                // With "ec" zero or absent and no "data", the block is reported with no filename ("").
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
     * The exists check skips the delete when the response has already removed the file; with no
     * earlier uploadBlock, both steps are skipped.
     */
    override fun cancel() {
        call?.cancel()
        block?.let {
            if (it.file.exists()) it.file.delete()
        }
    }
}
