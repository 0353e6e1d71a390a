/*
 * Logs each exception that escapes a coroutine to logcat with its stack trace, then sends its
 * message to reportLog under the application record key.
 */
package app.databinding

import android.util.Log
import com.zenmerex.adventive.AdjectiveInitiator
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class GlobalCoroutineExceptionHandler : CoroutineExceptionHandler {

  /**
   * Uses the standard handler key so context lookups find this object.
   */
  override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    Log.e("Coroutine...exception", exception.toString())
    exception.printStackTrace()
    // A null message returns before reportLog, so the exception is only logged.
    AdjectiveInitiator.reportLog("key_application_record",
      "GlobalCoroutineExceptionHandler...handleException",
      (exception.message ?: return))
  }
}
