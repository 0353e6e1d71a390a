/*
 * Publishes a post. performServerPost reads the entity's stored JSON parameters, adds a "medias"
 * string built by MediaJsonMapper, flattens everything to string form fields and sends them to the
 * publish endpoint. It may sync the media to favourites first, and it reports success only when
 * the reply's ec is 0.
 */
package com.zenmerex.adventive.upload.imp.tesk

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zenmerex.router.BaseModel
import com.zenmerex.router.upload.MediaPostEntity
import com.zenmerex.router.upload.ServerPostEntity

import app.network.Http
import app.upload.ContentPostHelper
import app.upload.MediaEntityMapper
import app.upload.task.ServerPostTask

import org.json.JSONObject

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class DynamicServerPostTask : ServerPostTask() {

    @Keep
    data class Entity(
            val duration: Float,
            val guid: String,
            val height: Int,
            val type: String,
            val width: Int,
            val length: Long,
            var sub_type: String = ""
    )

    interface PublishApi {
        @FormUrlEncoded
        @POST("/v1/post/publish")
        suspend fun publish(@FieldMap params: Map<String, String>): BaseModel<JSONObject>
    }

    // Serializes one uploaded media entry for the "medias" parameter; empty when it has no server id
    object MediaJsonMapper : (MediaPostEntity) -> CharSequence {

        override fun invoke(it: MediaPostEntity): CharSequence {
            val mediaUUid = it.mediasServerUUid
            return if (mediaUUid != null) {
                Gson().toJson(MediaEntityMapper.toEntity(it, mediaUUid)) ?: ""
            } else {
                ""
            }
        }
    }

    override suspend fun performServerPost(entity: ServerPostEntity?): Boolean {
        // A null entity or missing postParams returns false before any request is made.
        if (null == entity) {
            return false
        }
        val postParams = entity.postParams
                ?: return false

        val json = JsonParser().parse(postParams).asJsonObject
        val medias = entity.medias.filter { it.mediasServerUUid != null }
                .joinToString(",", "[", "]", transform = MediaJsonMapper)
        // With the "[" and "]" affixes, joinToString returns at least "[]", so this check always
        // passes and medias is set even with no uploaded media.
        if (medias.isNotEmpty()) {
            json.addProperty("medias", medias)
        }
        // asString needs every value to be a JSON primitive, so a nested object or array in
        // postParams throws here; medias is added as a string for this reason.
        val params = json.entrySet().associate {
            it.key to it.value.asString
        }


        // The favourite sync runs when the flag is absent or empty, and missing ids fall back to
        // "".
        if (params["is_collection_sync"].isNullOrEmpty()) {
            ContentPostHelper.syncContentToFavorite(entity.medias.mapNotNull { it.media }, params["at_collection_id"]
                    ?: "", params["topic_ids"] ?: "")
        }

        Http.instance
                .createService(
                        PublishApi::class.java
                )
                .publish(params)
                .let {
                    // Any other ec counts as failure, and exceptions from publish are not caught
                    // here.
                    return it.ec == 0
                }
    }
}
