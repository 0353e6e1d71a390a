/*
 * Declares Retrofit suspend endpoints for topic recommendations, a user's followed topics,
 * following and unfollowing, listing a topic's content, and removing a post from a topic. Each
 * call except the recommendation call sends form-encoded fields, and each wraps its payload in
 * BaseModel. The list responses carry has_next, last_score and next_offset as paging values.
 */
package com.zenmerex.handsome.model

import androidx.annotation.Keep

import com.zenmerex.router.BaseModel
import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.content.Lists

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * fetchTopicContent and getTopicContents post to the same path with the same FieldMap and the same
 * result type, so either one can be called. recommendTopics reuses TopicApi.TopicList, so both
 * interfaces parse recommendations into one shape.
 */
interface Topic2Api {
    /**
     *推荐话题
     */
    @POST("/v1/topic/recommend")
    suspend fun recommendTopics(): BaseModel<TopicApi.TopicList>

    /**
     * 用户关注的话题
     */
    @FormUrlEncoded
    @POST("/v1/topic/relation/follows_list")
    suspend fun fetchFollowedTopics(
        @FieldMap params: Map<String, String>
    ): BaseModel<FollowTopicList>


    /**
     * 取关话题
     */
    @FormUrlEncoded
    @POST("/v1/topic/relation/unfollow")
    suspend fun unfollowTopic(
        @Field("topic_id") topic_id: String
    ): BaseModel<Any>


    /**
     * 话题内容
     */
    @FormUrlEncoded
    @POST("/v1/topic/content/list")
    suspend fun fetchTopicContent(
        @FieldMap params: Map<String, String>
    ): BaseModel<TopicContentList>

    /** The topic's content, filtered by the given fields (as fetchTopicContent). */
    @FormUrlEncoded
    @POST("/v1/topic/content/list")
    suspend fun getTopicContents(
        @FieldMap params: Map<String, String>
    ): BaseModel<TopicContentList>

    /** Removes a post from a topic (the topic's manager). */
    @FormUrlEncoded
    @POST("/v1/topic/post/remove")
    suspend fun deletePost(
        @Field("topic_id") topic_id: String,
        @Field("post_id") post_id: String
    ): BaseModel<Any>

    /**
     * 关注话题
     */
    @FormUrlEncoded
    @POST("/v1/topic/relation/follow")
    suspend fun followTopic(
        @Field("topic_id") topic_id: String
    ): BaseModel<Any>

    @Keep
    data class TopicContentList(
        var has_next: Boolean,
        var last_score: Int,
        var lists: List<Lists>,
        var next_offset: Int
    )

    /**
     * Same paging fields as TopicContentList, but the items are TopicInfo and a total count is
     * added.
     */
    @Keep
    data class FollowTopicList(
        var has_next: Boolean,
        var last_score: Int,
        var next_offset: Int,
        var lists: List<TopicInfo>,
        var total: Int,
    )
}
