package com.zenmerex.publish.view.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.upload.ContentPostHelper
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.handsome.R
import com.zenmerex.router.album.LocalMedia
import kotlinx.coroutines.launch

/**
 * One chosen media of the publish page: its thumbnail and its place ("2/5"). A video also shows
 * the cover entry and hands its cover to the page as an image media (ContentPostHelper's: the
 * frame the cover picker saved, or else the video's own frame).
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
                onCoverChanged(ContentPostHelper.loadVideoCover(video))
            }
        }
    }

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val mediaIv: ImageView = itemView.findViewById(R.id.iv_media)
        val coverTv: TextView = itemView.findViewById(R.id.tv_cover)
        val indexTv: TextView = itemView.findViewById(R.id.tv_media_index)

        fun getCoverView(): View = coverTv
    }
}
