/*
 * Groups a titled list of Region entries that can be passed through a Parcel. The regions are
 * written first with writeTypedList and read back through Region.CREATOR, then the title follows.
 * Both orders must stay matched.
 */
package com.zenmerex.regions.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RegionsItem(
    var regions: ArrayList<Region>,
    var title: String
) : Parcelable {
    /**
     * Using !! makes a null list or title from the parcel throw instead of building an item.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Region.CREATOR)!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(regions)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegionsItem> {
        override fun createFromParcel(parcel: Parcel): RegionsItem {
            return RegionsItem(parcel)
        }

        override fun newArray(size: Int): Array<RegionsItem?> {
            return arrayOfNulls(size)
        }
    }
}
