package app.util

import java.io.File

object StoragePaths {
    /** A folder in the app's cache for files made on the way (covers, compressed media), created when missing. */
    @JvmStatic
    fun getTempDirPath(): String = File(AppContextHolder.getContext().cacheDir, "temp").apply { mkdirs() }.absolutePath
}
