package app.util

import android.os.SystemClock

/** Tells a tap that follows the last accepted one too closely (a double tap), so it can be dropped. */
object ClickThrottle {
    private const val INTERVAL_MS = 500L
    private var lastAccepted = -INTERVAL_MS

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastAccepted < INTERVAL_MS) return true
        lastAccepted = now
        return false
    }
}
