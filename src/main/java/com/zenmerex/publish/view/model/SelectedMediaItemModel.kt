package com.zenmerex.publish.view.model

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.AppContextHolder
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.MeteorMultiMediaFileUtils
import com.luck.picture.lib.tools.MultiMediaBitmapUtils
import com.zenmerex.handsome.R
import com.zenmerex.router.album.LocalMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * One chosen media of the publish page: its thumbnail and its place ("2/5"). A video also shows
 * the cover entry and hands its cover to the page as an image media: the frame the cover picker
 * saved (coverPath), or else the video's first frame, saved once into the cover cache.
 */
class SelectedMediaItemModel(
    private var media: LocalMedia,
    private var position: Int,
    private var total: Int,
    private var onCoverChanged: (LocalMedia?) -> Unit
) : BaseCellModel<SelectedMediaItemModel.ViewHolder>() {

    fun setMedia(media: LocalMedia) {
        this.media = media
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setTotal(total: Int) {
        this.total = total
    }

    fun setOnCoverChangedListener(listener: (LocalMedia?) -> Unit) {
        onCoverChanged = listener
    }

    override fun getLayoutRes() = R.layout.publish_item_selected_media

    override fun createViewHolderFactory() = ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        super.onBind(holder)
        val isVideo = PictureMimeType.isHasVideo(media.mimeType)
        holder.indexTv.text = "${position + 1}/$total"
        holder.coverTv.visibility = if (isVideo) View.VISIBLE else View.GONE
        ImageLoader.with(holder.itemView).load(media.coverPath ?: media.path).into(holder.mediaIv)
        if (isVideo) {
            val video = media
            job?.launch {
                onCoverChanged(withContext(Dispatchers.IO) { coverOf(video) })
            }
        }
    }

    private fun coverOf(video: LocalMedia): LocalMedia? {
        if (video.coverPath.isNullOrEmpty()) {
            val file = MeteorMultiMediaFileUtils.getMultiMediaFile(video.path ?: return null) ?: return null
            val retriever = MediaMetadataRetriever()
            val frame = try {
                retriever.setDataSource(file.path)
                retriever.frameAtTime
            } catch (e: RuntimeException) {
                null
            } finally {
                retriever.release()
            }
            val dir = AppContextHolder.getContext().cacheDir.path + "/cover_cache/video_cover/"
            video.coverPath = MultiMediaBitmapUtils.saveBitmapToLocal(frame ?: return null, dir, "${System.currentTimeMillis()}.jpg")
        }
        val path = video.coverPath ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        return LocalMedia().apply {
            this.path = path
            realPath = path
            mimeType = "image/jpeg"
            width = bounds.outWidth
            height = bounds.outHeight
            size = File(path).length()
        }
    }

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val mediaIv: ImageView = itemView.findViewById(R.id.iv_media)
        val coverTv: TextView = itemView.findViewById(R.id.tv_cover)
        val indexTv: TextView = itemView.findViewById(R.id.tv_media_index)

        fun getCoverView(): View = coverTv
    }
}
