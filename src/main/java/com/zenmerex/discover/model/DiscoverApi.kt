/*
 * Declares the suspend Retrofit calls behind the discover screen, along with the response classes
 * they are mapped into. Each call is a POST whose result comes wrapped in BaseModel. DiscoverInfo
 * groups the home feed's activities, banners, hot spots, widgets and newbie task with paging
 * values, while CollectConfigInfo lists ThirdPlatform entries.
 */
package com.zenmerex.discover.model

import androidx.annotation.Keep
import com.zenmerex.router.BaseModel
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.collection.Label
import com.zenmerex.router.content.Lists
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DiscoverApi {
    @FormUrlEncoded
    @POST("/v1/discover/home")
    suspend fun fetchDiscoverInfo(
        @FieldMap filedMap: Map<String, String> = linkedMapOf()
    ): BaseModel<DiscoverInfo>

    @FormUrlEncoded
    @POST("/v1/discover/featuredVideos")
    suspend fun fetchFeaturedVideos(
        @FieldMap hashMap: Map<String, String>
    ): BaseModel<BaseModel.ListData<Lists>>


    @POST("/v1/app/collectorConfig")
    suspend fun fetchCollectorConfig(): BaseModel<CollectConfigInfo>

    @Keep
    data class DiscoverInfo(
        var activities: List<Activity>,
        var has_next: Boolean,
        var last_score: Int,
        var lists: List<Favorite>,
        var next_offset: Int,
        var hot_spots: List<HotSport>,
        var banners: List<Banner>,
        var widgets: List<Widget>,
        var newbie_task: NewBieTask
    )

    @Keep
    data class Activity(
        var activity_id: String,
        var banner_img_url: String,
        var title: String,
        var url: String,
    )

    @Keep
    data class NewBieTask(
        var action: String,
        var icon: String,
    )

    @Keep
    data class Widget(
        var action: String,
        var icon_url: String,
        var title: String
    )

    @Keep
    data class HotSport(
        var action: String,
        var label: Label,
        var title: String
    )

    @Keep
    data class Banner(
        var banner_img_url: String,
        var title: String,
        var url: String,
    )

    @Keep
    data class CollectConfigInfo(
        var items: List<ThirdPlatform>,
        var query_url: String,
    )

    @Keep
    data class ThirdPlatform(
        var icon: String,
        var title: String,
        var url: String,
    )
}
