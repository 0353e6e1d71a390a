/*
 * Holds which share channel was used and whether sharing succeeded, and writes itself into a
 * Parcel so it can be passed between Android components.
 */
package com.zenmerex.router.share

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ShareResultInfo(
    var channel: String,
    var success: Boolean
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; a null channel throws, and any
     * nonzero byte means success.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channel)
        parcel.writeByte(if (success) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareResultInfo> {
        override fun createFromParcel(parcel: Parcel): ShareResultInfo {
            return ShareResultInfo(parcel)
        }

        override fun newArray(size: Int): Array<ShareResultInfo?> {
            return arrayOfNulls(size)
        }
    }
}
