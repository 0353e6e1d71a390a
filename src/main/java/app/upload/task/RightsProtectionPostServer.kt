/*
 * Sends a rights-protection post to the server. performServerPost flattens the entity's JSON
 * parameters into a string map, adds the media server ids as proofs, and posts the map
 * form-encoded through the nested Retrofit interface. It returns true only when the response code
 * ec is 0.
 */
package app.upload.task

import app.network.Http
import app.toast.ToastShower
import com.google.gson.JsonObject
import com.zenmerex.router.BaseModel
import com.zenmerex.router.upload.ServerPostEntity
import org.json.JSONObject
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 涉及到维权类型的服务器POST实现类。
 */
class RightsProtectionPostServer : ServerPostTask() {
    override suspend fun performServerPost(entity: ServerPostEntity?): Boolean {
        val postMap = mutableMapOf<String, String>()
        val paramsJson = JSONObject(entity?.postParams)
        postMap.putAll(paramsJson.keys().asSequence().associateWith { paramsJson.getString(it) })
        // With media ids a and b this gives proofs=a,b; with an empty media list the field is
        // still set to an empty string.
        entity?.medias?.map { it.mediasServerUUid }?.joinToString(",")?.let {
            postMap["proofs"] = it
        }
        val model = Http.instance
            .createService(RightsProtectionApi::class.java)
            .requestRightsProtection(postMap)
        // The server message is shown only on success.
        if (model.ec == 0) {
            ToastShower.show(model.em)
        }
        return model.ec == 0
    }

    interface RightsProtectionApi {
        /**
         * @param map 投稿维权需要提供的参数
         */
        @POST("/v1/content/rightsProtection")
        @FormUrlEncoded
        suspend fun requestRightsProtection(@FieldMap map: MutableMap<String, String>): BaseModel<JsonObject>
    }
}
