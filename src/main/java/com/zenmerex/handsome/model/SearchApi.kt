/*
 * Declares the search service. Each suspend function sends a form-encoded POST, and Gson maps the
 * reply into BaseModel around one of the nested data classes. Suggestion and history calls return
 * keyword lists. Each per-category search returns a ListData page, while searchAll returns one
 * object holding every category at once.
 */
package com.zenmerex.handsome.model

import androidx.annotation.Keep
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.content.Lists
import com.zenmerex.router.dynamic.Dynamic
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SearchApi {

    /**
     * 搜索列表
     */
    @FormUrlEncoded
    @POST("/v1/search/suggests")
    suspend fun fetchSearchSuggests(@Field("keyword") keyword: String?): BaseModel<BaseModel.ListData<SearchResultAssociate>>
    /**
     * searchHistory and fetchSearchHistory post to the same path with the same parameters and
     * reply type. The empty default map sends no form fields.
     */
    @FormUrlEncoded
    @POST("/v1/search/history")
    suspend fun searchHistory(@FieldMap maps: Map<String, String> = mutableMapOf()): BaseModel<SearHistory>

    @FormUrlEncoded
    @POST("/v1/search/history")
    suspend fun fetchSearchHistory(@FieldMap maps: Map<String, String> = mutableMapOf()): BaseModel<SearHistory>

    /**
     * Clears all history. The reply is kept as an untyped JsonElement, as it is for
     * cleanOneHistory.
     */
    @FormUrlEncoded
    @POST("/v1/search/cleanHistory")
    suspend fun clearHistory(@FieldMap maps: Map<String, String> = mutableMapOf()): BaseModel<JsonElement>

    /**
     * Only keyword and from_request_id are sent, with no type field, unlike the video and image
     * searches.
     */
    @FormUrlEncoded
    @POST(" /v1/search/all")
    suspend fun searchAll(
            @Field("keyword") keyword: String,
            @Field("from_request_id") fromRequestId: String
    ): BaseModel<SearchAll>

    @FormUrlEncoded
    @POST("/v1/search/users")
    suspend fun searchUsers(
            @Field("keyword") keyword: String,
            @Field("from_request_id") fromRequestId: String
    ): BaseModel<BaseModel.ListData<UserLiteModel>>

    @FormUrlEncoded
    @POST("/v1/search/videos")
    suspend fun searchVideos(
            @Field("keyword") keyword: String,
            @Field("type") type: String,
            @Field("from_request_id") fromRequestId: String
    ): BaseModel<BaseModel.ListData<Lists>>

    /**
     * Only searchImage has defaults, so callers may pass just the keyword. Then type is sent as
     * "recommend" and from_request_id as an empty string.
     */
    @FormUrlEncoded
    @POST("/v1/search/images")
    suspend fun searchImage(
            @Field("keyword") keyword: String,
            @Field("type") type: String = "recommend",
            @Field("from_request_id") fromRequestId: String = "",
    ): BaseModel<BaseModel.ListData<Lists>>

    /**
     * Topics arrive as raw JsonObject items, matching SearchAll.topics, which is also an untyped
     * JsonArray.
     */
    @FormUrlEncoded
    @POST("/v1/search/topics")
    suspend fun searchTopics(
            @Field("keyword") keyword: String,
            @Field("from_request_id") fromRequestId: String
    ): BaseModel<BaseModel.ListData<JsonObject>>

    /**
     * Removes a single keyword by field, while clearHistory takes a field map.
     */
    @FormUrlEncoded
    @POST("/v1/search/cleanOneHistory")
    suspend fun cleanOneHistory(@Field("keyword") keyword: String): BaseModel<JsonElement>


    @FormUrlEncoded
    @POST("/v1/search/collections")
    suspend fun searchCollections(
            @Field("keyword") keyword: String,
            @Field("from_request_id") fromRequestId: String
    ): BaseModel<BaseModel.ListData<Favorite>>

    /**
     * Every parameter has a default, so a no-argument constructor exists. When the JSON omits a
     * field, Gson leaves text null and request_id empty.
     */
    @Keep
    data class SearchResultAssociate(
            var text: String? = null,
            var request_id: String = "",
    )

    @Keep
    data class Label(
            val label_bg_color: String?,
            val label_color: String?,
            val label_text: String?
    )

    @Keep
    data class HotSearch(
            val keyword: String,
            val keyword_type: Int,
            val request_id: String,
            var label: Label? = null,
    )

    /**
     * Reply of the history endpoints: past keywords plus hot searches. The body properties are not
     * constructor parameters, so equals, hashCode and copy ignore them, though Gson still fills
     * them.
     */
    @Keep
    data class SearHistory(
            var lists: List<SearchResultAssociate> = mutableListOf(),
            var hot_search: List<HotSearch> = mutableListOf(),
    ) {
        // Paging starts with total 1, no next page and zero offsets.
        var total = 1
        var has_next = false
        var last_score: Long = 0
        var next_offset: Long = 0
        var op_banners: List<Banner>? = null
    }

    /**
     * Bundles every category from searchAll. Posts use Dynamic, and web_search holds external
     * result links.
     */
    @Keep
    data class SearchAll(
            var topics: JsonArray,
            var collections: List<Favorite>,
            var content_videos: List<Lists>,
            var content_images: List<Lists>,
            var posts: List<Dynamic>,
            var users: List<UserLiteModel>,
            var web_search: List<WebSearch>,
    )

    @Keep
    data class Banner(
            var banner_img_url: String,
            var url: String,
    )

    @Keep
    data class WebSearch(
            var title: String,
            var icon: String,
            var url: String,
            var query_url: String,
    )
}
