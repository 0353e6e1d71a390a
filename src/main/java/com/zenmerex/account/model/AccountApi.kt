/*
 * Describes the account backend as a Retrofit service. Every call is a suspend POST to a path
 * under /v1/user or /v1/token, and all but logout send a form-encoded body built from @Field
 * values or a caller-supplied @FieldMap. Each reply is typed as BaseModel around a nested payload
 * class, a raw JSONObject or JsonElement, or Any. The nested classes carry @Keep so shrinking
 * keeps the classes and their members, including snake_case properties such as avatar_url.
 * ConfirmInfo holds a token, and confirmInfo, forceBindPhone and userSettingExchangePhone each
 * send a token field.
 */
package com.zenmerex.account.model

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.im.User
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit turns each annotated method into an HTTP call, and the suspend modifier makes the
 * caller wait until the reply is parsed or an error is thrown.
 */
interface AccountApi {

    @FormUrlEncoded
    @POST("/v1/user/info")
    suspend fun fetchUserInfo(@Field("remote_id") uid: String): BaseModel<UserLiteModel.Result>

    /**
     * Kotlin fills in omitted arguments before Retrofit sees the call, so country_code and type
     * are sent on every request, as +86 and login unless the caller overrides them.
     */
    @FormUrlEncoded
    @POST("/v1/user/sendVerifyCode")
    suspend fun sendVerifyCode(
        @Field("mobile") mobile: String,
        @Field("country_code") code: String = "+86",
        @Field("type") type: String = "login"
    ): BaseModel<JSONObject>

    @FormUrlEncoded
    @POST("/v1/user/loginPhone")
    suspend fun login(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("country_code") countryCode: String = "+86"
    ): BaseModel<UserLiteModel.Result>

    @FormUrlEncoded
    @POST("/v1/user/loginOneClick")
    suspend fun loginOneClick(@FieldMap field: Map<String, String>): BaseModel<UserLiteModel.Result>

    @FormUrlEncoded
    @POST("/v1/user/loginWeixin")
    suspend fun loginWeixin(@Field("code") code: String): BaseModel<UserLiteModel.Result>

    @FormUrlEncoded
    @POST("/v1/user/loginQQ")
    suspend fun loginQQ(
        @Field("openid") openid: String,
        @Field("access_token") accessToken: String
    ): BaseModel<UserLiteModel.Result>

    @FormUrlEncoded
    @POST("/v1/user/setting/confirmInfo")
    suspend fun confirmInfo(
        @Field("token") token: String
    ): BaseModel<ConfirmInfo>

    @FormUrlEncoded
    @POST("/v1/user/update")
    suspend fun updateUser(@FieldMap field: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UserLiteModel.Result>

    @FormUrlEncoded
    @POST("/v1/user/setting/forceBindPhone")
    suspend fun forceBindPhone(
        @Field("token") token: String,
        @Field("confirm") confirm: String
    ): BaseModel<ForceBindResult>

    @FormUrlEncoded
    @POST("/v1/user/relation/blockLists")
    suspend fun blockLists(@FieldMap field: MutableMap<String, String>): BaseModel<BlockInfoList>

    @FormUrlEncoded
    @POST("/v1/user/background")
    suspend fun updateBackground(@Field("background") bg: String): BaseModel<JSONObject>

    @FormUrlEncoded
    @POST("/v1/token/transfer")
    suspend fun transferToken(@FieldMap field: MutableMap<String, String>): BaseModel<H5Info>

    /**
     * Uses the same path, field map and H5Info reply as transferToken, so the two differ only in
     * name.
     */
    @FormUrlEncoded
    @POST("/v1/token/transfer")
    suspend fun getH5Info(@FieldMap field: MutableMap<String, String>): BaseModel<H5Info>

    /**
     * Has no form annotation and no parameters, so the POST goes out with an empty body.
     */
    @POST("/v1/user/logout")
    suspend fun logout(): BaseModel<Any>

    @FormUrlEncoded
    @POST("/v1/user/setting/binds")
    suspend fun userSettingBinds(@FieldMap field: MutableMap<String, String> = mutableMapOf()): BaseModel<BindInfo>

    @FormUrlEncoded
    @POST("/v1/user/setting/bindPhone")
    suspend fun bindMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("country_code") countryCode: String = "+86"
    ): BaseModel<JsonElement>

