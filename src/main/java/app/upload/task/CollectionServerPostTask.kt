/*
 * Publishes a collection post once its media are uploaded. performServerPost turns the entity's
 * stored JSON parameters and uploaded media ids into a flat form map and posts it through
 * PublishApi. On a zero ec it notifies the favorite-change service, sends an analytics event and
 * passes the same map to scheduleSyncDynamic. That method updates the stored sync-dynamic record
 * in the background and, once every media of the record is counted, hands a type 1
 * ServerPostEntity to the upload provider.
 */
package app.upload.task

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.BaseModel
import com.zenmerex.router.appDataBase
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.ServerPostEntity
import app.analytics.GrowingIoHelper
import app.network.Http
import app.upload.ContentPostHelper
import app.upload.MediaEntityMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class CollectionServerPostTask : ServerPostTask() {

    /**
     * Returns false without a request when the entity or its postParams is null, and false when
     * the server answers with a non-zero ec; it returns true only after the publish and all
     * follow-up steps.
     */
    override suspend fun performServerPost(entity: ServerPostEntity?): Boolean {
        val safeEntity = entity ?: return false
        val params = safeEntity.postParams ?: return false
        val postParams = JsonParser().parse(params).asJsonObject
        val size = safeEntity.medias.size
        // One media is sent as "image". Two are taken as the cover at index 0 and the video at
        // index 1. Any other count adds no media field.
        if (size == 1) {
            postParams.addProperty("image", safeEntity.medias.first().mediasServerUUid)
        } else if (size == 2) {
            postParams.addProperty("cover", safeEntity.medias[0]?.mediasServerUUid)
            postParams.addProperty("video", safeEntity.medias[1]?.mediasServerUUid)
        }

        val map = mutableMapOf<String, String>()
        // Round-tripping through JSONObject turns every parameter into a string for the form map,
        // so a nested object or array value is sent as its JSON text.
        val json = JSONObject(postParams.toString())
        json.keys().forEach { map[it] = json.get(it).toString() }
        internalServerPostTasks.forEach { it.appendParams(map) }
        val service = Http.instance.createService(PublishApi::class.java)
        val responseBaseModel = service.publish(map)
        if (responseBaseModel.ec != 0) {
            return false
        }
        // This runs only after a successful publish; a missing "collection_id" makes error throw
        // an IllegalStateException instead of returning.
        loadServer(this, IFavoriteChange::class.java).also {
            it.changed(map["collection_id"] ?: error("collection_id 为空"), IFavoriteChange.Type.EDIT)
        }
        responseBaseModel.data?.getAsJsonObject("content")?.let { jsonObject ->
            GrowingIoHelper.sendCustomEvent("result_of_upload",
                mapOf(
                    "upload_is_suc" to "true",
                    "content_id" to jsonObject.get("id").asString,
                    "content_type" to jsonObject.get("content_type").asString,
                    "author_id" to jsonObject.get("author_id").asString
                )
            )
        }
        scheduleSyncDynamic(map, safeEntity)
        return true
    }


    interface PublishApi {
        @POST("/v1/content/publish")
        @FormUrlEncoded
        suspend fun publish(@FieldMap params: MutableMap<String, String>): BaseModel<JsonObject>
    }

    /**
     * Skips only when "is_sync_dynamic" is exactly "0", so a map without that key still schedules
     * the sync.
     */
    fun scheduleSyncDynamic(map: MutableMap<String, String>, entity: ServerPostEntity) {
        if (map["is_sync_dynamic"] == 0.toString()) {
            return
        }
        ContentPostHelper.scope.launch {
            // 同步动态
            val syncDynamicId = map["sync_dynamic_id"] ?: return@launch
            val dynamic = AdjectiveInitiator.application.appDataBase()
                .syncDynamicDao().queryRecord(syncDynamicId).firstOrNull() ?: return@launch
            // Each call counts one more uploaded media, but the record is only stored again
            // further down, after the empty-media check.
            dynamic.mediasUploadSuccessCount++
            if (entity.medias.isNullOrEmpty()) {
                return@launch
            }
            val uploadedMedia = entity.medias.first().media
            dynamic.medias.firstOrNull { uploadedMedia?.id == it.id }?.also {
                it.mediaServerGuid = (uploadedMedia?.mediaServerGuid)
            }
            AdjectiveInitiator.application.appDataBase().syncDynamicDao().uploadRecord(dynamic)
            // Example: with mediasTotalCount 3, the third call to get here brings the count to 3.
            // That posts the dynamic on the main thread, with every record media mapped under
            // business type "feed".
            if (dynamic.mediasUploadSuccessCount == dynamic.mediasTotalCount) {
                dynamic.postParams?.also { params ->
                    val allServerMedia = dynamic.medias.map { MediaEntityMapper.createMediaPost(it, businessType = "feed") }
                    GlobalScope.launch(Dispatchers.Main) {
                        loadServer(
                            this,
                            IUploadProvider::class.java
                        ).execute(ServerPostEntity(1, params, allServerMedia.toMutableList()))
                    }
                }
            }
        }
    }

}
