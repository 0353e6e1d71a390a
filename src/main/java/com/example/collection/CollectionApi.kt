/*
 * Describes the HTTP calls for collections (合集) and their contents as a Retrofit service, plus the
 * response shapes they decode into. Every call is a suspend function that sends a form-encoded
 * POST. Each @Field argument becomes one form field, each @FieldMap adds its entries as further
 * fields, and the reply is wrapped in BaseModel. Several paths are reached through more than one
 * method, such as /v1/content/remove through four and /v1/collection/content/add through three;
 * these differ only in the fields they send and their defaults. The nested classes give the
 * payload types, and CollectionField holds field-name strings.
 */
package com.example.collection

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Kotlin default arguments are filled in at the call site before the request is built, so a
 * default that reads the current user is evaluated again on each call that leaves it out.
 */
interface CollectionApi {
    //合集创建
    @FormUrlEncoded
    @POST("/v1/collection/add")
    suspend fun favoriteCreate(
        @Field("title") title: String = "",
        @Field("desc") desc: String = "",
        @Field("cover_img") cover_img: String = "",
        @Field("private") is_private: Int = 0
    ): BaseModel<JSONObject>

    //合集编辑
    @FormUrlEncoded
    @POST("/v1/collection/edit")
    suspend fun editCollection(
        @Field("collection_id") collection_id: String,
        @FieldMap data: Map<String, String>
    ): BaseModel<JSONObject>

    //合集删除
    @FormUrlEncoded
    @POST("/v1/collection/remove")
    suspend fun removeCollection(@Field("collection_id") collection_id: String): BaseModel<JsonElement>

    //合集信息获取
    @FormUrlEncoded
    @POST("/v1/collection/info")
    suspend fun getCollectionInfo(@Field("collection_id") collectionId: String): BaseModel<FavoriteDetail>

    //合集内容添加
    @FormUrlEncoded
    @POST("/v1/collection/content/add")
    suspend fun addContent(
        @Field("collection_id") collection_id: String,
        @Field("content_id") content_id: String,
        @Field("trace_info") traceInfo: String
    ): BaseModel<FavoriteDetail>

    //合集内容编辑排序
    @FormUrlEncoded
    @POST("/v1/collection/content/sort")
    suspend fun sortContent(
        @Field("content_id") content_id: String,
        @Field("prev") prev: String,
        @Field("next") next: String
    ): BaseModel<JsonElement>

    //合集内容删除
    @FormUrlEncoded
    @POST("/v1/collection/content/remove")
    suspend fun removeCollectionContent(
        @Field("collection_id") collection_id: String,
        @FieldMap data: Map<String, String>
    ): BaseModel<JSONObject>

    //内容删除
    @FormUrlEncoded
    @POST("/v1/content/remove")
    suspend fun favoritesRemoveContent(
        @Field("collection_id") collectionId: String = "",
        @Field("content_id") contentId: String,
        @FieldMap data: Map<String, String> = mutableMapOf()
    ): BaseModel<JSONObject>

    //收藏合集点赞
    @FormUrlEncoded
    @POST("/v1/collection/like")
    suspend fun likeCollection(@Field("collection_id") collection_id: String): BaseModel<JsonElement>

    //关注收藏合集
    @FormUrlEncoded
    @POST("/v1/collection/relation/follow")
    suspend fun followCollection(@Field("collection_id") collection_id: String): BaseModel<JSONObject>

    //取消关注收藏合集
    @FormUrlEncoded
    @POST("/v1/collection/relation/unfollow")
    suspend fun unfollowCollection(@Field("collection_id") collection_id: String): BaseModel<JSONObject>

    //关注的合集列表
    @FormUrlEncoded
    @POST("/v1/collection/relation/follows_list")
    suspend fun getFollowedCollections(@FieldMap data: Map<String, String>):BaseModel<BaseModel.ListData<Favorite>>


    //合集内容置顶
    @FormUrlEncoded
    @POST("/v1/collection/content/top")
    suspend fun updateContentTop(
        @Field("content_ids") contentIds: String,
        @Field("is_top") isTop: Int
    ): BaseModel<JSONObject>

