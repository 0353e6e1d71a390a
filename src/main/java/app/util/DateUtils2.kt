package app.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's date and time texts. A time is seconds since 1970, or milliseconds when it is that large. */
object DateUtils2 {
    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    private fun millis(time: Number): Long = time.toLong().let { if (it < 100_000_000_000L) it * 1000 else it }

    /** A length of time in milliseconds as mm:ss, or h:mm:ss from an hour on. */
    @JvmStatic
    fun formatElapsed(ms: Long): String {
        val s = ms / 1000
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    @JvmStatic
    fun formatDuration(ms: Long) = formatElapsed(ms)

    /** The day of a time, as yyyy-MM-dd. */
    @JvmStatic
    fun formatTime(time: Number): String = formatDate(Date(millis(time)))

    @JvmStatic
    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)

    /** How long ago a time was: 刚刚, N分钟前, N小时前, N天前, then the day. */
    @JvmStatic
    fun formatRelativeTime(time: Number): String {
        val ago = System.currentTimeMillis() - millis(time)
        return when {
            ago < MINUTE -> "刚刚"
            ago < HOUR -> "${ago / MINUTE}分钟前"
            ago < DAY -> "${ago / HOUR}小时前"
            ago < 7 * DAY -> "${ago / DAY}天前"
            else -> formatTime(time)
        }
    }

    /** The day a file was last changed, as yyyy-MM-dd. */
    @JvmStatic
    fun getFileModifiedTime(path: String?): String = formatDate(Date(path?.let { File(it).lastModified() } ?: 0L))
}
