/*
 * Runs when the photo pick coroutine fails. It logs the error, calls ZaoFaceClient.reDownload,
 * shows a long toast asking the user to try again in about a minute, and hides the loading view.
 */
package com.syverio.aiboyfriend.view.fragment

import android.util.Log
import android.widget.Toast
import com.zenmerex.adventive.zaoface.ZaoFaceClient
import kotlinx.coroutines.CoroutineExceptionHandler
import com.syverio.aiboyfriend.hideLoading
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class PhotoPickErrorHandler(private val clickListener: PhotoPickClickListener) : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("appearTotal...error", exception.toString())
        ZaoFaceClient.reDownload()
        // The toast uses the fragment's activity as its context, so the fragment must still be
        // attached when a failure arrives.
        Toast.makeText(
            clickListener.fragment!!.activity!!,
            "模型加载出了点小问题，大概需1分钟左右时间修复，请1分钟后再试，多谢~",
            Toast.LENGTH_LONG
        ).show()
        clickListener.fragment!!.hideLoading()
    }
}
