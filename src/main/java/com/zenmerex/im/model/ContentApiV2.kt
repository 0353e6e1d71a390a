/*
 * Declares Retrofit endpoints for publishing a reply and for liking a comment or a reply. Each is
 * a suspend function sent as a form-encoded POST, with its result wrapped in BaseModel. The nested
 * data classes model the response bodies: Like for both like calls, and Comment with its Author
 * and nested replies for a published reply.
 */
package com.zenmerex.im.model

import androidx.annotation.Keep
import com.zenmerex.router.BaseModel
import com.zenmerex.router.comment.AtUserInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The paths begin with "/", so Retrofit resolves them against the host of the base URL and drops
 * any path the base URL has.
 */
interface ContentApiV2 {

    /**
     * 发布回复
     */
    @FormUrlEncoded
    @POST("/v1/content/reply/publish")
    suspend fun replyPublish(
        @Field("target_id") target_id: String,
        @Field("target_type") target_type: String,
        @Field("content") content: String,
        @Field("at_users") at_users: String,
        @Field("trace_info") traceInfo: String
    ): BaseModel<Comment>


    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("/v1/content/comment/like")
    suspend fun commentLike(
        @Field("comment_id") target_id: String,
    ): BaseModel<Like>

    /**
     * 回复点赞
     */
    @FormUrlEncoded
    @POST("/v1/content/reply/like")
    suspend fun replyLike(
        @Field("reply_id") target_id: String,
    ): BaseModel<Like>


    @Keep
    data class Like(
        val `in_like`: Boolean,
        val `like_num`: Int
    )

    /**
     * like_num, reply_num and userAction are var so they can be changed in place after loading;
     * userAction has a default and need not be passed when constructing one.
     */
    @Keep
    data class Comment(
        val at_users: List<AtUserInfo>,
        val author: Author,
        val author_id: String,
        val content: String,
        val content_id: String,
        val create_time: Long,
        val id: String,
        val in_like: Boolean,
        val is_author: Boolean,
        val is_self: Boolean,
        var like_num: Int,
        val replies: List<IMApi.Reply>,
        var reply_num: Int,
        var userAction: Boolean = false
    )

    /**
     * All fields are non-null types, including both avatar strings.
     */
    @Keep
    data class Author(
        val age: Int,
        val avatar: String,
        val gender: Int,
        val nickname: String,
        val uid: String,
        val avatar_thumb: String,
    )

}
