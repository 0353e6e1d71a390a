/*
 * Holds a user's public profile and lets it travel between Android components as a Parcelable. The
 * secondary constructor reads the fields in the same order that writeToParcel writes them, and
 * CREATOR passes that constructor to the framework.
 */
package com.zenmerex.router.content

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Author(
    val age: Int,
    val avatar: String,
    val gender: Int,
    val nickname: String,
    val uid: String,
    val avatar_thumb: String,
    var relationship: Int
) : Parcelable {
    //0 未关注 1 已关注 2 还没回关 3互相关注
    val isFollowed: Boolean
        get() = relationship == 1 || relationship == 3

    /**
     * The !! assertions throw if a string slot holds null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt()
    )

    override fun describeContents() = 0

    /**
     * This write order must match the constructor's read order, or every later field shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(age)
        writeString(avatar)
        writeInt(gender)
        writeString(nickname)
        writeString(uid)
        writeString(avatar_thumb)
        writeInt(relationship)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Author> = object : Parcelable.Creator<Author> {
            override fun createFromParcel(source: Parcel): Author = Author(source)
            override fun newArray(size: Int): Array<Author?> = arrayOfNulls(size)
        }
    }
}
