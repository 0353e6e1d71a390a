/*
 * Forwards each call to one shared helper. All the log names write through DebugLog.log, and all
 * the scope names return the view model's viewModelScope. The start names build a fresh intent
 * through launchActivity, and the toast names show a short toast through the toast extension.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModel
import app.log.DebugLog
import app.navigation.viewModelScope
import app.toast.toast

/**
 * The app's helpers under the one name that many screens call them by: logging, a view model's
 * coroutine scope, starting screens and toasts.
 */
object AppUtils {
    @JvmStatic fun log(msg: Any?) = DebugLog.log(msg)
    @JvmStatic fun i(msg: Any?) = DebugLog.log(msg)
    @JvmStatic fun info(msg: Any?) = DebugLog.log(msg)
    @JvmStatic fun logInfo(msg: Any?) = DebugLog.log(msg)
    /** An error-level line, for what the H5 and native sides exchange. */
    @JvmStatic fun loge_changeSystem(msg: Any?) = Log.e("AppUtils", msg.toString())

    @JvmStatic fun getScope(viewModel: ViewModel) = viewModel.viewModelScope
    @JvmStatic fun scopeOf(viewModel: ViewModel) = viewModel.viewModelScope
    @JvmStatic fun scope(viewModel: ViewModel) = viewModel.viewModelScope
    @JvmStatic fun getCoroutineScope(viewModel: ViewModel) = viewModel.viewModelScope
    @JvmStatic fun viewModelScope(viewModel: ViewModel) = viewModel.viewModelScope
    @JvmStatic fun getViewModelScope(viewModel: ViewModel) = viewModel.viewModelScope

    /**
     * No callback is passed, so nothing waits for the started activity to be created.
     */
    @JvmStatic fun startActivity(owner: Any, clazz: Class<out Activity>, extras: Bundle?) = owner.launchActivity(clazz, extras)
    /**
     * Only the given intent's extras carry over. Its action, data and flags are not copied into
     * the new intent for clazz.
     */
    @JvmStatic fun startActivity(owner: Any, clazz: Class<out Activity>, intent: Intent) = owner.launchActivity(clazz, intent)
    @JvmStatic fun launchActivity(owner: Any, clazz: Class<out Activity>, intent: Intent) = owner.launchActivity(clazz, intent)

    /**
     * The owner only fills the extension's receiver. The toast is shown on whatever context
     * AppContextHolder.getContext returns.
     */
    @JvmStatic fun showToast(owner: Any, msg: CharSequence) = owner.toast(msg)
    @JvmStatic fun toast(owner: Any, msg: CharSequence) = owner.toast(msg)

    @JvmStatic fun getVersionName(context: Context) = AppInfo.getVersionName(context)
}
