/*
 * Holds one region entry with nullable cn, code, en and type strings and makes it Parcelable, so
 * lists of entries can ride in a Bundle between screens.
 */
package com.zenmerex.regions.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SubX(
    val cn: String?,
    val code: String?,
    val en: String?,
    val type: String?
) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them (cn, code, en, type); changing one
     * side without the other mixes up the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cn)
        parcel.writeString(code)
        parcel.writeString(en)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubX> {
        override fun createFromParcel(parcel: Parcel): SubX {
            return SubX(parcel)
        }

        override fun newArray(size: Int): Array<SubX?> {
            return arrayOfNulls(size)
        }
    }
}
