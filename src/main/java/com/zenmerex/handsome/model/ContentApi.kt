/*
 * Declares the Retrofit service for content endpoints: publishing, viewing, liking, commenting and
 * replying, reporting, removal, tag blocking, the daily list and single-item lookup. Every method
 * is a suspend call that sends a form-encoded POST and gets its parsed body wrapped in BaseModel.
 * The nested data classes are the response payloads, and their snake_case property names double as
 * the JSON keys. Share can also travel between Android components through a Parcel.
 */
package com.zenmerex.handsome.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.JsonElement
import com.zenmerex.router.BaseModel
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.Reply
import com.zenmerex.router.content.Lists

import org.json.JSONObject

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Keep
interface ContentApi {
    /**
     * The audio map's entries are merged into the same form body as the single fields, and the
     * value passed as image is sent under the "video" key.
     */
    @FormUrlEncoded
    @POST("/v1/content/publish")
    suspend fun publish(
        @Field("content_type") type: Int,
        @Field("description") desc: String,
        @FieldMap audio: Map<String, String>,
        @Field("video") image: String,
        @Field("duration") duration: Float,
        @Field("height") height: Int,
        @Field("width") width: Int,
        @Field("collection_id") collectionId: String,
        @Field("topic_ids") topicIds: String
    ): BaseModel<JSONObject>

    @FormUrlEncoded
    @POST("/v1/content/view")
    suspend fun contentView(
        @Field("content_id") id: String,
        @Field("src") src: String,
        @Field("trace_info") traceInfo: String
    ): BaseModel<JSONObject>

    /**
     * Posts to the same path as blockLabels, but sends only the content id and no tag_ids.
     */
    @FormUrlEncoded
    @POST("/v1/content/block")
    suspend fun contentBlock(@Field("content_id") id: String): BaseModel<JsonElement>

    /**
     * Despite the name, this posts to the update path, editing description, collection and cover
     * of an existing item.
     */
    @FormUrlEncoded
    @POST("/v1/content/update")
    suspend fun contentUpload(
        @Field("content_id") contentId: String,
        @Field("collection_id") collectionId: String,
        @Field("description") desc: String,
        @Field("cover") cover: String
    ): BaseModel<JsonElement>

    @FormUrlEncoded
    @POST("/v1/content/like")
    suspend fun contentLike(@Field("content_id") contentId: String): BaseModel<Like>

    @FormUrlEncoded
    @POST("/v1/content/comment/like")
    suspend fun commentLike(@Field("comment_id") commentId: String): BaseModel<Like>

    @FormUrlEncoded
    @POST("/v1/content/reply/like")
    suspend fun replyLike(@Field("reply_id") replyId: String): BaseModel<Like>

    @FormUrlEncoded
    @POST("/v1/content/comment/lists")
    suspend fun commentList(@Field("content_id") id: String): BaseModel<ResultData<Comment>>

    /**
     * ResultData returns next_offset and last_score, which match the offset and last_score fields
     * this call sends.
     */
    @FormUrlEncoded
    @POST("/v1/content/reply/lists")
    suspend fun replyList(
        @Field("comment_id") id: String,
        @Field("offset") offset: Long,
        @Field("last_score") score: Long
    ): BaseModel<ResultData<Reply>>

    @FormUrlEncoded
    @POST("/v1/content/comment/publish")
    suspend fun commentPublish(
        @Field("content_id") contentId: String,
        @Field("content") content: String,
        @Field("at_users") at: String,
        @Field("trace_info") traceInfo: String
    ): BaseModel<Comment>

    @FormUrlEncoded
    @POST("/v1/content/reply/publish")
    suspend fun replyPublish(
        @Field("target_id") contentId: String,
        @Field("target_type") type: String,
        @Field("content") content: String,
        @Field("at_users") at: String,
        @Field("trace_info") traceInfo: String
    ): BaseModel<Comment>

    //视频评论删除
    @FormUrlEncoded
    @POST("/v1/content/comment/remove")
    suspend fun removeComment(@Field("comment_id") commentId: String): BaseModel<Any>

    //视频评论回复删除
    @FormUrlEncoded
    @POST("/v1/content/reply/remove")
    suspend fun removeReply(@Field("reply_id") replyId: String): BaseModel<Any>

    //查询内容标签
    @FormUrlEncoded
    @POST("/v1/content/tags")
    suspend fun fetchContentLabels(@Field("content_id") contentId: String): BaseModel<ContentLabelInfo>

