/*
 * Describes the wallpaper backend as a Retrofit interface in which all three suspend calls POST
 * form-encoded fields and return a BaseModel wrapper. The list call sends a free-form field map
 * and gets back channels and categories with paging markers, while the detail call sends only a
 * category id.
 */
package com.syverio.wallpaper.model

import androidx.annotation.Keep
import com.syverio.wallpaper.R
import com.zenmerex.router.BaseModel
import com.zenmerex.router.wallpaper.IWallpaper
import app.util.ResourceUtils as DimensionUtils
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Keep
interface WallPaperApi {

    @FormUrlEncoded
    @POST("/v1/wallpaper/list")
    suspend fun fetchCategoryGroup(@FieldMap fields: Map<String, String>) : BaseModel<ChannelResult>

    @FormUrlEncoded
    @POST("/v1/wallpaper/detail")
    suspend fun fetchWallpaperDetails(@Field("category_id") channelId: String) : BaseModel<IWallpaper.CategoryResult>

    /**
     * has_next and next_offset are the paging markers that come back with one page of the list
     * endpoint.
     */
    @Keep
    data class ChannelResult(
        val channels: List<Channel>,
        val lists: List<IWallpaper.Category>,
        val has_next: Boolean,
        val next_offset: String
    )

    @Keep
    data class Channel(
        val channel_id: String,
        val title: String
    )

    @FormUrlEncoded
    @POST("/v1/wallpaper/behavior")
    suspend fun postWallpaperBehavior(@FieldMap fields: Map<String, String>) : BaseModel<Any>

    /**
     * size defaults to the dp_60 dimension in pixels, resolved anew whenever an instance is built
     * without passing it.
     */
    @Keep
    data class PreviewAppInfo(
        var appIconId: Int,
        var appName: String,
        var size: Int =   DimensionUtils.getDimensionPixelSize(R.dimen.dp_60)
    )
}
