/*
 * Handles uncaught coroutine failures by logging their message to Logcat and dropping them;
 * exceptions without a message are not logged.
 */
package app.network

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LogExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.message?.let { Log.e("exceptionHandler...toast...error" , it) }
    }
}
