/*
 * Glide listener that answers a failed image load by loading the same model into the same
 * ImageView again on the main thread. The retry uses the provider's options when it returns any,
 * else defaults, plus a time-based signature.
 */
package app.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.util.thread.MainThread
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey

class ImageLoadListener(
    val imageView: ImageView,
    val optionsProvider: (() -> RequestOptions?)?
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Retry the load once more and report the failure as handled
        loadImage(model)
        // The retry is started without a listener, so its failure does not call back here.
        return true
    }

    fun loadImage(model: Any?) {
        MainThread.post {
            val requestBuilder = Glide.with(imageView).load(model)
            var requestOptions = RequestOptions()
            this.optionsProvider?.invoke()?.let {
                requestOptions = it
            }
            // A time-based signature bypasses any cached result for this model
            requestBuilder.apply(requestOptions).signature(
                ObjectKey(
                    System.currentTimeMillis()
                )
            ).into(imageView)
        }
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide put the drawable on the target as usual.
        return false
    }
}
