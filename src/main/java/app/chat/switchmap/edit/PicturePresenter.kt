/*
 * Shows a picture or GIF item by delegating every exposure and id call to an inner
 * VideoItemPresenter and adding image handling on top. bind runs the inner bind first, because
 * that sets the inner presenter's lateinit controller and holder and installs the mode callback
 * that is then wrapped here. GIFs go to coverIcon with a progress circle and the cover to
 * playIcon. Still images go through an ImageTarget into the zoomable view, and that target is kept
 * so preloadImage can clear it before the holder is reused.
 */
package app.chat.switchmap.edit

import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import app.chat.switchmap.FullContentController
import app.chat.switchmap.ExposureTracker as PlayerControl
import app.image2.ImageLoader
import app.util.ResourceUtils
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.zenmerex.handsome.R
import unnamed.setSize
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.luck.picture.lib.view.ProgressCircle
import app.image2.ProgressImageLoader

class PicturePresenter : ItemPresenter, ItemPresenter.IdProvider {
    val videoPresenter = VideoItemPresenter()
    override fun onDisappear() {
        videoPresenter.onDisappear()
    }

    override fun onAppearTotal() {
        videoPresenter.onAppearTotal()
    }

    override fun preloadImage(controller: FullContentController) {
        videoPresenter.preloadImage(controller)
        // With no current holder there is nothing to clear, so only the image_url preload is
        // skipped.
        val holder = controller.currentHolder ?: return
        try {
            // Any failure in the preload or the clears is printed and swallowed, so preloading
            // never breaks the caller.
            ImageLoader.with(holder.itemView).load(controller.content.image_url).preload()
            ImageLoader.with(holder.itemView).clear(holder.playIcon)
            ImageLoader.with(holder.itemView).clear(holder.coverIcon)
            // Copied to a local so the null check smart-casts the mutable property.
            val target = imageTarget
            if (target != null) {
                ImageLoader.with(holder.itemView).clear(target)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun bind(controller: FullContentController) {
        videoPresenter.bind(controller)
        // Keep the callback that videoPresenter.bind just set; the wrapper calls it first, so both
        // its visibility changes and the pan/zoom toggling apply.
        val ori = controller.onModeChangeA

        val picDetailImageView = videoPresenter.itemViewHolder.imageView
        controller.onModeChangeA = { statue ->
            ori?.invoke(statue)
            when (statue) {
                FullContentController.DisplayMode.ONLY_CONTENT -> {
                    picDetailImageView.setPanEnabled(true)
                    picDetailImageView.setZoomEnabled(true)
                }
                FullContentController.DisplayMode.VARIOUS -> {
                    picDetailImageView.setPanEnabled(false)
                    picDetailImageView.setZoomEnabled(false)
                }
            }
            controller.currentHolder?.seekBar?.setSize(-1f, 0f)

        }
        picDetailImageView.visibility = View.VISIBLE
        // Aspect ratio of the content. Example: a 1000x2000 image gives 0.5; on a 1080x1920 screen
        // (0.5625) it is smaller, so type 4 is chosen. A zero height gives Infinity or NaN, which
        // is never smaller, so type 1.
        val rect = 1.0f * controller.content.run {
            width * 1.0f / height
        }
        val screenRect = ResourceUtils.getScreenWidth() * 1.0f / ResourceUtils.getScreenHeight()
        picDetailImageView.setMinimumScaleType(if (rect < screenRect) 4 else 1)
        // Used only in the still-image branch, as the thumbnail shown while the full image loads.
        val thumbnailRequest = ImageLoader.with(videoPresenter.itemViewHolder.itemView).load(controller.content.cover_url)

        // Requires a current holder containing progressCircle; otherwise the cast of null to a
        // non-null type throws.
        val progress =
                controller.currentHolder?.itemView?.findViewById<View>(R.id.progressCircle) as ProgressCircle
        if (controller.content.isGif()) {
            progress.visibility = View.GONE
            controller.currentHolder?.playIcon?.visibility = View.VISIBLE
            controller.currentHolder?.coverIcon?.visibility = View.VISIBLE
            controller.currentHolder?.imageView?.visibility = View.GONE
            // The GIF itself loads into coverIcon with progress reporting, tagged with the
            // holder's current adapter position.
            controller.currentHolder?.coverIcon?.let { coverIcon ->
                ProgressImageLoader(coverIcon, progress,
                        controller.currentHolder!!.adapterPosition).loadImage(
                        controller.content.image_url,
                        RequestOptions(), null)
            }

            val request = ImageLoader.with(videoPresenter.itemViewHolder.itemView)
                    .load(controller.content.cover_url)
            // The static cover goes into playIcon; the holder must be non-null here or the !!
            // throws.
            request.into(controller.currentHolder?.playIcon!!)

        } else {
            videoPresenter.itemViewHolder.playIcon.visibility = View.GONE

            // Tags coverIcon with the adapter position under R.id.ivDetailCover.
            controller.currentHolder?.coverIcon?.setTag(R.id.ivDetailCover, controller.currentHolder!!.adapterPosition)
            // Replaces the aspect-based scale type set above, so that choice only remains in
            // effect for GIFs.
            picDetailImageView.setMinimumScaleType(3)
            progress.visibility = View.GONE
            controller.currentHolder?.coverIcon?.visibility = View.GONE
            controller.currentHolder?.imageView?.visibility = View.VISIBLE
            // A new target per bind records the position it was made for; it is stored so the next
            // preloadImage can cancel it.
            imageTarget = ImageTarget(controller.currentHolder!!, controller.currentHolder!!.adapterPosition)
            val request = ImageLoader.with(videoPresenter.itemViewHolder.itemView)
                    .load(controller.content.image_url).thumbnail(thumbnailRequest)

            request.into(imageTarget!!)
        }
        // Needs videoPresenter.controller, so it works only after videoPresenter.bind has run.
        preloadCover()
    }

    /**
     * Warms the image cache with the content's image_url for the bound controller.
     */
    fun preloadCover() {
        val holder = videoPresenter.itemViewHolder
        ImageLoader.with(holder.itemView)
                .load(videoPresenter.controller.content.image_url).preload()
    }

    override fun getId(): String {
        return videoPresenter.getId()
    }

    override fun onAppear() {
        videoPresenter.onAppear()
    }

    override fun updateState(state: PlayerControl.ExposureState) {
        videoPresenter.updateState(state)
    }

    override fun getExposureState(): PlayerControl.ExposureState {
        return videoPresenter.getExposureState()
    }

    override fun onDisappearTotal() {
        videoPresenter.onDisappearTotal()
    }

    override fun pause() {
        videoPresenter.pause()
    }

    override fun resume() {
        videoPresenter.resume()
    }

    override fun getIdProvider(): ItemPresenter.IdProvider {
        return this
    }

    /**
     * Last still-image target created by bind; null until a non-GIF item is bound.
     */
    private var imageTarget: ImageTarget? = null
    /**
     * Puts a loaded bitmap into the holder's zoomable view, but only if the holder still shows the
     * same adapter position and the drawable is a BitmapDrawable; other results are dropped. A
     * bitmap narrower than the screen is scaled up to screen width. Example: 540 wide on a 1080
     * screen gives min scale 2 and max 4; otherwise min 1 and max 2. Either way it is centred on
     * the screen's midpoint.
     */
    class ImageTarget(private val holder: FullContentController.ContentHolder, private val position: Int) : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (holder.adapterPosition == position && resource is BitmapDrawable) {
                // Releases the view's previous image before the new bitmap is set.
                holder.imageView?.recycle()
                val bitmap = resource.bitmap
                holder.imageView?.setImage(ImageSource.cachedBitmap(bitmap))
                if (bitmap.width < ResourceUtils.getScreenWidth()) {
                    val minScale = ResourceUtils.getScreenWidth() * 1f / bitmap.width
                    holder.imageView?.setMinScale(minScale)
                    holder.imageView?.setMaxScale(minScale + 2)
                    holder.imageView?.setScaleAndCenter(minScale, PointF(ResourceUtils.getScreenWidth() / 2f, ResourceUtils.getScreenHeight() / 2f))
                } else {
                    holder.imageView?.setMinScale(1f)
                    holder.imageView?.setMaxScale(2f)
                    holder.imageView?.setScaleAndCenter(1f, PointF(ResourceUtils.getScreenWidth() / 2f, ResourceUtils.getScreenHeight() / 2f))
                }
            }
        }

        /**
         * Nothing is reset here, so the view keeps whatever bitmap it was last given.
         */
        override fun onLoadCleared(placeholder: Drawable?) {

        }
    }
}
