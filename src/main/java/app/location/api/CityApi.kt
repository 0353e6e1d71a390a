/*
 * Declares a Retrofit call that posts latitude and longitude as form fields and returns a
 * BaseModel wrapping an untyped JsonElement payload.
 */
package app.location.api

import com.google.gson.JsonElement
import com.zenmerex.router.BaseModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * @description: 根据经纬度获取所在城市
 */
interface CityApi {

    @POST("/v1/user/locationCity")
    @FormUrlEncoded
    suspend fun fetchCity(
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): BaseModel<JsonElement>

}
