/*
 * Uploads a large file in blocks under one random upload id. The analyzer reads the file into
 * blocks on the IO dispatcher and up to five blocks upload at once. The main thread collects each
 * block's result code, counts successes and moves the progress value forward. After the last block
 * succeeds, a completion request asks the server to merge the blocks, and the returned filename is
 * posted. An init request runs before any block is read, and any failure reports a log entry and
 * calls cancelAll, which cancels the shared job and posts -1 as progress.
 */
package app.upload

import android.util.Log
import app.network.Http
import upload.analysis.FileAnalyzer
import app.upload.media.StreamingFileAnalyzer
import com.google.gson.JsonElement
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.BaseModel
import com.zenmerex.router.upload.MediaPostEntity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File
import java.net.URLConnection
import java.util.UUID

/**
 * 大文件上传
 */
class UploadLargeFile : UploadTask() {
    private var repository: FileAnalyzer = StreamingFileAnalyzer()

    /**
     * 上传文件
     */
    override fun upload(file: File) {
        // The same uuid is sent to the init, part and complete requests, so the server can group
        // this session's blocks.
        val uuid = UUID.randomUUID().toString()

        // 进度初始化
        progress.value = 0f

        // 协程异常回调
        val handler = CoroutineExceptionHandler { _, throwable ->
            Log.e("UploadLargeFile...error", throwable.toString())
            AdjectiveInitiator.reportLog("key_media_upload_record", "fail",
                throwable.message ?: throwable.toString())
            cancelAll() // 通知上传结束
        }

        // 为了更新进度
        val blocks = repository.countBlocks(file)
        // Progress share per block; for example, 4 blocks give 25f each, and the last block's
        // share is replaced by the 100f posted after merging.
        val percent = 100f / blocks

        // Only changed inside collect, which runs on Dispatchers.Main, so the counter is never
        // incremented from two threads at once.
        var completeTask = 0 // 已成功上传的块数

        // 在主线程收集各块的上传结果
        job = GlobalScope.launch(Dispatchers.Main + handler) {
            // Results arrive in completion order, not block order; buffer(2) lets the analyzer
            // prepare blocks ahead while flatMapMerge(5) keeps up to five uploads running.
            repository.analyze(file).flowOn(Dispatchers.IO) // 查询文件块
                .buffer(2)   // 缓冲文件块
                .flatMapMerge (5) { uploadBlock(it, uuid) } // 上传块
                .onStart {
                    // 开始请求初始化接口
                    val initResult = Http.instance.createService(UploadApi::class.java).initUpload(uuid)
                    // onStart runs before the upstream is collected, so a failed init cancels the
                    // job before any block is read or sent.
                    if (initResult.ec != 0) {
                        AdjectiveInitiator.reportLog("key_media_upload_record", "fail",
                            initResult.em ?: ""
                        )
                        cancelAll() // 通知上传结束
                    }
                }
                .onCompletion {
                    // A non-null cause means the flow ended with an exception, including
                    // cancellation of the job.
                    if (it != null) {
                        AdjectiveInitiator.reportLog("key_media_upload_record", "fail",
                            it.message ?: ""
                        )
                        cancelAll()
                    }
                }.collect { resultCode ->
                if (resultCode == 0) {
                    // Pre-increment: with 4 blocks, the fourth success makes the counter 4 and
                    // triggers the merge instead of a progress step.
                    if (++completeTask == blocks) {
                        // 全部任务结束，通知服务器上传完成
                        uploadComplete(uuid)
                    } else {
                        // 进度条更新
                        progress.value = progress.value?.plus(percent)
                    }
                } else {
                    // A single failed block aborts the whole upload.
                    AdjectiveInitiator.reportLog("key_media_upload_record", "fail", "-1")
                    cancelAll()
                }
            }
        }
    }

    /**
     * Looks up the type from the file name's extension, falling back to multipart/form-data when
     * the lookup gives null or throws.
     */
    fun guessContentType(path: String): String {
        return try {
            URLConnection.getFileNameMap().getContentTypeFor(path)
        } catch (ex: Exception) {
            null
        } ?: "multipart/form-data"
    }

    /**
     * 上传文件块
     * 以流的形式发射上传结果码
     */
    suspend fun uploadBlock(block: MediaPostEntity.FileBlock, uuid: String): Flow<Int> {
        // A cold flow that sends one request and emits only its result code, so flatMapMerge can
        // run several block uploads concurrently.
        return flow {
            val result: BaseModel<JsonElement> = uploadBlockInner(block, uuid)
            emit(result.ec)
        }
    }

    suspend fun uploadBlockInner(
        block: MediaPostEntity.FileBlock,
        uuid: String
    ): BaseModel<JsonElement> {
        val fileBody = RequestBody.create(
            MediaType.parse(guessContentType(block.file.path)), block.file
        )
        // The block is sent under the part name and file name file_block, with its uuid and index
        // in separate text parts.
        val filePart = MultipartBody.Part.createFormData("file_block", "file_block", fileBody)

        val hashCodeBody = RequestBody.create(MediaType.parse("text/plain"),uuid)
        val indexBody = RequestBody.create(MediaType.parse("text/plain"),block.groupIndex.toString())

        val loadService = try {
            Http.instance.timeoutConfig.retrofit
                .create(UploadApi::class.java)
                .uploadPart(hashCodeBody, indexBody, filePart)
        } finally {
            // The block file is deleted whether uploadPart returns or throws.
            block.file.delete()
        }
        return loadService
    }

    /**
     * 取消任务
     */
    override fun cancelAll() {
        job?.cancel("手动取消")
        // Observers read -1 as the upload having ended without success.
        progress.postValue(-1f)
    }

    suspend fun uploadComplete(uuid: String) {
        // Waits 100 ms before asking the server to merge.
        delay(100)

        // 请求合并接口
        val combineResult = Http.instance.createService(UploadApi::class.java).completeUpload(uuid)
        if (combineResult.ec == 0) {
            // If data is null, nothing is posted or reported and progress stays where it was.
            combineResult.data?.apply {
                // The JSON data is turned back into text and parsed to read the filename field.
                val jsonObject = JSONObject(toString())
                if (jsonObject.has("filename")) {
                    val filename = jsonObject.getString("filename")
                    uploadResult.postValue(filename)
                    progress.postValue(100f)
                    AdjectiveInitiator.reportLog("key_media_upload_record", "suc",
                        "uuid: $filename"
                    )
                } else {
                    cancelAll()
                    AdjectiveInitiator.reportLog("key_media_upload_record", "fail",
                        "uuid 没有返回")
                }
            }
        } else {
            cancelAll()
            AdjectiveInitiator.reportLog("key_media_upload_record", "fail",
                combineResult.em.toString())
        }
    }

    /**
     * The init and complete calls send uuid as a form field, while the part upload is multipart.
     */
    interface UploadApi {
        @FormUrlEncoded
        @POST("/v1/media/largeFileInit")
        suspend fun initUpload(@Field("uuid") hashCode: String): BaseModel<JsonElement>

        @Multipart
        @POST("/v1/media/largeFilePartUpload")
        suspend fun uploadPart(
            @Part("uuid") hashCode: RequestBody,
            @Part("index") index: RequestBody,
            @Part file: MultipartBody.Part
        ): BaseModel<JsonElement>

        @FormUrlEncoded
        @POST("/v1/media/largeFileComplete")
        suspend fun completeUpload(@Field("uuid") hashCode: String): BaseModel<JsonElement>
    }
}
