/*
 * Holds a sub-region entry in which every field is nullable, unlike Region, so null strings and a
 * null list pass through a Parcel without error. Fields are written and read in the order cn,
 * code, en, sub, type, and the nested list is rebuilt through SubX.CREATOR.
 */
package com.zenmerex.regions.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Sub(
    val cn: String?,
    val code: String?,
    val en: String?,
    val sub: ArrayList<SubX>?,
    val type: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(SubX.CREATOR),
        parcel.readString()
    ) {
    }

    /**
     * The Parcel parameter is nullable; when it is null, every write is skipped and nothing is
     * written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(cn)
        parcel?.writeString(code)
        parcel?.writeString(en)
        parcel?.writeTypedList(sub)
        parcel?.writeString(type)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sub> {
        override fun createFromParcel(parcel: Parcel): Sub {
            return Sub(parcel)
        }

        override fun newArray(size: Int): Array<Sub?> {
            return arrayOfNulls(size)
        }
    }

}
