/*
 * Retrofit service whose suspend methods POST to the backend and return replies wrapped in
 * BaseModel: one reads and one updates the user's watermark settings, and three request download
 * links for a post or a content item.
 */
package com.zenmerex.share.mvvm.model

import androidx.annotation.Keep
import com.zenmerex.router.BaseModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IDownload {

    @POST("/v1/app/userConfig")
    suspend fun fetchUserConfig(): BaseModel<WaterMarkInfo>

    @FormUrlEncoded
    @POST("/v1/post/downloadUrl")
    suspend fun downloadPost(
        @Field("post_id") postId: String,
        @Field("guid") guid: String
    ): BaseModel<DownLoadInfo>

    /**
     * Same endpoint and field as getDownloadInfo, so both calls return the same DownLoadInfo
     * shape.
     */
    @FormUrlEncoded
    @POST("/v1/content/downloadUrl")
    suspend fun downloadContent(
        @Field("content_id") contentId: String
    ): BaseModel<DownLoadInfo>

    /** The content's picture to set as wallpaper (wallpaper_url). */
    @FormUrlEncoded
    @POST("/v1/content/downloadUrl")
    suspend fun getDownloadInfo(@Field("content_id") contentId: String): BaseModel<DownLoadInfo>

    /**
     * The flag is sent as an Int form field named mark, with type naming the setting.
     */
    @FormUrlEncoded
    @POST("/v1/user/setting/watermark")
    suspend fun updateWatermark(
        @Field("mark") isShow: Int,
        @Field("type") type: String
    ): BaseModel<WaterMarkInfo>

    /**
     * Keep stops shrinking from renaming these properties, whose names serve as reply keys.
     */
    @Keep
    data class WaterMarkInfo(var watermark: Boolean, var image_watermark: Boolean, var im_proxy: Int)

    @Keep
    data class DownLoadInfo(var download_url: String, var wallpaper_url: String? = null)
}
