package com.galravan.photonim.imbase.chat.demand.view.a

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.common.utils.BitmapUtils
import com.common.utils.StorageUtils
import com.common.utils.UriUtils
import com.log.i
import com.zenmerex.adventive.HandSomeGlideModule
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.im.MultiMediaSendInfo
import java.lang.ref.WeakReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChatContentInfoActivity {

    class SimpleViewPage2Adapter {

        /**
         * Refreshes processCircle with the playback percentage once per second.
         */
        private suspend fun handleMediaProcess(model: MultiMediaSendInfo, holder: MediaViewHolder) {
                    // Refresh the playback progress once per second
                    for (index in 0 until Int.MAX_VALUE) {
                        // Duration is multiplied by 1000 to match the millisecond currentPosition:
                        // 30 s at 15000 ms gives 15000 * 100 / 30000.0 = 50.
                        val duration = model.duration * 1000.0
                        val currentPosition = holder.videoView.currentPosition
                        // A zero duration makes the quotient Infinity or NaN, which toInt turns
                        // into Int.MAX_VALUE or 0.
                        val result = currentPosition * 100 / duration
                        holder.processCircle.progress = result.toInt()

                        i("-------handleMediaProcess--------${holder.videoView.currentPosition}")
                        // delay is the suspension point where cancelling the coroutine ends this
                        // otherwise unbounded loop.
                        delay(1000)
                    }
        }

        private fun prepareVideo(url: String, holder: MediaViewHolder) {
            holder.setVideoPath2(url)
            holder.videoView.visibility = View.VISIBLE
            holder.videoView.setVideoPath(url)
            // Leaves the clip at position 0 and paused after the new path is set.
            holder.videoView?.seekTo(0)
            holder.videoView.pause()
            holder.processView.visibility = View.GONE
        }
    }

    class CoverTarget(val activity: ChatContentInfoActivity,
                      val mediaPath: String) : CustomTarget<Drawable>() {

        override fun onLoadCleared(placeholder: Drawable?) {


        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

            activity.coroutineScope?.launch(Dispatchers.IO) {
                val path = "${StorageUtils.sdkDir()}/${System.currentTimeMillis()}_videocover.png"

                // The cast requires Glide to deliver a BitmapDrawable; any other Drawable throws
                // inside this IO coroutine.
                val bitmap = (resource as BitmapDrawable).bitmap
                BitmapUtils.saveBitmap(bitmap, path)
                activity.localMedia = LocalMedia()
                activity.localMedia?.width = bitmap.width
                activity.localMedia?.height = bitmap.height
                activity.localMedia?.mimeType = "image/jpeg"
                activity.localMedia?.path = UriUtils.toUri(path).toString()
                activity.localMedia?.realPath = UriUtils.toRealPath(path)
                // Set after localMedia is filled in, marking which media path the saved cover
                // belongs to.
                activity.lastMediaPath = mediaPath
            }
        }
    }


    class LocalCoverTarget(val activity: ChatContentInfoActivity,
                      val mediaPath: String) : CustomTarget<Drawable>() {

        override fun onLoadCleared(placeholder: Drawable?) {


        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            activity.coroutineScope.launch(Dispatchers.IO) {
                val path = "${StorageUtils.sdkDir()}/${System.currentTimeMillis()}_videocover.png"
                val bitmap = (resource as BitmapDrawable).bitmap
                BitmapUtils.saveBitmap(bitmap, path)
                activity.localMedia = LocalMedia()
                activity.localMedia?.width = bitmap.width
                activity.localMedia?.height = bitmap.height
                activity.localMedia?.mimeType = "image/jpeg"
                activity.localMedia?.path = UriUtils.toUri(path).toString()
                activity.localMedia?.realPath = UriUtils.toRealPath(path)
                activity.lastMediaPath = mediaPath
            }
        }
    }

    class CoverLoadListener(private val path: String,
                            private val holderRef: WeakReference<SimpleViewPage2Adapter.MediaViewHolder>): RequestListener<GifDrawable> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
            // The path entry is removed on failure as well as on success.
            HandSomeGlideModule.remove(path)
            // Returning false, here and below, lets Glide still pass the failure or resource on to
            // the target.
            return false
        }

        override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            HandSomeGlideModule.remove(path)
            // The holder is only weakly held; if it has been collected, nothing is hidden.
            holderRef.get()?.processView?.visibility = View.GONE
            return false
        }


    }

    /**
     * Only logs the exception message; nothing is rethrown.
     */
    class ExceptionLogHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            i("---handleMultiMediaCollect--exceptionHandler--${exception.message}")
        }
    }

}
