/*
 * Declares two Retrofit suspend calls that POST form-encoded field maps: one replies to a
 * collection invite, and the other posts to an IM proxy endpoint. Both declare a nullable
 * BaseModel result, so callers must handle null.
 */
package collection.api

import com.zenmerex.router.BaseModel
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CollectionApi2a {

    @FormUrlEncoded
    @POST("/v1/collection/admin/reply_invite")
    suspend fun replyInvite(@FieldMap params: MutableMap<String, String>): BaseModel<Any?>?

    @FormUrlEncoded
    @POST("/v1/im/proxy")
    suspend fun sendImProxy(@FieldMap params: MutableMap<String, Any>): BaseModel<Any?>?

}
