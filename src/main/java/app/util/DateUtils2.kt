package app.util

import java.util.Locale

/**
 * Dates and durations as the app shows them.
 */
object DateUtils2 {
    /** A duration in milliseconds as mm:ss, or h:mm:ss from an hour on. */
    @JvmStatic
    fun formatElapsed(millis: Long): String {
        val seconds = maxOf(0, millis) / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
