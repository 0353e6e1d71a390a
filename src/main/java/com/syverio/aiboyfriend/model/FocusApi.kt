/*
 * Retrofit declarations for form-encoded POST endpoints under /v1/ai/focus, each a suspend call
 * whose payload comes wrapped in BaseModel. focusIndex returns the screen setup: durations,
 * targets, voices, tips and reward links. focusCreate sends a target name and gets back a Target
 * list. focusStart sends a numeric target id and a duration. focusDone and focusFail each send a
 * string record_id and get back the same FocusDoneResult summary.
 */
package com.syverio.aiboyfriend.model

import androidx.annotation.Keep

import com.google.gson.JsonElement
import com.zenmerex.router.BaseModel
import com.zenmerex.router.aiboyfriend.IAiBoyFriend

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Keep
interface FocusApi {
    /**
     * Callers may omit fields, and the default empty map posts no form fields.
     */
    @FormUrlEncoded
    @POST("/v1/ai/focus/index")
    suspend fun focusIndex(@FieldMap fields: Map<String, String> = mutableMapOf()): BaseModel<FocusIndexResult>

    @FormUrlEncoded
    @POST("/v1/ai/focus/create")
    suspend fun focusCreate(@Field("name") name: String): BaseModel<List<Target>>

    /**
     * The Long parameter goes out under the form key "id", and the reply stays an untyped
     * JsonElement.
     */
    @FormUrlEncoded
    @POST("/v1/ai/focus/start")
    suspend fun focusStart(@Field("id") target_id: Long, @Field("duration") duration: Int): BaseModel<JsonElement>

    /**
     * Despite its Kotlin name, the parameter is sent as record_id.
     */
    @FormUrlEncoded
    @POST("/v1/ai/focus/done")
    suspend fun focusDone(@Field("record_id") target_id: String): BaseModel<FocusDoneResult>

    @FormUrlEncoded
    @POST("/v1/ai/focus/fail")
    suspend fun focusFail(@Field("record_id") target_id: String): BaseModel<FocusDoneResult>

    /**
     * Only targets and voices are nullable. Gson can still leave the other fields null when the
     * JSON lacks them.
     */
    @Keep
    data class FocusIndexResult(val icon_reward: String,
                                val background: String,
                                val default_duration: Int,
                                val durations: List<Int>,
                                val goto_reward: String,
                                val goto_statistics: String,
                                val has_reward: Boolean,
                                var targets: List<Target>?,
                                val tips: Tips,
                                val voices: List<Voice>?)

    @Keep
    data class Tips(val content: String, val links: List<IAiBoyFriend.Link>)

    @Keep
    data class Target(val id: Long, val name: String)

    @Keep
    data class Voice(val cover: String, val duration: Int, val name: String, val url: String)

    @Keep
    data class FocusDoneResult(val duration: Int, val to_target_time: Int, val name: String, val num: Int, val today_duration: Int, val icon_qrcode: String)
}
