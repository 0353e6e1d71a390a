package app.base.util.task

import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat

/**
 * Runs work on the main thread after a delay, under a tag that TaskCanceller.cancel(tag) drops.
 */
object DelayedTasks {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(tag: Any, task: Runnable, delayMillis: Long) {
        HandlerCompat.postDelayed(main, task, tag, delayMillis)
    }
}
