/*
 * Shows one picked media item as a list cell with its cover, a "select cover" label for videos and
 * an optional overflow count. onBind hides the duration, loads the cover and then sets the count
 * overlay. For videos, the loaded frame is also turned into a LocalMedia that describes an image
 * file; it is stored in savedMedia and passed to callback. The holder's boundMedia ties each async
 * load to the item that started it, so a recycled holder is not drawn with another item's cover.
 */
package app.chat.switchmap

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.handsome.R
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.util.ImageUtils as BitmapUtils
import app.util.ResourceUtils
import app.util.StoragePaths
import app.util.UriUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.handsome.view.activity.PublishContentActivity
import com.zenmerex.router.album.LocalMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners

class MediaSelectItem(
        var media: LocalMedia,
        var visibility: Int,
        var totalCount: Int,
        var callback: ((LocalMedia?) -> Unit)?
) : BaseCellModel<MediaSelectItem.MediaSelectHolder>() {
    /**
     * Replaced on every completed video cover load, so it holds the latest result. It stays null
     * for non-video items and until the first load finishes.
     */
    var savedMedia: LocalMedia? = null

    override fun getLayoutRes(): Int {
        return app.handsome.R.layout.item_media_select
    }

    override fun onBind(holder: MediaSelectHolder) {
        super.onBind(holder)
        val hasVideo = PictureMimeType.isHasVideo(media.mimeType)
        holder.selectCover.visibility = if (hasVideo) View.VISIBLE else View.GONE
        holder.videoDuration.visibility = View.GONE
        bindCover(holder, hasVideo)
        bindPublishCount(holder)
    }

    fun bindCover(holder: MediaSelectHolder, hasVideo: Boolean) {
        // Set before the async load starts so onResourceReady can check it. If the holder is
        // rebound in the meantime, boundMedia points at the newer item.
        holder.boundMedia = media
        if (hasVideo) {
            // An existing cover is preferred. Without one, the video path itself is loaded and the
            // loader supplies a frame from it.
            var path: String? = media.coverPath ?: media.path
            ImageLoader.with(holder.itemView.context).load(path).into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // This is an identity check on the same LocalMedia object, so a rebound holder
                    // drops the stale image. The cover-saving step below still runs either way.
                    if (holder.boundMedia === media) {
                        holder.coverImage.setImageDrawable(resource)
                    }
                    // Without an existing cover, the loaded frame is saved to a file and reported as the cover
                    (holder.itemView.context as? PublishContentActivity)?.getScope()?.launch(Dispatchers.Main) {
                        // With no cover yet, a new temp name is built from the current millis, for
                        // example "<temp dir>/12345_videocover.png".
                        var coverPath = media.coverPath ?: StoragePaths.getTempDirPath() + "/" + System.currentTimeMillis() + "_videocover.png"
                        // Expects the loader to deliver a BitmapDrawable. Any other Drawable type
                        // makes this cast throw.
                        val drawable = resource as BitmapDrawable
                        // An existing cover file is reused as-is, and only a newly named file is
                        // written.
                        if (media.coverPath.isNullOrEmpty()) {
                            BitmapUtils.saveBitmap(drawable.bitmap, coverPath)
                        }
                        // A fresh object is built on each load. Its size is the loaded bitmap's
                        // size, not the video's.
                        savedMedia = LocalMedia()
                        savedMedia?.width = drawable.bitmap.width
                        savedMedia?.height = drawable.bitmap.height
                        savedMedia?.mimeType = "image/jpeg"
                        savedMedia?.path = UriUtils.getUri(coverPath).toString()
                        savedMedia?.realPath = UriUtils.getRealPath(coverPath)
                        callback?.invoke(savedMedia)
                    }
                }
            })
        } else {
            // Images load straight into the view. boundMedia is still updated, but no identity
            // check is involved.
            ImageLoader.with(holder.itemView.context).load(media.path).into(holder.coverImage)
        }
    }

    // With more than nine items, the hidden rest is shown as a count over the cell
    fun bindPublishCount(holder: MediaSelectHolder) {
        // For example, visibility GONE with totalCount 12 shows a count of 3. A totalCount of 9 or
        // less, or any other visibility, hides the overlay.
        if (visibility == View.GONE && totalCount > 9) {
            holder.publishContent.visibility = View.VISIBLE
            holder.shadowView.visibility = View.VISIBLE
            holder.publishContent.text = ResourceUtils.getString(com.yalantis.ucrop.R.string.meteor_media_count_format, (totalCount - 9).toString())
            holder.shadowView.setRoundedCorners(ResourceUtils.getDimension(com.yalantis.ucrop.R.dimen.dp_6))
        } else {
            // Both views are reset explicitly because holders are reused and could still show a
            // previous item's overlay.
            holder.publishContent.visibility = View.GONE
            holder.shadowView.visibility = View.GONE
        }
    }

    override fun createViewHolderFactory(): ViewHolderCreator<MediaSelectHolder> {
        return MediaSelectCreator
    }

    object MediaSelectCreator : ViewHolderCreator<MediaSelectHolder> {
        override fun create(itemView: View): MediaSelectHolder {
            return MediaSelectHolder(itemView)
        }
    }

    class MediaSelectHolder(itemView: View) : ItemViewHolder(itemView) {
        var publishContent: TextView = itemView.findViewById(R.id.tv_publish_content)
        var coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
        var selectCover: TextView = itemView.findViewById(R.id.tv_select_cover)
        var videoDuration: TextView = itemView.findViewById(R.id.tv_video_duration)
        var shadowView: View = itemView.findViewById(R.id.shadow_view)
        /**
         * Written by bindCover, and compared by identity when a cover load completes.
         */
        var boundMedia: LocalMedia? = null
    }
}
