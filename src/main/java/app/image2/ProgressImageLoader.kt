/*
 * Loads an image URL into an ImageView through the app's Glide entry and drives a progress circle
 * from byte counts reported to a per-URL listener in HandSomeGlideModule. The listener is
 * registered under the URL before the request starts, and again whenever the target reports a load
 * start. done() removes it and hides the circle once the request fails, succeeds or is cleared.
 * Any caller's listener runs after that cleanup, and its answer is what Glide gets back.
 */
package app.image2

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.luck.picture.lib.view.ProgressCircle
import com.zenmerex.adventive.HandSomeGlideModule

/**
 * Loads an image into [imageView] while [progress] shows the download in percent. The circle is
 * hidden when the load ends, either way. [position] is the adapter position the load was made for.
 */
class ProgressImageLoader(private val imageView: ImageView, private val progress: ProgressCircle, val position: Int) {

    fun loadImage(url: String, options: RequestOptions, listener: RequestListener<Drawable>?) {
        progress.progress = 0
        progress.visibility = View.VISIBLE
        val progressListener = object : HandSomeGlideModule.ProgressUpdateListener {
            override val scale: Float = 1f

            override fun onProgressChanged(bytesRead: Long, totalBytes: Long) {
                // The multiplication is done in Long before the cast, so bytesRead * 100 cannot
                // overflow; 512 of 2048 bytes gives 25. An unknown or zero total leaves the circle
                // as it is instead of dividing by zero.
                if (totalBytes > 0) progress.progress = (bytesRead * 100 / totalBytes).toInt()
            }
        }
        HandSomeGlideModule.registerListener(url, progressListener)
        ImageLoader.with(imageView).load(url).apply(options).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                done(url)
                // With no caller listener this returns false, so Glide still hands the failure on
                // to the target as usual.
                return listener?.onLoadFailed(e, model, target, isFirstResource) ?: false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                done(url)
                return listener?.onResourceReady(resource, model, target, dataSource, isFirstResource) ?: false
            }
        }).into(object : DrawableImageViewTarget(imageView) {
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                // A request cleared through done() can start again on this target, so the listener
                // is registered again here and the circle is shown again.
                HandSomeGlideModule.registerListener(url, progressListener)
                progress.visibility = View.VISIBLE
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                super.onLoadCleared(placeholder)
                done(url)
            }
        })
    }

    private fun done(url: String) {
        HandSomeGlideModule.unregisterListener(url)
        progress.visibility = View.GONE
    }
}
