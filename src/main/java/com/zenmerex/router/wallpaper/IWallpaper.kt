/*
 * Declares the wallpaper module's contract: shared LiveData that holds the category being browsed,
 * a call that opens a category's list, and the data types of wallpapers. Content is parcelable so
 * a wallpaper can be passed between screens. Category and CategoryResult are plain @Keep holders
 * whose items and lists hold Content.
 */
package com.zenmerex.router.wallpaper

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

/**
 * The wallpapers: the category being browsed, shared by the wallpaper screens.
 */
interface IWallpaper : IProtocol {
    /**
     * Shared holder of the current category id; each screen observing it sees every new value set
     * on it.
     */
    fun fetchCurCategoryId(): MutableLiveData<String>

    /**
     * Holds the whole current Category, with the wallpapers of it loaded so far in items.
     */
    fun fetchCurCategoryInfo(): MutableLiveData<Category>

    fun startWallpaperList(categoryId: String)

    /**
     * One wallpaper; content_id names it as a content of the app.
     */
    @Keep
    data class Content(
        val wallpaper_id: String,
        val content_id: String,
        val image_url: String,
        val cover_url: String,
        val width: Int,
        val height: Int,
        var collected: Boolean,
        val author_name: String?,
        val author_avatar: String?,
        val source: String?
    ) : Parcelable {
        // Reads the fields in the order writeToParcel writes them; the first four strings have
        // non-null types, so each readString is asserted with !!.
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(wallpaper_id)
            parcel.writeString(content_id)
            parcel.writeString(image_url)
            parcel.writeString(cover_url)
            parcel.writeInt(width)
            parcel.writeInt(height)
            // collected is written as one byte, 1 or 0, and is read back as true when it is
            // nonzero.
            parcel.writeByte(if (collected) 1 else 0)
            parcel.writeString(author_name)
            parcel.writeString(author_avatar)
            parcel.writeString(source)
        }

        override fun describeContents() = 0

        // Android finds this CREATOR to rebuild a Content from a parcel and to make typed arrays
        // of them.
        companion object CREATOR : Parcelable.Creator<Content> {
            override fun createFromParcel(parcel: Parcel) = Content(parcel)

            override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
        }
    }

    /**
     * A category and the wallpapers of it loaded so far.
     */
    @Keep
    data class Category(
        val category_id: String?,
        val category_title: String?,
        var items: List<Content>?
    )

    /**
     * A page of a category's wallpapers.
     */
    @Keep
    data class CategoryResult(
        val category: Category?,
        val lists: List<Content>
    )
}
