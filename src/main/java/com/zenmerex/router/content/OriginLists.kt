/*
 * Holds one content item's author, counters, media URLs, topics and flags, and makes it Parcelable
 * so it can move between Android components. The Parcel constructor and writeToParcel mirror each
 * other field by field, and CREATOR connects the two.
 */
package com.zenmerex.router.content

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class OriginLists(
    val author: Author,
    val author_id: String,
    val collect_num: Int,
    var collection:Collect,
    val content_type: Int,
    val comment_num: Int,
    val cover_url: String,
    val create_time: Int,
    val description: String,
    val duration: Float,
    val height: Int,
    val id: String,
    val image_url: String,
    val topics: List<Topic>,
    val video_url: String,
    val width: Int,
    var collected: Boolean,
    var first_frame_url: String,
    var is_self:Boolean =false,
    var is_copy:Boolean = false, //是否是复制的视频内容
    var is_top:Boolean = false //是否置顶视频
):Parcelable{

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. The !! calls throw if a string, Author, Collect or topic list comes back
     * null.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<Author>(Author::class.java.classLoader)!!,
        source.readString()!!,
        source.readInt(),
        source.readParcelable<Collect>(Collect::class.java.classLoader)!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readFloat(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.createTypedArrayList(Topic.CREATOR)!!,
        source.readString()!!,
        source.readInt(),
        source.readInt() == 1,
        source.readString()!!,
        source.readInt() == 1,
        source.readInt() == 1,
        source.readInt() == 1
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(author, 0)
        dest.writeString(author_id)
        dest.writeInt(collect_num)
        // When collection is null at runtime, it is replaced in place by Collect("-1","") so the
        // reader's !! on that field does not fail.
        if(collection==null){
            collection = Collect("-1","")
        }
        dest.writeParcelable(collection,0)
        dest.writeInt(content_type)
        dest.writeInt(comment_num)
        dest.writeString(cover_url)
        dest.writeInt(create_time)
        dest.writeString(description)
        dest.writeFloat(duration)
        dest.writeInt(height)
        dest.writeString(id)
        dest.writeString(image_url)
        // Written as a typed list so the constructor can rebuild it with Topic.CREATOR.
        dest.writeTypedList(topics)
        dest.writeString(video_url)
        dest.writeInt(width)
        // Booleans travel as 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(if (collected)1 else 0)
        dest.writeString(first_frame_url)
        dest.writeInt(if (is_self)1 else 0)
        dest.writeInt(if (is_copy)1 else 0)
        dest.writeInt(if (is_top)1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable machinery looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OriginLists> = object : Parcelable.Creator<OriginLists> {
            override fun createFromParcel(source: Parcel): OriginLists = OriginLists(source)
            override fun newArray(size: Int): Array<OriginLists?> = arrayOfNulls(size)
        }
    }
}
