package app.image2

import android.widget.Toast
import app.log.DebugLog

object AppUiUtils {
    /** Shows [toast]; a toast the system refuses (no looper on this thread, no window) is dropped. */
    @JvmStatic
    fun showSafely(toast: Toast) {
        try {
            toast.show()
        } catch (e: RuntimeException) {
            DebugLog.log(e)
        }
    }
}

fun Toast.showSafely() = AppUiUtils.showSafely(this)