    //用户合集列表
    @FormUrlEncoded
    @POST("/v1/collection/user/list")
    suspend fun userFactoriess(
        @Field("user_id") userId: String = loadServer<IAccount>().fetchCurUser().value?.uid
            ?: "",
        @Field("content_id") contentId: String = "",
        @Field("needs_recommend") needRecommend: Int = 0
    ): BaseModel<RecommendFavorite>


    //移动合集内容
    @FormUrlEncoded
    @POST("/v1/collection/content/move")
    suspend fun collectionMove(
        @Field("collection_id") collectionId: String = "",
        @Field("content_ids") contentIds: String,
        @Field("trace_info") traceInfo: String = ""
    ): BaseModel<JSONObject>

    //用户手选合集置顶
    @FormUrlEncoded
    @POST("/v1/collection/user/top")
    suspend fun collectionTop(
        @Field("top_collection_ids") topCollectionIds: String = "[]",
        @Field("no_top_collection_ids") noTopCollectionIds: String = "[]"
    ): BaseModel<JSONObject>

    //合集内容列表
    @FormUrlEncoded
    @POST("/v1/collection/content/list")
    suspend fun favoriteContent(
        @Field("collection_id") collectionId: String = "",
        @Field("num") num: Int = 10,
        @FieldMap data: Map<String, String> = mutableMapOf()
    ): BaseModel<BaseModel.ListData<Lists>>

    //相似内容列表
    @FormUrlEncoded
    @POST("/v1/collection/content/similar")
    suspend fun getSimilarContents(
        @Field("collection_id") collectionId: String,
        @Field("type") type: Int
    ): BaseModel<BaseModel.ListData<Lists>>

    /**
     * Returns the given user's collections, videos and images in one UserHomePage.
     */
    @FormUrlEncoded
    @POST("/v1/collection/user/home_page")
    suspend fun getUserHomePage(@Field("user_id") userId: String): BaseModel<UserHomePage>

    @FormUrlEncoded
    @POST("/v1/collection/user/collected_list")
    suspend fun collectionContents(
        @Field("limit") limit: Int = 10,
        @Field("content_type") contentType: Int = 1,
        @Field("user_id") userId: String? = "",
        @Field("only_upload") onlyUpload: Int = 0
    ): BaseModel<BaseModel.ListData<Lists>>

    //用户合集列表（当前用户）
    @FormUrlEncoded
    @POST("/v1/collection/user/list")
    suspend fun userFavorites(
        @Field("user_id") userId: String = loadServer<IAccount>().fetchCurUser().value?.uid ?: "",
        @Field("content_id") contentId: String = ""
    ): BaseModel<RecommendFavorite>

    /**
     * Sends only user_id, so needs_recommend and content_id are absent. With no signed-in user, or
     * a null uid, the default falls back to an empty string.
     */
    @FormUrlEncoded
    @POST("/v1/collection/user/list")
    suspend fun getUserFavorites(
        @Field("user_id") userId: String = loadServer<IAccount>().fetchCurUser().value?.uid ?: ""
    ): BaseModel<RecommendFavorite>

    /**
     * Unlike the other calls on this path, user_id must be given. The favoriteType argument is
     * sent as needs_recommend and is 0 by default.
     */
    @FormUrlEncoded
    @POST("/v1/collection/user/list")
    suspend fun getUserCollections(
        @Field("user_id") userId: String,
        @Field("needs_recommend") favoriteType: Int = 0
    ): BaseModel<RecommendFavorite>

    /**
     * Both fields carry JSON array text: calling with only topSet set to ["a"] sends
     * top_collection_ids=["a"] and no_top_collection_ids=[], so nothing is cleared.
     */
    @FormUrlEncoded
    @POST("/v1/collection/user/top")
    suspend fun setUserTopCollections(
        @Field("top_collection_ids") topSet: String = "[]",
        @Field("no_top_collection_ids") topClear: String = "[]"
    ): BaseModel<JSONObject>

    /**
     * Same path and fields as collectionMove, except that the target collection must be given.
     */
    @FormUrlEncoded
    @POST("/v1/collection/content/move")
    suspend fun moveContent(
        @Field("collection_id") collectionId: String,
        @Field("content_ids") contentIds: String,
        @Field("trace_info") traceInfo: String = ""
    ): BaseModel<JSONObject>

    /**
     * Same signature and path as moveContent.
     */
    @FormUrlEncoded
    @POST("/v1/collection/content/move")
    suspend fun moveCollect(
        @Field("collection_id") collectionId: String,
        @Field("content_ids") contentIds: String,
        @Field("trace_info") traceInfo: String = ""
    ): BaseModel<JSONObject>

