/*
 * Declares one Retrofit suspend call that POSTs a form-encoded field map to the group message
 * history endpoint. It returns a non-null BaseModel wrapping GroupHistoryInfo.
 */
package group.history.api

import com.galravan.photonim.imbase.chat.model.GroupHistoryInfo
import com.zenmerex.router.BaseModel
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GroupHistoryApi {
    @FormUrlEncoded
    @POST("/v1/group/hisMsgList")
    suspend fun fetchGroupHistory(@FieldMap params:MutableMap<String,String>): BaseModel<GroupHistoryInfo>
}
