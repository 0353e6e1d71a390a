/*
 * Declares the Retrofit service for posts, comments, ranks and collections. Each call is a
 * suspending form-encoded POST that returns a BaseModel wrapping its payload type. Most endpoints
 * have fixed paths, but fetchFeed takes its whole URL at call time. The nested data classes are
 * the payload shapes that responses are parsed into, marked @Keep so that shrinking keeps them.
 * Category and Day also implement Parcelable by hand so they can be written to a Parcel.
 */
package com.zenmerex.dynamic.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.dynamic.Dynamic
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface DynamicApi {

    companion object {
        /**
         * Private, and exposed only through the two getters below.
         */
        private const val NEW_POST = "post_new"
        private const val HOT_POST = "post_hot"

        fun getHotPost(): String = HOT_POST

        fun getNewPost(): String = NEW_POST
    }


    @POST("/v1/post/comment/like")
    @FormUrlEncoded
    suspend fun likeComment(@Field("comment_id") id: String): BaseModel<Comment>

    /**
     * Each map entry is sent as its own form field.
     */
    @POST("/v1/post/info")
    @FormUrlEncoded
    suspend fun fetchPostInfo(@FieldMap params: Map<String, String>): BaseModel<PostInfo>


    @POST("/v1/star/lists")
    @FormUrlEncoded
    suspend fun fetchStarLists(
        @Field("category") category: String
    ): BaseModel<JsonObject>

    /**
     * The argument named category is sent as collection_id.
     */
    @POST("/v1/post/collect")
    @FormUrlEncoded
    suspend fun collectPost(
        @Field("post_id") id: String,
        @Field("collection_id") category: String,
        @Field("guid") guid: String
    ): BaseModel<JsonObject>


    @POST("/v1/star/search")
    @FormUrlEncoded
    suspend fun searchUsers(
        @Field("kw") kw: String
    ): BaseModel<BaseModel.ListData<UserLiteModel>>


    @POST("/v1/post/remove")
    @FormUrlEncoded
    suspend fun removePost(
        @Field("post_id") id: String
    ): BaseModel<Any>

    @POST("/v1/post/like")
    @FormUrlEncoded
    suspend fun likePost(
        @Field("post_id") id: String
    ): BaseModel<Dynamic>


    /**
     * scores travels as a string, and src is "new_post" when the caller leaves it out.
     */
    @POST("/v1/post/rate")
    @FormUrlEncoded
    suspend fun ratePost(
        @Field("post_id") id: String,
        @Field("scores") score: String,
        @Field("src") source: String = "new_post"
    ): BaseModel<Dynamic>


    @POST("/v1/post/rank")
    @FormUrlEncoded
    suspend fun loadHottestRank(@FieldMap params: Map<String, String>): BaseModel<RankInfo>

    @POST
    @FormUrlEncoded
    suspend fun fetchFeed(
        @Url url: String,
        @FieldMap options: Map<String, String>
    ): BaseModel<DynamicFeedResult>

    /**
     * lists is required, while banners may be absent and defaults to null.
     */
    @Keep
    data class DynamicFeedResult(
        var lists: List<Dynamic>,
        var banners: List<JsonObject>? = null
    )

    /** The tabs of the hottest and score rankings: the categories and the time spans ("days") to rank within. */
    @Keep
    data class RankInfo(
        var categories: List<Category>,
        var days: List<Day>
    )

    @Keep
    data class Category(val title: String, val category: String) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(category)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Category> {
            /**
             * Reads in the same order writeToParcel wrote, title first; the !! throws if either
             * string comes back null.
             */
            override fun createFromParcel(source: Parcel) = Category(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<Category>(size)
        }
    }

    @Keep
    data class Day(val title: String, val days: String) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(days)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Day> {
            /**
             * Same order as writeToParcel: title, then days.
             */
            override fun createFromParcel(source: Parcel) = Day(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<Day>(size)
        }
    }

    @Keep
    data class PostInfo(
        var post: Dynamic
    )

    /**
     * collections starts as an empty list but may also be null.
     */
    @Keep
    data class Recommend(
        var title: String,
        var collections: List<Favorite>? = ArrayList()
    )

    /**
     * The defaults describe an empty page with no next page.
     */
    @Keep
    data class RecommendFavorite(
        var lists: List<Favorite> = arrayListOf(),
        var recommend: Recommend? = null,
        var has_next: Boolean = false,
        var next_offset: Long = 0L,
        var last_score: Long = 0
    )
}
