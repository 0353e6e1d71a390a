/*
 * Makes a group chat parcelable so it can be passed between screens. writeToParcel and the Parcel
 * constructor walk the same field order, and both nest the creator Author and the optional
 * Announcement as parcelables, so adding, removing or reordering a field means changing both.
 * Because join_qas is declared in the class body, it is also left out of Group's equals, hashCode,
 * toString and copy.
 */
package com.zenmerex.router.im

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.zenmerex.router.content.Author

/**
 * A group chat. role: 0 not a member, 1 member, 2 owner, 3 admin; join_type: 0 anyone joins, 1
 * after verification, 2 after answering the join questions.
 */
@Keep
data class Group(
    val group_id: String,
    var title: String,
    var avatar_url: String,
    var avatar_large: String,
    var cover_url: String?,
    var background_url: String?,
    var description: String?,
    val group_type: Int,
    var member_num: Int,
    var muted: Boolean,
    var status: Int,
    var role: Int,
    var join_type: Int,
    var join_setting: String?,
    var bind_setting: String?,
    val create_time: Long,
    val creator: Author,
    var announcement: Announcement?
) : Parcelable {
    /**
     * The questions one answers to join (join_type 2); JSON only, not carried in the parcel.
     */
    var join_qas: List<JoinQa>? = null

    @Keep
    data class JoinQa(val q: String)

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readParcelable(Author::class.java.classLoader)!!,
        parcel.readParcelable(Announcement::class.java.classLoader)
    )

    /**
     * The order here is the format that the Parcel constructor reads back, field by field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(group_id)
        parcel.writeString(title)
        parcel.writeString(avatar_url)
        parcel.writeString(avatar_large)
        parcel.writeString(cover_url)
        parcel.writeString(background_url)
        parcel.writeString(description)
        parcel.writeInt(group_type)
        parcel.writeInt(member_num)
        /**
         * muted is written as one byte, 1 or 0, and is read back as true when it is nonzero.
         */
        parcel.writeByte(if (muted) 1 else 0)
        parcel.writeInt(status)
        parcel.writeInt(role)
        parcel.writeInt(join_type)
        parcel.writeString(join_setting)
        parcel.writeString(bind_setting)
        parcel.writeLong(create_time)
        /**
         * creator is written as a nested Parcelable, so it is read back with Author's class
         * loader.
         */
        parcel.writeParcelable(creator, flags)
        /**
         * announcement may be null: writeParcelable then writes a null marker, and readParcelable
         * returns null for it.
         */
        parcel.writeParcelable(announcement, flags)
    }

    override fun describeContents() = 0

    /**
     * Android looks up this CREATOR to rebuild a Group from a parcel and to make typed arrays of
     * groups.
     */
    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel) = Group(parcel)

        override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
    }
}
