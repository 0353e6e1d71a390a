/*
 * Makes a group announcement parcelable: writeToParcel writes the id and then the text, and the
 * Parcel constructor reads them back in that order, so the two must change together.
 */
package com.zenmerex.router.im

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * A group's announcement.
 */
@Keep
data class Announcement(
    val announcement_id: Long,
    val announcement: String?
) : Parcelable {
    /**
     * The text may come back null, just as it was written.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(announcement_id)
        parcel.writeString(announcement)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Announcement> {
        override fun createFromParcel(parcel: Parcel) = Announcement(parcel)

        override fun newArray(size: Int): Array<Announcement?> = arrayOfNulls(size)
    }
}
