package app.util

import android.graphics.Bitmap
import android.os.Environment
import android.util.Base64
import java.io.File

/** Pictures handed over as Base64 text (from a web page) or as bitmaps, written to files. */
object ImageUtils {
    /** Bytes of Base64 text, with or without a "data:image/...;base64," head. */
    private fun decode(base64: String): ByteArray = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)

    /** Writes the picture to the cache and returns its path; null when there is none. */
    @JvmStatic
    fun base64ToLocalPath(base64: String?): String? {
        if (base64.isNullOrEmpty()) return null
        val file = File(AppContextHolder.get().cacheDir, "${System.currentTimeMillis()}_share.png")
        file.writeBytes(decode(base64))
        return file.path
    }

    /** Saves the picture in the camera album; false when it could not be written. */
    @JvmStatic
    fun saveImageToAlbum(base64: String): Boolean = runCatching {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").apply { mkdirs() }
        File(dir, "${System.currentTimeMillis()}.png").writeBytes(decode(base64))
    }.isSuccess

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String?) {
        if (bitmap == null || path == null) return
        File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
