/*
 * Holds a user profile, its badge and display settings, and the login answer that wraps them. Each
 * type is a Parcelable that a Parcel can carry between screens. Each constructor taking a Parcel
 * reads values in exactly the order its writeToParcel writes them, and each CREATOR companion
 * rebuilds an object through that constructor. Changing, adding or reordering a field means
 * editing both sides in step; otherwise later values are read from the wrong bytes.
 */
package com.zenmerex.router.account

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * A user's profile. gender: 1 male, 2 female; relationship: 0 none, 1 following, 2 followed by,
 * 3 mutual.
 */
@Keep
data class UserLiteModel(
    var uid: String = "",
    var name: String = "",
    var avatar: String = "",
    var avatar_thumb: String = "",
    var gender: Int = 0,
    var age: Int = 0,
    var birthday: String? = null,
    var sign: String? = null,
    var country: String? = null,
    var province: String? = null,
    var city: String? = null,
    var ios_country_code: String? = null,
    var background: String? = null,
    var relationship: Int = 0,
    var muted: Boolean = false,
    var fans_num: Int = 0,
    var follows_num: Int = 0,
    var collected_num: Int = 0,
    var collect_num: Int = 0,
    var is_bind_phone: Boolean = false,
    var badge: Badge? = null,
    var show: Show? = null
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable(Badge::class.java.classLoader),
        parcel.readParcelable(Show::class.java.classLoader)
    )

    /**
     * Four strings, two ints, seven nullable strings, relationship, then the rest. The first four
     * are read back with !!, so they must not be null when written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeString(avatar_thumb)
        parcel.writeInt(gender)
        parcel.writeInt(age)
        parcel.writeString(birthday)
        parcel.writeString(sign)
        parcel.writeString(country)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(ios_country_code)
        parcel.writeString(background)
        parcel.writeInt(relationship)
        // Booleans travel as one byte, 1 or 0. Reading treats any non-zero byte as true.
        parcel.writeByte(if (muted) 1 else 0)
        parcel.writeInt(fans_num)
        parcel.writeInt(follows_num)
        parcel.writeInt(collected_num)
        parcel.writeInt(collect_num)
        parcel.writeByte(if (is_bind_phone) 1 else 0)
        // writeParcelable records the class name before the fields, or a null marker, so a null
        // badge or show reads back as null.
        parcel.writeParcelable(badge, flags)
        parcel.writeParcelable(show, flags)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild it.
     */
    companion object CREATOR : Parcelable.Creator<UserLiteModel> {
        override fun createFromParcel(parcel: Parcel) = UserLiteModel(parcel)

        /**
         * Slots start as null, which is why the element type is nullable.
         */
        override fun newArray(size: Int): Array<UserLiteModel?> = arrayOfNulls(size)
    }

    /**
     * A badge shown on the profile.
     */
    @Keep
    data class Badge(var icon: String? = null, var name: String? = null) : Parcelable {
        /**
         * Reads icon, then name, the same order writeToParcel uses; either may be null.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

        /**
         * Strings may be null here; a null writes as null and reads back as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(icon)
            parcel.writeString(name)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Badge> {
            override fun createFromParcel(parcel: Parcel) = Badge(parcel)

            override fun newArray(size: Int): Array<Badge?> = arrayOfNulls(size)
        }
    }

    /**
     * What the profile shows to others. The show_type_ settings: 1 hidden, 2 shown; v_icon is the
     * verified mark.
     */
    @Keep
    data class Show(
        var show_type_gender: Int = 0,
        var show_type_birthday: Int = 0,
        var show_type_address: Int = 0,
        var birthday: String? = null,
        var address: String? = null,
        var v_icon: String? = null
    ) : Parcelable {
        /**
         * Three ints, then three nullable strings, matching the writes below.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * The three show_type_ ints come first; the constructor reads them back in this same
         * order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(show_type_gender)
            parcel.writeInt(show_type_birthday)
            parcel.writeInt(show_type_address)
            parcel.writeString(birthday)
            parcel.writeString(address)
            parcel.writeString(v_icon)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Show> {
            override fun createFromParcel(parcel: Parcel) = Show(parcel)

            override fun newArray(size: Int): Array<Show?> = arrayOfNulls(size)
        }
    }

    /**
     * The answer of login and of the user info calls: the profile, the session token, and the
     * counts and settings kept beside the profile.
     */
    @Keep
    data class Result(
        var profile: UserLiteModel,
        var session: String,
        var fans_num: Int = 0,
        var collected_num: Int = 0,
        var collect_num: Int = 0,
        var follows_num: Int = 0,
        var is_bind_phone: Boolean = false,
        var badge: Badge? = null,
        var show: Show? = null
    ) : Parcelable {
        /**
         * profile and session are read with !!, so a parcel written with either missing throws
         * while being read.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(UserLiteModel::class.java.classLoader)!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable(Badge::class.java.classLoader),
            parcel.readParcelable(Show::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The whole nested profile is written through its own writeToParcel, with its class
            // name, so it reads back as a complete UserLiteModel.
            parcel.writeParcelable(profile, flags)
            parcel.writeString(session)
            parcel.writeInt(fans_num)
            parcel.writeInt(collected_num)
            parcel.writeInt(collect_num)
            parcel.writeInt(follows_num)
            // Same one-byte boolean encoding as the profile, decoded as non-zero for true.
            parcel.writeByte(if (is_bind_phone) 1 else 0)
            parcel.writeParcelable(badge, flags)
            // Badge and show are written after the counts, mirroring the read order in the
            // constructor.
            parcel.writeParcelable(show, flags)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Result> {
            override fun createFromParcel(parcel: Parcel) = Result(parcel)

            override fun newArray(size: Int): Array<Result?> = arrayOfNulls(size)
        }
    }
}
