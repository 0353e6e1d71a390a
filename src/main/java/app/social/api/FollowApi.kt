/*
 * Declares suspending Retrofit calls, each a form-encoded POST to a user relation endpoint. follow
 * and unfollow send the target id as remote_id and return a JSONObject payload. fetchFans sends
 * the same field and returns a list of UserLiteModel.
 */
package app.social.api

import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FollowApi {

    @FormUrlEncoded
    @POST("/v1/user/relation/unFollow")
    suspend fun unfollow(@Field("remote_id") userId: String): BaseModel<JSONObject>

    @FormUrlEncoded
    @POST("/v1/user/relation/follow")
    suspend fun follow(
        @Field("remote_id")
        userId: String,
    ): BaseModel<JSONObject>

    @FormUrlEncoded
    @POST("/v1/user/relation/fans")
    suspend fun fetchFans(
        @Field("remote_id")
        userId: String,
    ): BaseModel<BaseModel.ListData<UserLiteModel>>
}
