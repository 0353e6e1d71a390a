package com.zenmerex.router.album

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.zenmerex.router.content.Lists

/**
 * A picture or video picked to send or publish: a file of the device's gallery (id, path,
 * realPath; duration in milliseconds), or an item of the user's cloud favorites (cloudMediaId,
 * mediaUrl of its picture, mediaServerGuid of its file on the server; contentType "1" picture,
 * "2" video; duration in seconds).
 */
@Keep
class LocalMedia() : Parcelable {
    var id: Long = 0
    var path: String? = null
    var realPath: String? = null
    var coverPath: String? = null
    var mimeType: String? = null
    var width: Int = 0
    var height: Int = 0
    var duration: Long = 0
    var size: Long = 0
    var orientation: Int = 0
    /**
     * The order in the selection, from 1; 0 when not selected.
     */
    var num: Int = 0
    @JvmField
    var position: Int = 0
    var isChecked: Boolean = false
    var isLongImage: Boolean = false
    /**
     * Upload progress in percent.
     */
    var uploadSchedule: Float = 0f
    var isUploading: Boolean = false
    var guid: String? = null
    var mediaServerGuid: String? = null
    var mediaUrl: String? = null
    var cloudMediaId: String? = null
    var contentType: String? = null
    var subType: String? = null
    /**
     * Saved from a chat or from a web page.
     */
    var isIMCollect: Boolean = false
    var isCloudCollect: Boolean = false

    /**
     * An item of the cloud favorites; its picture is the cover of a video.
     */
    constructor(lists: Lists) : this() {
        val isVideo = lists.content_type == 2
        cloudMediaId = lists.id
        contentType = lists.content_type.toString()
        subType = lists.sub_type
        mediaUrl = if (isVideo) lists.cover_url else lists.image_url
        mediaServerGuid = if (isVideo) lists.video else lists.cover
        width = lists.width
        height = lists.height
        duration = lists.duration.toLong()
        size = lists.length
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        path = parcel.readString()
        realPath = parcel.readString()
        coverPath = parcel.readString()
        mimeType = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        duration = parcel.readLong()
        size = parcel.readLong()
        orientation = parcel.readInt()
        num = parcel.readInt()
        position = parcel.readInt()
        isChecked = parcel.readByte() != 0.toByte()
        isLongImage = parcel.readByte() != 0.toByte()
        uploadSchedule = parcel.readFloat()
        guid = parcel.readString()
        mediaServerGuid = parcel.readString()
        mediaUrl = parcel.readString()
        cloudMediaId = parcel.readString()
        contentType = parcel.readString()
        subType = parcel.readString()
        isIMCollect = parcel.readByte() != 0.toByte()
        isCloudCollect = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(path)
        parcel.writeString(realPath)
        parcel.writeString(coverPath)
        parcel.writeString(mimeType)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(duration)
        parcel.writeLong(size)
        parcel.writeInt(orientation)
        parcel.writeInt(num)
        parcel.writeInt(position)
        parcel.writeByte(if (isChecked) 1 else 0)
        parcel.writeByte(if (isLongImage) 1 else 0)
        parcel.writeFloat(uploadSchedule)
        parcel.writeString(guid)
        parcel.writeString(mediaServerGuid)
        parcel.writeString(mediaUrl)
        parcel.writeString(cloudMediaId)
        parcel.writeString(contentType)
        parcel.writeString(subType)
        parcel.writeByte(if (isIMCollect) 1 else 0)
        parcel.writeByte(if (isCloudCollect) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LocalMedia> {
        override fun createFromParcel(parcel: Parcel) = LocalMedia(parcel)

        override fun newArray(size: Int): Array<LocalMedia?> = arrayOfNulls(size)
    }
}
