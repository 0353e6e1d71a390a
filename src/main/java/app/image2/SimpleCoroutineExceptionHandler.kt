/*
 * Handles uncaught coroutine exceptions in three ways: it sends the message to a remote log,
 * writes the exception to logcat, and shows it as a toast while the app is in the foreground.
 * handleException launches a main-dispatcher coroutine for showToast, so the toast appears after
 * the handler returns. A null message is shown as a fixed default text but is not sent to the
 * remote log.
 */
package app.image2

import com.zenmerex.router.aliyun.IRemoteLog
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SimpleCoroutineExceptionHandler : CoroutineExceptionHandler {

    /**
     * Registering under the CoroutineExceptionHandler key is what lets a coroutine context find
     * and use this handler.
     */
    override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler

    // 仅在应用处于前台时，在当前可见的 Activity 上提示
    fun showToast(obj: Any, content: String) {
        if (ProcessLifecycleOwner.get().lifecycle.currentState != Lifecycle.State.RESUMED) return
        obj.loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()?.let {
            Toast.makeText(it, content, Toast.LENGTH_SHORT).showSafely()
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.message?.let {
            loadServer(IRemoteLog::class.java).reportLog(
                "key_application_record", "SimpleCoroutineExceptionHandler...handleException", it
            )
        }
        GlobalScope.launch(Dispatchers.Main) {
            showToast(this, (exception.message ?: "app内部错误"))
        }
        Log.e("SimpleCoroutine...exception", exception.toString())
    }

}
