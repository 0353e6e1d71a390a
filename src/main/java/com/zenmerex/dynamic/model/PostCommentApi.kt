/*
 * Declares the Retrofit endpoints for post comments, replies, likes, reports, barrage items, view
 * records and post details, all sent as form-encoded POSTs from suspend functions, so callers must
 * invoke them from a coroutine. Each response is parsed into a BaseModel that wraps a payload
 * type. The comment and reply list endpoints share the generic ResultData, the detail endpoint
 * uses ResultSingleData, and both like endpoints use Like. removePostComment and commentRemove
 * post to the same path, as do removePostReply and replyRemove; each pair differs only in its
 * declared payload type.
 */
package com.zenmerex.dynamic.model

import androidx.annotation.Keep
import com.zenmerex.router.BaseModel
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.Reply
import com.zenmerex.router.content.Lists
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Keep stops code shrinking from removing or renaming the interface, which Retrofit reads
 * reflectively to build its requests.
 */
@Keep
interface PostCommentApi {
    //评论 lists
    @POST("/v1/post/comment/lists")
    @FormUrlEncoded
    suspend fun fetchPostCommentList(@Field("post_id") postId: String): BaseModel<ResultData<Comment>>

    //回复 lists
    @POST("/v1/post/reply/lists")
    @FormUrlEncoded
    suspend fun replyList(
        @Field("comment_id") commentId: String,
        @Field("offset") offset: Long,
        @Field("last_score") lastScore: Long
    ): BaseModel<ResultData<Reply>>

    //发表回复
    @POST("/v1/post/reply/publish")
    @FormUrlEncoded
    suspend fun replyPublish(
        @Field("target_id") targetId: String, @Field("target_type") targetType: String,
        @Field("content") content: String, @Field("at_users") atUsers: String
    ): BaseModel<Comment>

    //删除 post comment
    @POST("/v1/post/comment/remove")
    @FormUrlEncoded
    suspend fun removePostComment(@Field("comment_id") commentId: String): BaseModel<Any>

    //删除 post reply
    @POST("/v1/post/reply/remove")
    @FormUrlEncoded
    suspend fun removePostReply(@Field("reply_id") replyId: String): BaseModel<Any>

    //访问记录
    @POST("/v1/post/view")
    @FormUrlEncoded
    suspend fun contentView(@Field("content_id") contentId: String, @Field("src") src: String): BaseModel<JSONObject>

    //评论点赞
    @POST("/v1/post/comment/like")
    @FormUrlEncoded
    suspend fun commentLike(@Field("comment_id") commentId: String): BaseModel<Like>

    //回复点赞
    @POST("/v1/post/reply/like")
    @FormUrlEncoded
    suspend fun replyLike(@Field("reply_id") replyId: String): BaseModel<Like>

    //举报评论
    @POST("/v1/post/comment/report")
    @FormUrlEncoded
    suspend fun commentReport(@Field("comment_id") commentId: String, @Field("reason") reason: String): BaseModel<JSONObject>

    //举报回复
    @POST("/v1/post/reply/report")
    @FormUrlEncoded
    suspend fun replyReport(@Field("reply_id") replyId: String): BaseModel<JSONObject>

    //删除已发布评论
    @POST("/v1/post/comment/remove")
    @FormUrlEncoded
    suspend fun commentRemove(@Field("comment_id") commentId: String): BaseModel<JSONObject>

    //删除已发布回复
    @POST("/v1/post/reply/remove")
    @FormUrlEncoded
    suspend fun replyRemove(@Field("reply_id") replyId: String): BaseModel<JSONObject>

    //弹幕举报
    @POST("/v1/post/barrage/report")
    @FormUrlEncoded
    suspend fun barrageReport(@Field("barrage_id") barrageId: String): BaseModel<JSONObject>

    //删除弹幕
    @POST("/v1/post/barrage/remove")
    @FormUrlEncoded
    suspend fun barrageRemove(@Field("barrage_id") barrageId: String): BaseModel<JSONObject>

    //发表评论
    @POST("/v1/post/comment/publish")
    @FormUrlEncoded
    suspend fun commentPublish(
        @Field("post_id") postId: String,
        @Field("content") content: String,
        @Field("at_users") atUsers: String
    ): BaseModel<Comment>

    //内容详情
    @POST("/v1/post/info")
    @FormUrlEncoded
    suspend fun contentInfo(@Field("content_id") contentId: String): BaseModel<ResultSingleData>

    /**
     * Payload of contentInfo: the post arrives under the content key and is parsed as Lists.
     */
    @Keep
    data class ResultSingleData(
        val content: Lists
    )

    /**
     * Paged list payload shared by comment lists (T = Comment) and reply lists (T = Reply), with
     * property names matching the JSON keys exactly, underscores included. next_offset and
     * last_score mirror the offset and last_score fields that replyList sends. total is a var, so
     * it can be changed after parsing.
     */
    @Keep
    data class ResultData<T>(
        var total: Int,
        val lists: List<T>,
        val has_next: Boolean,
        val next_offset: Long,
        val last_score: Long
    )

    /**
     * Result of commentLike and replyLike: the in_like flag and the like count of the comment or
     * reply.
     */
    @Keep
    data class Like(
        val in_like: Boolean,
        val like_num: Int
    )
}
