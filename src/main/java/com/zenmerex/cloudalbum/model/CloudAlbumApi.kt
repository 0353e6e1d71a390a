/*
 * Parcelable models describing a cloud album request: an AlbumConfig holds tabs, a maximum count,
 * an optional text and preselected LocalMedia; each Tab holds a title and Media entries; each
 * Media holds a type and a limit. Each writeToParcel writes its fields in the same order its
 * Parcel constructor reads them, so any added or reordered field must change on both sides
 * together. Nested lists go out with writeTypedList and come back through createTypedArrayList,
 * using the element type's CREATOR.
 */
package com.zenmerex.cloudalbum.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.zenmerex.router.album.LocalMedia

class CloudAlbumApi  {

    @Keep
    data class Media(val type: Int, val limit: Int) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeInt(limit)
        }

        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR gives Media the static CREATOR field that Parcelable lookup
         * requires.
         */
        companion object CREATOR : Parcelable.Creator<Media> {
            override fun createFromParcel(parcel: Parcel): Media {
                return Media(parcel)
            }

            override fun newArray(size: Int): Array<Media?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data class Tab(val title: String?, val mediaInfo: ArrayList<Media>) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createTypedArrayList(Media)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeTypedList(mediaInfo)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Tab> {
            override fun createFromParcel(parcel: Parcel): Tab {
                return Tab(parcel)
            }

            override fun newArray(size: Int): Array<Tab?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * A null selectedLists is written as a length of -1 by writeTypedList and read back as null by
     * createTypedArrayList.
     */
    @Keep
    data class AlbumConfig(
        val list: ArrayList<Tab>,
        var maxCount: Int = 1,
        var mRightTxt: String? = "下一步",
        var selectedLists: ArrayList<LocalMedia>? = null
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(Tab),
            parcel.readInt(),
            parcel.readString(),
            parcel.createTypedArrayList(LocalMedia.CREATOR)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(this.list)
            parcel.writeInt(this.maxCount)
            parcel.writeString(this.mRightTxt)
            parcel.writeTypedList(this.selectedLists)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<AlbumConfig> {
            override fun createFromParcel(parcel: Parcel): AlbumConfig {
                return AlbumConfig(parcel)
            }

            override fun newArray(size: Int): Array<AlbumConfig?> {
                return arrayOfNulls(size)
            }
        }

    }
}
