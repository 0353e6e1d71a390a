package app.util

import android.content.Context
import java.io.File
import java.util.Locale

/** The app's stored data: the cache shown and cleared in the settings, and the debug panel's reset. */
object CacheUtils {
    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** The size of the cache, as "0B", "12.5KB", "3.2MB" or "1.1GB". */
    fun getCacheSize(context: Context): String {
        var size = cacheDirs(context).sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }.toDouble()
        val units = listOf("B", "KB", "MB", "GB")
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return if (unit == 0) "${size.toLong()}B" else String.format(Locale.US, "%.1f%s", size, units[unit])
    }

    fun clearCache(context: Context) = cacheDirs(context).forEach(::clearDir)

    fun clearFiles(context: Context) = clearDir(context.filesDir)

    fun clearDatabases(context: Context) = context.databaseList().forEach { context.deleteDatabase(it) }

    fun clearSharedPrefs(context: Context) = clearDir(File(context.applicationInfo.dataDir, "shared_prefs"))

    private fun clearDir(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
