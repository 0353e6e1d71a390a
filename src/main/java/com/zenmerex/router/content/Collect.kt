/*
 * Holds a collection's id and title and passes them between Android components as a Parcelable.
 */
package com.zenmerex.router.content

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Collect(var id: String?, var title: String?) : Parcelable {
    //原始的id和title
    var originId: String? = null
    var originTitle: String? = null

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    /**
     * Only id and title are written, so originId and originTitle come back null after
     * unparcelling, and data-class equality also ignores them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Collect> = object : Parcelable.Creator<Collect> {
            override fun createFromParcel(source: Parcel): Collect = Collect(source)
            override fun newArray(size: Int): Array<Collect?> = arrayOfNulls(size)
        }
    }
}
