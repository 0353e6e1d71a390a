/*
 * Publishes a dynamic post to the server. uploadMedias turns each media task into a JSON object,
 * or JSON null when it has no upload key, and joins them into a JSON array string. It merges that
 * string with the constructor's extra params into a form body and posts it through a Retrofit
 * service on GlobalScope. The lazily created progress LiveData receives 100 only when the
 * response's ec is 0, and resetProgress puts it back to 0. cancel acts only on the most recently
 * launched job, and failures are logged by ErrorHandler instead of being reported through
 * progress.
 */
package com.zenmerex.adventive.upload.imp

import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.BaseModel
import lib.app.network.HttpManager
import lib.app.network.upload.task.MediaTask
import lib.app.network.upload.task.UploadTask
import lib.utils.common.UriUtils
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * @Description: 简单的实现。服务端动态发布
 */
class SimpleDynamicServerTask(private val extParams: Map<String, String>) : UploadTask {

    /**
     * 定义自己的Retrofit请求
     */
    interface PublishApi {
        /**
         * Form-encoded, so each map entry becomes one form field; the whole media array travels as
         * a single string under the "medias" key.
         */
        @FormUrlEncoded
        @POST("/v1/post/publish")
        suspend fun publish(@FieldMap params: Map<String, String>): BaseModel<JSONObject>
    }

    @Keep
    data class Entity(
        val duration: Long,
        val guid: String,
        val height: Int,
        val type: String,//image/video
        val width: Int,
        val length: Long,
        var sub_type: String = "",
    )

    /**
     * Holds only the latest launch; a second uploadMedias call overwrites it, so cancel then stops
     * only the newest request.
     */
    private var job: Job? = null

    override fun cancel() {
        job?.cancel("手动取消 -> SimpleDynamicServerTask")
    }

    private val progress by lazy {
        MutableLiveData<Float>()
    }

    override fun getExtraParams(): Map<String, String> {
        return extParams
    }

    override fun getProgressLiveData(): MutableLiveData<Float> {
        return progress
    }

    override fun getTaskType(): String {
        return "dynamic"
    }

    /**
     * 将每个媒体序列化为 JSON 数组，随扩展参数一起发布
     */
    override fun uploadMedias(mediaTask: Array<MediaTask>) {
        // Example: one task with key "k1" and a 15300 duration, plus one task with a null key,
        // give "[{"duration":15,...},null]". Integer division truncates the duration, and length
        // is the byte size of the file at the resolved path.
        val medias = mediaTask.map {
            val original = it.localMedia
            val localKey = it.uploadKey
            localKey?.let {
                Gson().toJson(
                    Entity(
                        original.duration / 1000,
                        localKey,
                        original.height,
                        if (PictureMimeType.isHasVideo(original.mimeType)) "video" else "image",
                        original.width,
                        File(UriUtils.getPath(AdjectiveInitiator.appContext, Uri.parse(original.path))).length()
                    ).also { entity ->
                        entity.sub_type = if (PictureMimeType.isGif(original.mimeType)) "gif" else ""
                    }
                )
            } ?: Gson().toJson(null as Any?)
        }.joinToString(",", "[", "]" )

        val params = LinkedHashMap<String, String>().apply {
            putAll(extParams)
            // joinToString always adds the brackets, so with no tasks the field is still sent as
            // "[]".
            if (medias.isNotEmpty()) {
                put("medias", medias)
            }
        }
        // GlobalScope with no dispatcher runs on Dispatchers.Default, unbound to any lifecycle;
        // uncaught network or parse exceptions go to ErrorHandler, and progress is left unchanged.
        job = GlobalScope.launch(ErrorHandler(CoroutineExceptionHandler)) {
            HttpManager
                .instance
                .createService(PublishApi::class.java)
                .publish(params)
                .let { base ->
                    if (base.ec == 0) {
                        // postValue is used because this runs off the main thread; setValue would
                        // throw here.
                        progress
                            .postValue(100f)
                    }
                }
        }
    }


    /**
     * Registered under the CoroutineExceptionHandler key so the coroutine machinery looks it up as
     * the scope's exception handler.
     */
    class ErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("${SimpleDynamicServerTask::class.java.simpleName}...error", exception.toString())
        }

    }

    override fun resetProgress() {
        // setValue requires the main thread, so callers must invoke this from there.
        progress.value = 0f
    }


}
