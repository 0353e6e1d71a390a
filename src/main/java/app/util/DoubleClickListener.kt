package app.util

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Tells a single tap from a double tap: a second tap within [interval] ms is a double tap, and a
 * single tap is reported only once that time has passed without a second one.
 */
class DoubleClickListener(private val callback: ClickCallback, private val interval: Long = 300) : View.OnClickListener {

    interface ClickCallback {
        fun onDoubleClick(v: View)
        fun onSingleClick(v: View)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var pendingSingle: Runnable? = null

    override fun onClick(v: View) {
        val pending = pendingSingle
        if (pending != null) {
            handler.removeCallbacks(pending)
            pendingSingle = null
            callback.onDoubleClick(v)
        } else {
            pendingSingle = Runnable {
                pendingSingle = null
                callback.onSingleClick(v)
            }.also { handler.postDelayed(it, interval) }
        }
    }
}