    //屏蔽不想看标签
    @FormUrlEncoded
    @POST ("/v1/content/block")
    /**
     * tagIds goes out as one string field, so a caller selecting several Tag entries must join
     * their tag_id values into it.
     */
    suspend fun blockLabels(@Field("content_id") contentId: String, @Field("tag_ids") tagIds: String): BaseModel<Any>

    /**
     * 每日一纸列表/分页
     */
    @FormUrlEncoded
    @POST ("/v1/discover/dailyPapers")
    /**
     * Paging keys come from the caller's map; any entry becomes a form field.
     */
    suspend fun fetchDailyList(@FieldMap map: Map<String, String>): BaseModel<BaseModel.ListData<DailyInfo>>

    /**
     * 弹幕举报
     */
    @FormUrlEncoded
    @POST ("/v1/content/barrage/report")
    suspend fun barrageReport(@Field("barrage_id") barrageId: String): BaseModel<JSONObject>

    /**
     * 弹幕移除
     */
    @FormUrlEncoded
    @POST ("/v1/content/barrage/remove")
    suspend fun barrageRemove(@Field("barrage_id") barrageId: String): BaseModel<JSONObject>

    /**
     * 视频评论举报
     */
    @FormUrlEncoded
    @POST ("/v1/content/comment/report")
    suspend fun commentReport(@Field("comment_id") commentId: String,@Field("reason") reason: String): BaseModel<JSONObject>

    /**
     * 视频评论回复举报
     */
    @FormUrlEncoded
    @POST ("/v1/content/reply/report")
    suspend fun replyReport(@Field("reply_id") replyId: String): BaseModel<JSONObject>

    /**
     * Same path as removeComment; only the declared body type differs.
     */
    @FormUrlEncoded
    @POST ("/v1/content/comment/remove")
    suspend fun commentRemove(@Field("comment_id") commentId: String): BaseModel<JSONObject>

    /**
     * Same path as removeReply; only the declared body type differs.
     */
    @FormUrlEncoded
    @POST ("/v1/content/reply/remove")
    suspend fun replyRemove(@Field("reply_id") replyId: String): BaseModel<JSONObject>



    @FormUrlEncoded
    @POST ("/v1/content/info")
    suspend fun contentInfo(@Field("content_id") contentId: String,@Field("trace_info") traceInfo: String): BaseModel<ResultSingleData>

    /**
     * Property names must equal the server's keys, which is why they keep snake_case and the class
     * is kept from renaming.
     */
    @Keep
    data class Like(val in_like: Boolean, val like_num: Int)

    /**
     * total is a var, so a caller can adjust the count locally, for example after removing an
     * item.
     */
    @Keep
    data class ResultData<T>(
        var total: Int,
        val lists: List<T>,
        val has_next: Boolean,
        val next_offset: Long,
        val last_score: Long
    )

    @Keep
    data class ResultSingleData(
        val content: Lists
    )

    @Keep
    data class DailyInfo(
        var cover: String,
        var created_at: String,
        var id: Long,
        var sort_score: Long,
        var state: Long,
        var title: String,
        var updated_at: String,
        var url: String,
        var share: Share
    )

    @Keep
    data class ContentLabelInfo(
        var tags: MutableList<Tag>
    )

    /**
     * isSelected is local UI state that defaults to false when a Tag is constructed without it.
     */
    @Keep
    data class Tag(
        var tag_id:String,//标签ID
        var title:String,//标签名称
        var isSelected: Boolean = false //是否选中
    )

    /**
     * Parcelable lets a Share be put into an Intent or Bundle, with the field order fixed by
     * writeToParcel and this constructor.
     */
    @Keep
    data class Share(
        var desc: String,
        var imgUrl: String,
        var link: String,
        var title: String
    ) :Parcelable {
        // Reads must follow the exact order of writeToParcel, which is desc, imgUrl, link, title.
        // A null read would throw at the !!, but the non-null properties never write null.
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(desc)
            parcel.writeString(imgUrl)
            parcel.writeString(link)
            parcel.writeString(title)
        }

        // Returns 0 because Share holds only strings and no file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        // Android finds this creator through the static field named CREATOR, so the companion must
        // keep that name.
        companion object CREATOR : Parcelable.Creator<Share> {
            override fun createFromParcel(parcel: Parcel): Share {
                return Share(parcel)
            }

            /**
             * newArray only sizes an array; its slots stay null until the framework fills them.
             */
            override fun newArray(size: Int): Array<Share?> {
                return arrayOfNulls(size)
            }
        }

    }
}
