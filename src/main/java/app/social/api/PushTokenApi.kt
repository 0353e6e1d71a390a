/*
 * Declares one suspending Retrofit call that posts a push token as the form field token and
 * returns an untyped BaseModel.
 */
package app.social.api

import com.zenmerex.router.BaseModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PushTokenApi {
    @FormUrlEncoded
    @POST("/v1/user/setting/pushToken")
    suspend fun uploadPushToken(@Field("token") token: String): BaseModel<Any>
}
