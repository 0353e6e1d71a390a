/*
 * Holds a region with its name, code, letter, type and a list of Sub entries, and can be passed
 * through a Parcel. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them: cn, code, letter, sub, type. If one order changes without the other, the values
 * shift.
 */
package com.zenmerex.regions.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Region(
    var cn: String,
    var code: String,
    var letter: String,
    var sub: ArrayList<Sub>,
    var type: String
) : Parcelable {
    /**
     * Each !! means that a null string or list read from the parcel throws NullPointerException,
     * because every field here is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(Sub.CREATOR)!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cn)
        parcel.writeString(code)
        parcel.writeString(letter)
        parcel.writeTypedList(sub)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * RegionsItem also uses this CREATOR to rebuild its typed list of regions.
     */
    companion object CREATOR : Parcelable.Creator<Region> {
        override fun createFromParcel(parcel: Parcel): Region {
            return Region(parcel)
        }

        override fun newArray(size: Int): Array<Region?> {
            return arrayOfNulls(size)
        }
    }

}
