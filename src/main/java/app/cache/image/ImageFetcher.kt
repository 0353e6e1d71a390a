package app.cache.image

import android.graphics.Bitmap
import app.util.AppContextHolder
import com.bumptech.glide.Glide

/** Loads a picture (a URL or a file path) as a bitmap; blocks, so call it off the main thread. */
object ImageFetcher {
    @JvmStatic
    fun loadBitmap(url: String?): Bitmap? = if (url.isNullOrEmpty()) null else runCatching {
        Glide.with(AppContextHolder.get()).asBitmap().load(url).submit().get()
    }.getOrNull()
}
