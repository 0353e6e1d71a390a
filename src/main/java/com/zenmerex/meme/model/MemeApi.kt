/*
 * Declares Retrofit suspend endpoints, each sent as a form-encoded POST, for reporting emoticon
 * use, uploading and listing emoticons, and publishing comments, along with the payload types they
 * carry. listEmoticons returns one page of emotions plus category tabs and paging fields.
 * CategoryInfo and Category travel between Android components through Parcel, and each parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.zenmerex.meme.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.zenmerex.router.BaseModel
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.im.Emotion

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MemeApi {
    /**
     * Declares no return type, so a caller learns only whether the call completed or threw; action
     * is sent as "use" unless another value is passed.
     */
    @FormUrlEncoded
    @POST("/v1/group/emoticons/behavior")
    suspend fun postEmoticonsBehavior(
        @Field("emoticon_id") emoticon_id: String,
        @Field("category_id") category_id: String,
        @Field("action") action: String = "use"
    )

    /**
     * Each map entry becomes one form field, with its key used as the field name.
     */
    @FormUrlEncoded
    @POST("/v1/group/emoticons/upload")
    suspend fun uploadEmoticons(
        @FieldMap map: Map<String, String>
    ): BaseModel<Any>

    @FormUrlEncoded
    @POST("/v1/content/comment/publish")
    suspend fun commentPublish(
        @Field("content_id") content_id: String,
        @Field("content") content: String,
        @Field("at_users") at_users: String,
        @Field("trace_info") trace_info: String
    ): BaseModel<Comment>

    /**
     * The map supplies the query fields; the reply's has_next, last_score and next_offset describe
     * where the next page starts.
     */
    @FormUrlEncoded
    @POST("/v1/group/emoticons/list")
    suspend fun listEmoticons(
        @FieldMap map: Map<String, String>
    ) : BaseModel<StarMojIInfo>

    @Keep
    data class StarMojIInfo(
        var categories: List<CategoryInfo>,
        var has_next: Boolean,
        var last_score: Long,
        var lists: List<Emotion>,
        var next_offset: Long
    )

    @Keep
    data class CategoryInfo(
        var category_id: String,
        var title: String
    ) : Parcelable {

        // Every property is a non-null String, so writeToParcel never writes null and the !! reads
        // hold for parcels made by this class.
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(category_id)
            parcel.writeString(title)
        }

        override fun describeContents(): Int = 0

        // Naming the companion CREATOR exposes the static CREATOR field that Parcelable
        // unmarshalling looks up.
        companion object CREATOR : Parcelable.Creator<CategoryInfo> {
            override fun createFromParcel(parcel: Parcel): CategoryInfo {
                return CategoryInfo(parcel)
            }

            override fun newArray(size: Int): Array<CategoryInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data class Category(
        var category_id: String,
        var channel_id: String,
        var created_at: Long,
        var id: String,
        var sort_score: String,
        var state: Int,
        var title: String,
        var updated_at: Long
    ) : Parcelable {

        /**
         * Reads follow the same order as writeToParcel: string, string, long, string, string, int,
         * string, long.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readLong()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(category_id)
            parcel.writeString(channel_id)
            parcel.writeLong(created_at)
            parcel.writeString(id)
            parcel.writeString(sort_score)
            parcel.writeInt(state)
            parcel.writeString(title)
            parcel.writeLong(updated_at)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Category> {
            override fun createFromParcel(parcel: Parcel): Category {
                return Category(parcel)
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
}
