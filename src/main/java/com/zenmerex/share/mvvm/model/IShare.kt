/*
 * Declares the Retrofit service for share-related endpoints and the data classes their responses
 * and share screens use. Each call is a suspend, form-encoded POST whose result comes wrapped in
 * BaseModel. ShareInfo carries the share settings a screen needs and is Parcelable, so it can be
 * passed between Android components. Its parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.zenmerex.share.mvvm.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.content.Lists
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.im.UserInfoList
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IShare {

    /**
     * 帖子详情
     */
    @FormUrlEncoded
    @POST("/v1/post/info")
    suspend fun getPostInfo(@FieldMap params: Map<String, String>): BaseModel<PostInfo>

    /**
     * 内容详情
     */
    @FormUrlEncoded
    @POST("/v1/content/info")
    suspend fun contentInfo(@Field("content_id") content_id: String, @Field("trace_info") trace_info: String = ""): BaseModel<ResultSingleData>

    /**
     * 用户详情
     */
    @FormUrlEncoded
    @POST("/v1/user/infos")
    suspend fun getUserInfos(@Field("remote_ids") remote_ids: String): BaseModel<UserInfoList>

    /**
     * 收藏详情
     */
    @FormUrlEncoded
    @POST("/v1/collection/info")
    suspend fun getCollectionInfo(@Field("collection_id") collection_id: String): BaseModel<FavoriteDetail>

    /**
     * 用户关注列表
     */
    @FormUrlEncoded
    @POST("/v1/user/relation/follows")
    suspend fun getUserFollows(@Field("remote_id") remote_id: String): BaseModel<BaseModel.ListData<UserLiteModel>>

    /**
     * 分享配置
     */
    @FormUrlEncoded
    @POST("/v1/share/config")
    suspend fun getShareConfig(@Field("scene") scene: String, @Field("target_id") target_id: String): BaseModel<ShareInfo>

    /**
     * 通知服务器已分享
     */
    @FormUrlEncoded
    @POST("/v1/share/callback")
    suspend fun reportShareCallback(@Field("scene") scene: String, @Field("target_id") target_id: String,
                                    @Field("channel")channel:String,@Field("trace_info")traceInfo:String?):BaseModel<Any>


    @Keep
    data class PostInfo(
        var post: Dynamic
    )

    /**
     * show_inspect is the only field with no default, so every construction must supply it.
     * qq_miniprogram_type defaults to 4, while miniprogram_type and type default to 0.
     */
    @Keep
    data class ShareInfo(
        var desc: String? = "",
        var icon: String? = "",
        var miniprogram_cover: String? = "",
        var miniprogram_path: String? = "",
        var miniprogram_type: Int = 0,
        var miniprogram_username: String? = "",
        var show_inspect: Boolean,
        var title: String? = "",
        var type: Int = 0,
        var web_url: String? = "",
        var weibo_title: String? = "",
        //QQ小程序参数
        var qq_miniprogram_username: String? = "",
        var qq_miniprogram_path: String? = "",
        var qq_miniprogram_cover: String? = "",
        var qq_miniprogram_type: Int = 4
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShareInfo> {
                override fun createFromParcel(parcel: Parcel): ShareInfo {
                    return ShareInfo(parcel)
                }

                // Returns an array of the requested size with every slot null, for the framework
                // to fill.
                override fun newArray(size: Int): Array<ShareInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }

        // Reads 15 values in exactly the order writeToParcel writes them. For example, after four
        // strings comes miniprogram_type as an int. readString may return null, which the nullable
        // String fields accept.
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        ) {
        }

        // Any field added, removed or reordered here must change the parcel constructor the same
        // way, or later values are read into the wrong fields.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(desc)
            parcel.writeString(icon)
            parcel.writeString(miniprogram_cover)
            parcel.writeString(miniprogram_path)
            parcel.writeInt(miniprogram_type)
            parcel.writeString(miniprogram_username)
            // Stores the Boolean as byte 1 or 0. The constructor reads it back as true for any
            // non-zero byte.
            parcel.writeByte(if (show_inspect) 1 else 0)
            parcel.writeString(title)
            parcel.writeInt(type)
            parcel.writeString(web_url)
            parcel.writeString(weibo_title)
            parcel.writeString(qq_miniprogram_username)
            parcel.writeString(qq_miniprogram_path)
            parcel.writeString(qq_miniprogram_cover)
            parcel.writeInt(qq_miniprogram_type)
        }

        // Returns 0, meaning the parcel holds no file descriptors.
        override fun describeContents(): Int {
            return 0
        }
    }

    /** A picture a web page hands over to share (media_share.image is Base64 text). */
    @Keep
    data class ShareBase64Image(val media_share: MediaShare?)

    /**
     * Both fields are nullable, so readers must check image and title before use.
     */
    @Keep
    data class MediaShare(val image: String?, val title: String?)

    @Keep
    data class FavoriteDetail(
        val collection: Favorite
    )

    /**
     * Pairs a user with a selection flag that starts as false.
     */
    @Keep
    data class InnerShare(
        var mUserLiteModel: UserLiteModel,
        var isSelect: Boolean = false
    )

    @Keep
    data class ResultSingleData(
        val content: Lists
    )

    /**
     * The action lists start empty but are nullable, so they can still be set to null.
     * share_config is null until a value is set.
     */
    @Keep
    class ShareConfigV2(
        var top_actions: MutableList<String>? = mutableListOf(),
        var bottom_actions: MutableList<String>? = mutableListOf(),
        var share_config: ShareInfo? = null
    )
}
