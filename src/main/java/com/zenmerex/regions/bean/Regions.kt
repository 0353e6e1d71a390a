/*
 * Makes a list of RegionsItem Parcelable. writeToParcel writes no data and the Parcel constructor
 * reads none, so a Regions created from a Parcel starts with no items.
 */
package com.zenmerex.regions.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class Regions() : ArrayList<RegionsItem>(), Parcelable {
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Regions> {
        override fun createFromParcel(parcel: Parcel): Regions {
            return Regions(parcel)
        }

        override fun newArray(size: Int): Array<Regions?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns the same count as the underlying ArrayList.
     */
    override val size: Int
        get() = super.size


}
