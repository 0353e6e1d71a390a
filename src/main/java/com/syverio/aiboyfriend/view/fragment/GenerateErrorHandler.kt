/*
 * Receives uncaught exceptions from the generate coroutine, logs them and hides the loading view
 * that GenerateClickListener showed. It reaches the fragment through the listener it was built
 * with.
 */
package com.syverio.aiboyfriend.view.fragment

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import com.syverio.aiboyfriend.hideLoading
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class GenerateErrorHandler(private val clickListener: GenerateClickListener) : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("appearTotal...error", exception.toString())
        clickListener.fragment!!.hideLoading()
    }
}
