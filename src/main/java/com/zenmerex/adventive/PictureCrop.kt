/*
 * Starts an image crop on whichever activity is visible by adding, or reusing by TAG, a headless
 * IntermediaryUCropFragment and handing it the source Uri and optional aspect ratios as fragment
 * arguments. The suspend functions wrap their continuation in a callback. doCrop wraps that
 * callback in a ResultBlock set on the fragment, so the fragment's result flows back through
 * ResultBlock to the callback and resumes the waiting coroutine. The fragment is removed when its
 * hosting activity is destroyed.
 */
package com.zenmerex.adventive

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.IntermediaryUCropFragment
import com.orhanobut.logger.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object PictureCrop {

    /**
     * Tag used to find the shared fragment; if it is changed after a fragment was added, later
     * lookups miss that fragment and add another.
     */
    var TAG = "handsome.PictureCrop"

    /**
     * Resumes when the crop fragment reports a result through the callback, or throws
     * when no visible activity is available.
     */
    suspend fun cropAwait(resource: Uri, xRatio: Float?, yRatio: Float?): Uri {
        // The coroutine stays suspended until CropCallback receives a Uri; resuming the same
        // continuation twice would throw IllegalStateException.
        return suspendCoroutine { continuation ->
            if (loadServer(IActivityOwner::class.java).curVisibleActivity()?.get() == null) {
                continuation.resumeWithException(IllegalStateException("No visible activity for crop"))
            } else {
                doCrop(resource, xRatio, yRatio, CropCallback(continuation))
            }
        }
    }

    /**
     * No ratios are passed, so doCrop's defaults of 1f and 1f apply and a square crop is
     * requested.
     */
    suspend fun cropDefaultAwait(resource: Uri): Uri {
        return suspendCoroutine { continuation ->
            doCrop(resource, l = DefaultCropCallback(continuation))
        }
    }

    /**
     * A null ratio only leaves its key out of the bundle, e.g. xRatio = null, yRatio = 2f puts
     * just "aspect_ratio_y".
     */
    fun doCrop(resource: Uri, xRatio: Float? = 1f, yRatio: Float? = 1f, l: ((Uri) -> Unit)? = null) {
        loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()?.let { fragmentActivity ->
            val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag(TAG)
                ?: IntermediaryUCropFragment().also {
                fragmentActivity.supportFragmentManager.beginTransaction().add(it, TAG).commitAllowingStateLoss()
            }
            Logger.d("Crop---${resource}")
            // Arguments are replaced on every call, so the last call's resource and ratios are
            // what the fragment sees.
            fragment.arguments = Bundle().apply {
                putParcelable("resource", resource)
                if (xRatio != null) {
                    putFloat("aspect_ratio_x", xRatio)
                }
                if (yRatio != null) {
                    putFloat("aspect_ratio_y", yRatio)
                }
            }
            fragmentActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    fragmentActivity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
            })
            (fragment as IntermediaryUCropFragment).resultBlock = ResultBlock(resource, xRatio, yRatio, fragmentActivity, l)
        }
    }

    class CropCallback(private val continuation: Continuation<Uri>): (Uri) -> Unit {
        override fun invoke(it: Uri) {
            continuation.resume(it)
        }
    }

    class DefaultCropCallback(private val continuation: Continuation<Uri>): (Uri) -> Unit {
        override fun invoke(it: Uri) {
            continuation.resume(it)
        }
    }

    /**
     * invoke only forwards the Uri to l; when l is null the cropped result is dropped.
     */
    class ResultBlock(private val resource: Uri, private val xRatio: Float?, private val yRatio: Float?, private val lifecycleOwner: LifecycleOwner, private val l: ((Uri) -> Unit)?): (Uri) -> Unit {
        override fun invoke(uri: Uri) {
            l?.invoke(uri)
        }
    }
}
