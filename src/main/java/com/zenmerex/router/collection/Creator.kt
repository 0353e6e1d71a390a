/*
 * Holds one visible user's profile and relationship flags and passes it between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.zenmerex.router.collection

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 描述 可见用户集合
 */
@Keep
data class Creator(
    val avatar_thumb: String,//头像
    val age: Int,
    val avatar: String,
    val gender: Int,
    val nickname: String,
    val relationship: Int,
    val uid: String,
    var status: Int,
    var is_owner: Boolean,
    var is_self: Boolean,
    var show_delete: Boolean
) : Parcelable {
    /**
     * Strings are asserted non-null with !! because the non-null properties are never written as
     * null, and any nonzero byte reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar_thumb)
        parcel.writeInt(age)
        parcel.writeString(avatar)
        parcel.writeInt(gender)
        parcel.writeString(nickname)
        parcel.writeInt(relationship)
        parcel.writeString(uid)
        parcel.writeInt(status)
        parcel.writeByte(if (is_owner) 1 else 0)
        parcel.writeByte(if (is_self) 1 else 0)
        parcel.writeByte(if (show_delete) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this exact name, CREATOR; newArray returns an array of the requested
     * size with every slot null.
     */
    companion object CREATOR : Parcelable.Creator<Creator> {
        override fun createFromParcel(parcel: Parcel): Creator {
            return Creator(parcel)
        }

        override fun newArray(size: Int): Array<Creator?> {
            return arrayOfNulls(size)
        }
    }
}