    @FormUrlEncoded
    @POST("/v1/user/setting/bindQQ")
    suspend fun bindQQ(
        @Field("access_token") accessToken: String,
        @Field("openid") openId: String
    ): BaseModel<JsonElement>

    @FormUrlEncoded
    @POST("/v1/user/setting/bindWeixin")
    suspend fun bindWeixin(@Field("code") code: String): BaseModel<JsonElement>

    @FormUrlEncoded
    @POST("/v1/user/setting/verifyOldPhone")
    suspend fun verifyOldPhone(@Field("code") code: String): BaseModel<JsonElement>

    /**
     * country_code comes first and has a default, so a caller keeping +86 must pass mobile, code
     * and token by name.
     */
    @FormUrlEncoded
    @POST("/v1/user/setting/exchangePhone")
    suspend fun userSettingExchangePhone(
        @Field("country_code") country_code: String = "+86",
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("token") token: String
    ): BaseModel<JsonElement>

    @FormUrlEncoded
    @POST("/v1/user/setting/unbindQQ")
    suspend fun userSettingUnBindQQ(@FieldMap field: MutableMap<String, String> = mutableMapOf()): BaseModel<JsonElement>

    @FormUrlEncoded
    @POST("/v1/user/setting/unbindWeixin")
    suspend fun userSettingUnBindWeChat(@FieldMap field: MutableMap<String, String> = mutableMapOf()): BaseModel<JsonElement>

    @FormUrlEncoded
    @POST("/v1/user/setting/bindPhoneOneClick")
    suspend fun bindPhoneOneClick(@FieldMap field: Map<String, String>): BaseModel<JsonElement>

    /**
     * Word is one entry of Confirmation's words list, with a flag for whether it is highlighted.
     */
    @Keep
    data class Word(val highlight: Boolean, val title: String)

    @Keep
    data class Confirmation(val text: String, val words: List<Word>)

    /**
     * BindUser and CurrentUser have the same four fields but stay separate types. ConfirmInfo
     * holds one of each, and ForceBindResult reuses BindUser.
     */
    @Keep
    data class BindUser(
        val avatar_url: String,
        val desc: String,
        val nickname: String,
        val title: String
    )

    @Keep
    data class CurrentUser(
        val avatar_url: String,
        val desc: String,
        val nickname: String,
        val title: String
    )

    @Keep
    data class ConfirmInfo(
        val bind_user: BindUser,
        val confirmation: Confirmation,
        val current_user: CurrentUser,
        val token: String
    )

    @Keep
    data class ForceBindResult(
        val user: BindUser
    )

    /**
     * Binds uses this one shape for all four of its entries: phone, qq, weixin and auth.
     */
    @Keep
    data class Phone(
        val avatar: String,
        val label: String,
        val msg: String,
        val title: String,
        val verified: Boolean,
        val action: String
    )

    @Keep
    data class Binds(
        val phone: Phone,
        val qq: Phone,
        val weixin: Phone,
        val auth: Phone
    )

    @Keep
    data class BindInfo(
        val binds: Binds
    )

    @Keep
    data class BlockInfoList(
        var lists: List<User>
    )

    @Keep
    data class H5Info(var url: String)

    /**
     * Keys for the updateUser field map. Each value is sent as its string form; a null value
     * fails the call.
     */
    @Keep
    class EditUserField {
        // These are compile-time constants, so each use site inlines the string.
        companion object {
            const val NICKNAME = "nickname"
            const val AVATAR = "avatar"
            const val GENDER = "gender"
            const val BIRTHDAY = "birthday"
            const val COUNTRY = "country"
            const val PROVINCE = "province"
            const val CITY = "city"
            const val DISTRICT = "district"
            const val SIGN = "sign"
            const val HOMETOWN = "hometown"
            const val ISO_COUNTRY_CODE = "iso_country_code"
            const val SHOW_TYPE_ADDRESS = "show_type_address"
            const val SHOW_TYPE_BIRTHDAY = "show_type_birthday"
            const val SHOW_TYPE_GENDER = "show_type_gender"
        }
    }
}
