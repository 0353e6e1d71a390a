/*
 * Declares one Retrofit suspend call that POSTs a mute setting for a remote_id as form fields.
 */
package app.social.api2

import com.zenmerex.router.BaseModel
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The muted field is sent as an Int, not a Boolean.
 */
interface UserSettingService {

    /**
     * 免打扰设置
     */
    @FormUrlEncoded
    @POST("/v1/user/setting/mute")
    suspend fun setMuted(
        @Field("remote_id") remote_id: String,
        @Field("muted") muted: Int,
    ): BaseModel<JSONObject>

}
