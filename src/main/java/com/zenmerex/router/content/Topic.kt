package com.zenmerex.router.content

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Topic(var title: String, val topic_id: String, var actionGoto: String? = null) : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them; a null title or topic_id in
     * the parcel throws here.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(topic_id)
        writeString(actionGoto)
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
