/*
 * Declares Retrofit suspend calls for publishing a reply and liking a reply or comment. Each one
 * POSTs its arguments as form-encoded fields to a fixed path and returns the response in a
 * BaseModel wrapper.
 */
package app.social.api2

import com.zenmerex.im.model.ContentApiV2
import com.zenmerex.router.BaseModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * In publishReply, Retrofit leaves a null atUsers out of the form body instead of sending an empty
 * field.
 */
interface CommentService {

    /**
     * 发布回复
     * @param target_id 目标id
     */
    @FormUrlEncoded
    @POST("/v1/post/reply/publish")
    suspend fun publishReply(
        @Field("content") content: String,
        @Field("target_id") target_id: String,
        @Field("target_type")target_type: String,
        @Field("at_users") atUsers: String?
    ): BaseModel<Any?>

    /**
     * 回复点赞
     */
    @FormUrlEncoded
    @POST("/v1/post/reply/like")
    suspend fun likeReply(
        @Field("reply_id") reply_id: String,
    ): BaseModel<ContentApiV2.Like>

    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("/v1/post/comment/like")
    suspend fun likeComment(
        @Field("comment_id") comment_id: String,
    ): BaseModel<ContentApiV2.Like>
}
