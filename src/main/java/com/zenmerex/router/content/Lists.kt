/*
 * Holds one content item's fields and moves it through Android Parcels. The secondary constructor
 * rebuilds an instance by reading values in exactly the order writeToParcel writes them, so the
 * two must change together. JSON fields travel as their string form and are parsed again on read.
 * Nested Author, Collect and Topic values use their own Parcelable code, and booleans travel as
 * single bytes. The CREATOR companion is what the platform calls to unparcel, and it passes the
 * work to that constructor.
 */
package com.zenmerex.router.content

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonParser

@Keep
data class Lists(
    val author: Author?,
    val author_id: String,
    val collect_num: Int,
    var collection: Collect?,
    var content_type: Int,
    var comment_num: Int,
    var cover_url: String,
    val create_time: Int,
    var description: String,
    val duration: Float,
    val height: Int,
    val id: String,
    var image_url: String,
    val topics: List<Topic>,
    val video_url: String,
    val width: Int,
    var collected: Boolean,
    var first_frame_url: String,
    var is_self: Boolean = false,
    var is_copy: Boolean = false,
    var is_top: Boolean = false,
    var root_content_info: JsonElement,
    var view_num: Int,
    var status: Int,
    var sub_type: String,
    var trace_info: String? = "",
    var track_info: JsonElement,
    var root_post_id: String?,
    var root_url: String?,
    var action: String?,
    var show_block: Boolean,
    var original: Int,
    var length: Long,
    var cover: String,
    var video: String,
    var liked_num: Int,
    var liked: Boolean

) : Parcelable {
    /**
     * Each non-null String slot is read with !!, so a null written there throws
     * NullPointerException here; trace_info, root_post_id, root_url and action are read without it
     * and may come back null. Each JsonElement slot's text is handed to JsonParser, which rebuilds
     * the tree.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Author::class.java.classLoader),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readParcelable(Collect::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(Topic.CREATOR)!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        JsonParser().parse(parcel.readString()),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        JsonParser().parse(parcel.readString()),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    /**
     * Because && binds tighter than ||, this is true when sub_type is exactly "gif" or image_url
     * ends in ".gif". For example, sub_type "image" with image_url "a.gif" gives true, while
     * "a.GIF" gives false because endsWith is case-sensitive.
     */
    fun isGif() = this.sub_type == "gif" || this.image_url.isNotEmpty() && this.image_url.endsWith(
        ".gif"
    )

    /**
     * Writes fields in declaration order. Any write that is added, removed or moved must be
     * matched in the Parcel constructor, or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(author, flags)
        parcel.writeString(author_id)
        parcel.writeInt(collect_num)
        parcel.writeParcelable(collection, flags)
        parcel.writeInt(content_type)
        parcel.writeInt(comment_num)
        parcel.writeString(cover_url)
        parcel.writeInt(create_time)
        parcel.writeString(description)
        parcel.writeFloat(duration)
        parcel.writeInt(height)
        parcel.writeString(id)
        parcel.writeString(image_url)
        parcel.writeTypedList(topics)
        parcel.writeString(video_url)
        parcel.writeInt(width)
        parcel.writeByte(if (collected) 1 else 0)
        parcel.writeString(first_frame_url)
        parcel.writeByte(if (is_self) 1 else 0)
        parcel.writeByte(if (is_copy) 1 else 0)
        parcel.writeByte(if (is_top) 1 else 0)
        parcel.writeString(root_content_info.toString())
        parcel.writeInt(view_num)
        parcel.writeInt(status)
        parcel.writeString(sub_type)
        parcel.writeString(trace_info)
        parcel.writeString(track_info.toString())
        parcel.writeString(root_post_id)
        parcel.writeString(root_url)
        parcel.writeString(action)
        parcel.writeByte(if (show_block) 1 else 0)
        parcel.writeInt(original)
        parcel.writeLong(length)
        parcel.writeString(cover)
        parcel.writeString(video)
        parcel.writeInt(liked_num)
        parcel.writeByte(if (liked) 1 else 0)
    }

    /**
     * Zero means no contained object needs special handling such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : android.os.Parcelable.Creator<Lists> {
        override fun createFromParcel(parcel: Parcel): Lists {
            return Lists(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<Lists?> {
            return arrayOfNulls(size)
        }
    }
}