    /**
     * A null contentId removes the content_id field from the form, while collection_id is always
     * sent, and is empty unless given.
     */
    @FormUrlEncoded
    @POST("/v1/content/remove")
    suspend fun deleteContent(
        @Field("collection_id") collectionId: String = "",
        @Field("content_id") contentId: String?
    ): BaseModel<JSONObject>

    /**
     * Adds trace_info to the removal, sent empty by default.
     */
    @FormUrlEncoded
    @POST("/v1/content/remove")
    suspend fun deleteCollect(
        @Field("collection_id") collectionId: String = "",
        @Field("content_id") contentId: String,
        @Field("trace_info") traceInfo: String = ""
    ): BaseModel<JSONObject>

    /**
     * Sends only content_id, with no collection_id field at all.
     */
    @FormUrlEncoded
    @POST("/v1/content/remove")
    suspend fun cancelCollect(@Field("content_id") contentId: String): BaseModel<JSONObject>

    /**
     * Same path and fields as addContent; the reply carries the updated collection in
     * FavoriteDetail.
     */
    @FormUrlEncoded
    @POST("/v1/collection/content/add")
    suspend fun collect(
        @Field("collection_id") collectionId: String,
        @Field("content_id") contentId: String,
        @Field("trace_info") traceInfo: String
    ): BaseModel<FavoriteDetail>

    /**
     * Identical to collect.
     */
    @FormUrlEncoded
    @POST("/v1/collection/content/add")
    suspend fun addCollect(
        @Field("collection_id") collectionId: String,
        @Field("content_id") contentId: String,
        @Field("trace_info") traceInfo: String
    ): BaseModel<FavoriteDetail>

    /**
     * The favoriteId argument travels as collection_id. Entries in params become extra form
     * fields, and the default empty map adds none.
     */
    @FormUrlEncoded
    @POST("/v1/collection/content/list")
    suspend fun getCollectionContents(
        @Field("collection_id") favoriteId: String,
        @Field("num") num: Int = 10,
        @FieldMap params: Map<String, String> = mutableMapOf()
    ): BaseModel<BaseModel.ListData<Lists>>

    /**
     * Same request as collectionContents, but the argument named position is sent as only_upload.
     */
    @FormUrlEncoded
    @POST("/v1/collection/user/collected_list")
    suspend fun getCollectedList(
        @Field("limit") limit: Int = 10,
        @Field("content_type") contentType: Int = 1,
        @Field("user_id") uid: String? = "",
        @Field("only_upload") position: Int = 0
    ): BaseModel<BaseModel.ListData<Lists>>

    //回应合集协作邀请
    @FormUrlEncoded
    @POST("/v1/collection/admin/reply_invite")
    suspend fun replyInvite(@FieldMap params: MutableMap<String, String>): BaseModel<Any?>?

    @Keep
    data class RecommendFavorite(
            var lists: MutableList<Favorite> = mutableListOf(),
            var recommend: Recommend? = null,
            var has_next: Boolean = false,
            var next_offset: Long = 0,
            var last_score: Long = 0
    )

    /**
     * Group held in RecommendFavorite.recommend: a title with the collections under it, which may
     * be null.
     */
    @Keep
    data class Recommend(var title: String, var collections: MutableList<Favorite>? = mutableListOf())

    /**
     * Home-page payload; each list starts empty until it is filled.
     */
    @Keep
    class UserHomePage {
        var collections: List<Favorite> = ArrayList()
        var videos: List<Lists> = ArrayList()
        var images: List<Lists> = ArrayList()
    }

    /**
     * Reply of the collection-info and content-add calls, holding one Favorite under the key
     * collection.
     */
    @Keep
    data class FavoriteDetail(val collection: Favorite)

    /**
     * The value property is a var, so changing it on a constant changes it for every user of that
     * constant in the process. COVER_IMG matches the cover_img field that favoriteCreate sends.
     */
    enum class CollectionField(var value: String) {
        DESCRIPTION("description"),
        TITLE("title"),
        COVER_IMG("cover_img"),
        COLLABORATORS_COULD_INVITE("collaborators_could_invite"),
        USER_DEFAULT("user_default")
    }
}
