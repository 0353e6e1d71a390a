package com.zenmerex.share.mvvm.model

import android.os.Parcel
import android.os.Parcelable

/** One entry of a share sheet row: its icon and its label (the label also names the action). */
class Option(val iconResId: Int, val name: String?) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(iconResId)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Option> {
        override fun createFromParcel(parcel: Parcel) = Option(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Option>(size)
    }
}
