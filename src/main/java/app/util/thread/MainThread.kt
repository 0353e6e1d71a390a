package app.util.thread

import android.os.Handler
import android.os.Looper

object MainThread {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [action] on the main thread, after what is already queued there. */
    @JvmStatic
    fun post(action: () -> Unit) = handler.post(action)
}
