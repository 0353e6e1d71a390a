/*
 * Declares a suspending Retrofit call that posts a form-encoded shareid and returns the daily
 * paper share configuration wrapped in BaseModel.
 */
package app.social.api

import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.router.BaseModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DailyPaperApi {
    @FormUrlEncoded
    @POST("/v1/app/dailyPaperShareConfig")
    suspend fun fetchShareConfig(@Field("shareid") shareId: String): BaseModel<ContentApi.Share>

}
