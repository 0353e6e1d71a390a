/*
 * Carries a name and an integer code between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same order, string then int. The @JvmField CREATOR is what
 * the framework uses to rebuild instances.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Parcel
import android.os.Parcelable

data class CreateWay(val name: String?, val wayCode: Int) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(wayCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreateWay> {
            override fun createFromParcel(parcel: Parcel): CreateWay = CreateWay(parcel)

            override fun newArray(size: Int): Array<CreateWay?> = arrayOfNulls(size)
        }
    }
}
