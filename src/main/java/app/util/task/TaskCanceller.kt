package app.util.task

import android.os.Handler
import android.os.Looper

/**
 * Cancels the work posted to the main thread under a tag (as the token of its messages).
 */
object TaskCanceller {
    private val main = Handler(Looper.getMainLooper())

    fun cancel(tag: Any) {
        main.removeCallbacksAndMessages(tag)
    }
}
