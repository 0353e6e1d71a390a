/*
 * Binds one media slot in a picker grid. With no media set, the slot shows the "start select"
 * control over an empty image; with media set, it shows the thumbnail, a remove control and, for
 * videos, a duration label. Callers set dimensionRatio, media and the three listeners, then call
 * bind. bind reads all of them each time, so it can run again after any of them changes. The
 * thumbnail comes from media.path unless mediaUrl is non-empty.
 */
package app.dynamic.binding

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image2.ImageLoader
import app.util.ResourceUtils
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.dynamic.R
import com.zenmerex.router.album.LocalMedia
import unnamed.expandTouchArea
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class MediaItemBinder {
    // 时长按 UTC 格式化，避免时区偏移影响分钟数
    private val timeFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Passed straight to the content image's ConstraintLayout params, where "h,1:1" makes the
     * height follow the width as a square.
     */
    var dimensionRatio: String = "h,1:1"
    var media: LocalMedia? = null
    var removeClickListener: View.OnClickListener? = null
    var contentclickListener: View.OnClickListener? = null
    var addClickListener: View.OnClickListener? = null

    @SuppressLint("SetTextI18n")
    fun bind(itemView: View) {
        val contentIv = itemView.findViewById<ImageView>(R.id.content_iv)
        val removeTv = itemView.findViewById<View>(R.id.remove_iv)
        val startSelectTv = itemView.findViewById<View>(R.id.start_select_iv)
        val videoDurationTv = itemView.findViewById<TextView>(R.id.video_duration_tv)
        // 更新宽高比
        val clp = contentIv.layoutParams as ConstraintLayout.LayoutParams
        clp.dimensionRatio = dimensionRatio
        contentIv.layoutParams = clp
        // 支持点击扩大
        removeTv.expandTouchArea(ResourceUtils.getDimensionPixelSize(R.dimen.dp_30))
        // 设置点击回调
        contentIv.setOnClickListener(contentclickListener)
        removeTv.setOnClickListener(removeClickListener)
        startSelectTv.setOnClickListener(addClickListener)
        // Hidden up front so that a reused view which last showed a video does not keep its label
        // when it is bound to an image or to an empty slot.
        videoDurationTv.visibility = View.GONE
        val media = media
        if (media == null) {
            // 这里显示开始选择
            startSelectTv.visibility = View.VISIBLE
            removeTv.visibility = View.GONE
            // Clears any thumbnail left from an earlier bind of the same view.
            contentIv.setImageResource(android.R.color.transparent)
        } else {
            // 这里显示移除按钮
            startSelectTv.visibility = View.GONE
            removeTv.visibility = View.VISIBLE
            val customCoverUrl = media.mediaUrl
            // In this branch duration is treated as milliseconds, so 75000 shows "01:15". Only
            // "mm:ss" is printed, so 3661000 ms shows "01:01".
            if (customCoverUrl.isNullOrEmpty()) {
                val hasVideo = PictureMimeType.isHasVideo(media.mimeType)
                videoDurationTv.visibility = if (hasVideo) View.VISIBLE else View.GONE
                ImageLoader.with(itemView.context).load(media.path).into(contentIv)
                if (hasVideo) {
                    videoDurationTv.text = "${timeFormat.format(Date(media.duration))}"
                }
            } else {
                // In the mediaUrl branch, contentType "2" marks a video and duration is read as
                // seconds, so 75 becomes 75000 ms and shows "01:15".
                val hasVideo = media.contentType == "2"
                videoDurationTv.visibility = if (hasVideo) View.VISIBLE else View.GONE
                ImageLoader.with(itemView.context).load(media.mediaUrl).into(contentIv)
                if (hasVideo) {
                    val duration = media.duration
                    videoDurationTv.text = "${timeFormat.format(Date(duration * 1000))}"
                }
            }
        }
    }
}
