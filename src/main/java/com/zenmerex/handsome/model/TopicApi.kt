/*
 * Declares Retrofit suspend endpoints to create, search, recommend and fetch topic details, each
 * wrapping its payload in BaseModel. The create and info calls return one TopicInfo nested in a
 * wrapper class, while search and recommend return a TopicList page.
 */
package com.zenmerex.handsome.model

import androidx.annotation.Keep

import com.zenmerex.router.BaseModel
import com.zenmerex.router.collection.TopicInfo

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TopicApi {

    /**
     * 创建话题
     */
    @FormUrlEncoded
    @POST("/v1/topic/create")
    suspend fun createTopic(
        @Field("title") title: String
    ): BaseModel<CreateTopic>

    /**
     * 搜索话题
     */
    @FormUrlEncoded
    @POST("/v1/topic/search")
    suspend fun searchTopics(
        @FieldMap params: Map<String, String>
    ): BaseModel<TopicList>

    /**
     * 推荐话题
     */
    @POST("/v1/topic/recommend")
    suspend fun fetchRecommendedTopics(): BaseModel<TopicList>

    /**
     * Also used by Topic2Api.recommendTopics. lists is read-only, while the paging fields are var.
     */
    @Keep
    data class TopicList(
        val lists: List<TopicInfo>,
        var has_next: Boolean,
        var last_score: Int,
        var next_offset: Int
    )


    /**
     * 获取话题信息
     */
    @FormUrlEncoded
    @POST("/v1/topic/info")
    suspend fun fetchTopicDetails(
        @FieldMap params: Map<String, String>
    ): BaseModel<TopicDetails>

    /**
     * Only nests the TopicInfo under the topic key of the payload.
     */
    @Keep
    data class TopicDetails(
        val topic: TopicInfo
    )
    /**
     * Same shape as TopicDetails, but topic is var, so it can be reassigned after parsing.
     */
    @Keep
    data class CreateTopic(
        var topic: TopicInfo
    )
}
