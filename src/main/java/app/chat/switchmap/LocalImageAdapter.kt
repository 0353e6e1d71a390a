/*
 * Binds one local media entry (image, video or other file) into a grid cell. onBind runs
 * bindMediaInfo, which toggles the progress, duration, uploaded, GIF and long-image indicators. It
 * then runs bindCheckState, which loads the thumbnail and shows the selection number or an
 * unselected badge. loadThumbnail picks a MediaStore collection from the MIME type and builds a
 * content URI from the media id. Glide then loads a 50dp, centre-cropped thumbnail over a
 * placeholder. localMedia can be read from outside but is only assigned inside the class.
 */
package app.chat.switchmap

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.view.ProgressCircle
import com.zenmerex.router.album.LocalMedia
import com.yalantis.ucrop.R
import com.bumptech.glide.Glide
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils

class LocalImageAdapter(localMedia: LocalMedia) : BaseCellModel<LocalImageAdapter.LocalImageHolder>() {
    var localMedia: LocalMedia = localMedia
        private set

    override fun onBind(holder: LocalImageHolder) {
        super.onBind(holder)
        bindMediaInfo(holder)
        bindCheckState(holder)
    }

    fun loadThumbnail(holder: LocalImageHolder) {

        // The image check comes first. A MIME type accepted by isHasImage maps to the images
        // collection, one accepted by isHasVideo maps to video, and anything else falls back to
        // the generic external files collection.
        val queryUri =
            if (PictureMimeType.isHasImage(localMedia.mimeType)) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else if (PictureMimeType.isHasVideo(localMedia.mimeType)) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Files.getContentUri("external")
        val thumbnailUri: Uri? = ContentUris.withAppendedId(queryUri, localMedia.id)
        // Image loader chain: with view, load, placeholder, no animation, 50dp size, centre crop, into view
        if (thumbnailUri != null) {
            // Glide.with(view) ties the request to the view's host lifecycle. Loading into the
            // same ImageView cancels its earlier request, which keeps recycled cells from showing
            // a stale thumbnail.
            Glide.with(holder.itemView)
                .load(thumbnailUri) // 传入要加载的图片路径
                .placeholder(
                    com.yalantis.ucrop.R.drawable.image_placeholder
                ) // 设置占位图
                .dontAnimate()
                .override(
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_50),
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_50)
                ).centerCrop()
                .into(holder.thumbnail)
        } else {
            Glide.with(holder.itemView)
                .load(
                    localMedia.path
                ) // 传入要加载的图片路径
                .placeholder(
                    com.yalantis.ucrop.R.drawable.image_placeholder
                ) // 设置占位图
                .dontAnimate()
                .override(
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_50),
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_50)
                ).centerCrop()
                .into(holder.thumbnail)

        }
    }


    fun bindCheckState(holder: LocalImageHolder) {
        loadThumbnail(holder)
        // A num of 0 means not selected, shown as blank text with one badge drawable. Any other
        // value, for example 3, is shown as the text "3" on the other badge.
        if (localMedia.num == 0) {
            holder.checkText.text = ""
            holder.checkText.background = ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_ff_bg)
        } else {
            holder.checkText.text = localMedia.num.toString()
            holder.checkText.background = ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_00_bg)
        }
    }

    fun bindMediaInfo(holder: LocalImageHolder) {
        // Progress and duration views are hidden unconditionally here.
        holder.progressCircle.visibility = View.GONE
        holder.durationText.visibility = View.GONE
        // This is an exact float comparison, so only an uploadSchedule of exactly 100.0 shows the
        // uploaded label; a value of 99.9 keeps it hidden.
        holder.uploadedText.visibility =
            if (localMedia.uploadSchedule == 100.0f) View.VISIBLE else View.GONE
        holder.gifTag.visibility =
            if (PictureMimeType.isGif(localMedia.mimeType)) View.VISIBLE else View.GONE
        holder.longImageTag.visibility = if (localMedia.isLongImage) View.VISIBLE else View.GONE

    }

    class LocalImageHolder(itemView: View) : ItemViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(com.yalantis.ucrop.R.id.local_image_item_thumbnailImageView)
        val gifTag: TextView = itemView.findViewById(com.yalantis.ucrop.R.id.item_TV_gif)
        val longImageTag: TextView = itemView.findViewById(com.yalantis.ucrop.R.id.item_TV_long_chart)
        val durationText: TextView = itemView.findViewById(com.yalantis.ucrop.R.id.local_image_item_duration_textView)
        val progressCircle: ProgressCircle =
            itemView.findViewById(com.yalantis.ucrop.R.id.local_image_item_progressCircle)
        val uploadedText: TextView = itemView.findViewById(com.yalantis.ucrop.R.id.local_image_item_uploaded_textView)
        val checkText: TextView = itemView.findViewById(com.yalantis.ucrop.R.id.local_image_item_check_textView)
        val checkLayout: RelativeLayout =
            itemView.findViewById(com.yalantis.ucrop.R.id.local_image_item_check_relativeLayout)
    }

    override fun getLayoutRes(): Int {
        return com.luck.picture.lib.R.layout.instagram_image_grid_item_v2
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<LocalImageHolder> {
        return LocalImageHolderFactory
    }

    object LocalImageHolderFactory : CementBinderRegistry.ViewHolderCreator<LocalImageHolder> {
        override fun create(it: View): LocalImageHolder {
            return LocalImageHolder(it)
        }
    }
}
