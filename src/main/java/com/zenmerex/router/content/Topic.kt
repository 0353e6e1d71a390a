package com.zenmerex.router.content

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Topic(var title: String, val topic_id: String) : Parcelable {
    /**
     * Reads the two strings in the same order writeToParcel writes them; a null string in the
     * parcel throws here.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(topic_id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Topic> = object : Parcelable.Creator<Topic> {
            override fun createFromParcel(source: Parcel): Topic = Topic(source)
            override fun newArray(size: Int): Array<Topic?> = arrayOfNulls(size)
        }
    }
}
