/*
 * Retrofit endpoints for the account flows: logout, verification codes, phone, WeChat, QQ and
 * one-click login, profile and background updates, phone binding, user info lookup and token
 * transfer. Each suspend function posts to a path under /v1 and returns the response wrapped in
 * BaseModel, so callers run them from a coroutine and check the wrapper's result before using the
 * payload. Single values go out as named form fields, and open-ended requests take a string map
 * instead.
 */
package com.zenmerex.account

import androidx.annotation.Keep
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AccountApi {

    /*******************************************退出登录*********************************************/
    @POST("/v1/user/logout")
    suspend fun logout():BaseModel<Any>

    /*******************************************获取验证码*********************************************/
    @FormUrlEncoded
    @POST("/v1/user/sendVerifyCode")
    suspend fun sendVerifyCode(@Field("mobile") mobile: String,
                               @Field("country_code") countryCode: String = "+86",
                               @Field("type") type: String = "login"):BaseModel<JSONObject>

    /*******************************************微信登录*********************************************/
    @FormUrlEncoded
    @POST("/v1/user/loginWeixin")
    suspend fun loginWeixin(@Field("code") code: String):BaseModel<UserLiteModel.Result>

    /*******************************************验证码登录*********************************************/
    @FormUrlEncoded
    @POST("/v1/user/loginPhone")
    suspend fun login(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("country_code") countryCode: String = "+86"):BaseModel<UserLiteModel.Result>

    /**
     * Each map entry becomes its own form field. Keys such as those in EditUserField can be sent
     * in one call, and only the fields present are sent.
     */
    @FormUrlEncoded
    @POST("/v1/user/update")
    suspend fun updateUser(@FieldMap params: Map<String, String>):BaseModel<UserLiteModel.Result>

    /*******************************************绑定手机号*********************************************/
    @FormUrlEncoded
    @POST("/v1/user/setting/bindPhone")
    suspend fun bindMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("country_code") countryCode: String = "+86"
    ): BaseModel<JSONObject>

    /**
     * The map is sent as-is, so the caller alone decides which fields the one-click login request
     * carries.
     */
    @FormUrlEncoded
    @POST("/v1/user/loginOneClick")
    suspend fun loginOneClick(@FieldMap params: Map<String, String>):BaseModel<UserLiteModel.Result>

    /**
     * 请求背景
     */
    @FormUrlEncoded
    @POST("/v1/user/background")
    suspend fun updateBackground(
        @Field("background")
        background: String
    ):BaseModel<JSONObject>

    /**
     * Looks up a user by remote_id and returns the same Result model that the login calls return.
     */
    @FormUrlEncoded
    @POST("/v1/user/info")
    suspend fun fetchUserInfo(
        @Field("remote_id")
        remoteId: String
    ):BaseModel<UserLiteModel.Result>

    /**
     * Unlike the other calls, the payload here is an H5Info holding a url.
     */
    @FormUrlEncoded
    @POST("/v1/token/transfer")
    suspend fun transferToken(@FieldMap params:Map<String, String>):BaseModel<H5Info>

    @Keep
    data class H5Info(var url: String)


    /**
     * Takes the openid and access_token that LoginActivity reads from the QQ SDK result.
     */
    @FormUrlEncoded
    @POST("/v1/user/loginQQ")
    suspend fun loginQq(
        @Field("openid")
        openId: String,
        @Field("access_token")
        accessToken: String
    ):BaseModel<UserLiteModel.Result>

    /**
     * This is the map-based counterpart of bindMobile and returns the same JSONObject payload.
     */
    @FormUrlEncoded
    @POST("/v1/user/setting/bindPhoneOneClick")
    suspend fun bindPhoneOneClick(@FieldMap params: Map<String, String>): BaseModel<JSONObject>

    /**
     * String keys for profile fields, written in the same snake_case style as the form field names
     * above.
     */
    @Keep
    class EditUserField {
        companion object {
            const val AVATAR = "avatar"
            const val NICKNAME = "nickname"
            const val SIGN = "sign"
            const val BIRTHDAY = "birthday"
            const val GENDER = "gender"
            const val COUNTRY = "country"
            const val PROVINCE = "province"
            const val CITY = "city"
            const val HOMETOWN = "hometown"
            const val DISTRICT = "district"

            const val ISO_COUNTRY_CODE = "iso_country_code"
        }
    }
}
