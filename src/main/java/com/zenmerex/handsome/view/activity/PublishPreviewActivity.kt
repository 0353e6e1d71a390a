/*
 * Shows a swipeable full-screen preview of the media list passed in through the intent, lets the
 * user delete pages, and returns the remaining list as the activity result. onCreate reads the
 * extras into publishMedias, then initView builds a ViewPager2 whose PreviewPagerAdapter holds
 * that same list object. Deletions in the adapter therefore change publishMedias too, and the page
 * indicator can read either size. currentPosition is updated by the page callback and used by
 * deleteCurrentMedia. Videos play in a looping VideoView toggled by tapping, GIFs go to a plain
 * ImageView, and other images load through Glide into a zoomable SubsamplingScaleImageView.
 */
package com.zenmerex.handsome.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.router.album.LocalMedia
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import app.util.UriFileUtils as FileUriUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.util.UriUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.navigation.logObject
import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Collections

class PublishPreviewActivity : BaseToolbarActivity() {

    /**
     * Shared by reference with the adapter's mediaList; this is the list that returnResult reports
     * back.
     */
    private var publishMedias: MutableList<LocalMedia> = Collections.synchronizedList(mutableListOf())
    private var startPosition = 0
    /**
     * Index of the page now shown; deleteCurrentMedia removes the item at this index.
     */
    private var currentPosition = 0

    private var pagerAdapter: PreviewPagerAdapter? = null

    private fun readIntentExtras() {
        // Both extras are put there by startPreview; if there are no extras at all, the !! throws.
        // The position is not checked against the list size.
        startPosition = intent.extras!!.getInt(EXTRA_PREVIEW_POSITION)
        currentPosition = startPosition
        val publishMedia = intent.extras!!.getParcelableArrayList<LocalMedia>(EXTRA_PREVIEW_MEDIAS)
        if (publishMedia != null) {
            publishMedias.addAll(publishMedia)
        }
    }

    private fun initView() {
        // The "n/total" indicator is only shown when there is more than one item; for example, the
        // third of five reads "3/5".
        findViewById<TextView>(R.id.indicate_tv).visibility = if (publishMedias.size > 1) {
            findViewById<TextView>(R.id.indicate_tv).text =
                    "${startPosition + 1}/${publishMedias.size}"
            View.VISIBLE
        } else View.GONE

        // A single video cannot be deleted; otherwise the delete button is shown
        findViewById<TextView>(R.id.tv_delete_update).visibility =
                if (publishMedias.size == 1 && PictureMimeType.isHasVideo(publishMedias[0].mimeType)) View.GONE else View.VISIBLE

        // The adapter receives publishMedias itself, not a copy, so both names refer to one list.
        pagerAdapter = PreviewPagerAdapter(publishMedias)
        findViewById<ViewPager2>(R.id.content_view_page).adapter = pagerAdapter
        // Jumps straight to the tapped item without a scroll animation.
        findViewById<ViewPager2>(R.id.content_view_page).setCurrentItem(startPosition, false)
        findViewById<ViewPager2>(R.id.content_view_page).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Kept in sync so that a delete acts on the visible page.
                currentPosition = position
                findViewById<TextView>(R.id.indicate_tv).text =
                        "${position + 1}/${publishMedias.size}"
            }
        })
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener { returnResult(); finish() }
        findViewById<TextView>(R.id.tv_delete_update).setOnClickListener {
            deleteCurrentMedia()
        }
    }

    /**
     * Removes the visible item unless it is the last one left; with one item it only shows a toast
     * and returns.
     */
    private fun deleteCurrentMedia() {
        pagerAdapter?.run {
            if (this.mediaList.size == 1) {
                ToastUtils.showToastCatching("至少上传一张图片")
                return
            }
            if (currentPosition < this.mediaList.size) {
                this.mediaList.removeAt(currentPosition)
                this.notifyItemRemoved(currentPosition)
                // Clamps the index when the last page was removed. For example, with three items
                // at index 2, removal leaves two and the index becomes 1, so the label reads
                // "2/2".
                if (currentPosition >= this.mediaList.size) currentPosition = this.mediaList.size - 1
                findViewById<TextView>(R.id.indicate_tv).text = "${currentPosition + 1}/${this.mediaList.size}"
            }
        }
    }

    /**
     * Copies the media still in the adapter, after any deletions, into a new list under
     * "resource_list" and sets it as an OK result. It must run before finish so the caller
     * receives it.
     */
    private fun returnResult() {
        val data = Intent()
        val deleteEntries = ArrayList<LocalMedia>()
        pagerAdapter?.run {
            if (this.mediaList != null) {
                deleteEntries.addAll(mediaList)
            }
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList("resource_list", deleteEntries)
        data.putExtras(bundle)
        setResult(Activity.RESULT_OK, data)
    }

    override fun onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity.
        returnResult()
        super.onBackPressed()
    }

    /**
     * The layout must be set before initView looks up its views. The extras must be read first
     * because initView sizes the indicator and the adapter from publishMedias.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTranslucentStatusBar(window, Color.BLACK, false)
        setContentView(R.layout.activity_publish_preview)
        readIntentExtras()
        initView()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        pagerAdapter?.currentHolder?.videoView?.pause()
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            this.layoutRes = -1
        }
    }

    /**
     * Glide target that puts a decoded bitmap into a page's zoomable view.
     */
    class HolderImageTarget(holder: PreviewPagerAdapter.PreviewPageHolder) : CustomViewTarget<SubsamplingScaleImageView, Drawable>(holder.scaleImageView) {

        /**
         * Held weakly so that a load still in flight does not keep a page holder alive; if the
         * holder is gone, the result is dropped.
         */
        private val holderRef = WeakReference(holder)

        override fun onLoadFailed(errorDrawable: Drawable?) {

        }


        override fun onResourceCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val holder = holderRef.get()
            // Only BitmapDrawable results are shown, because the zoomable view is fed a bitmap;
            // other drawable types are ignored.
            if (holder != null && resource is BitmapDrawable) {
                logObject("----handleDownload---SimpleCustomViewTarget-加载完成--size--${resource.bitmap.byteCount}")
                holder.scaleImageView.visibility = View.VISIBLE
                holder.imageView.visibility = View.GONE
                // cachedBitmap hands the already-decoded bitmap to the view instead of having it
                // decode the file again.
                holder.scaleImageView.setImage(ImageSource.cachedBitmap(resource.bitmap))
            }
        }
    }


    /**
     * An inner class so toggleVideo can use the activity's lifecycleScope. Each position binds
     * into the video views, the plain image view or the zoomable image view and hides the others,
     * because holders are reused between pages.
     */
    inner class PreviewPagerAdapter(var mediaList: MutableList<LocalMedia>) :
            RecyclerView.Adapter<PreviewPagerAdapter.PreviewPageHolder>() {

        var currentHolder: PreviewPageHolder? = null

        override fun onViewRecycled(holder: PreviewPageHolder) {
            super.onViewRecycled(holder)
        }

        override fun onViewAttachedToWindow(holder: PreviewPageHolder) {
            super.onViewAttachedToWindow(holder)
            logObject("----chatContent---onViewAttachedToWindow--------")
        }

        override fun onViewDetachedFromWindow(holder: PreviewPageHolder) {
            super.onViewDetachedFromWindow(holder)
            logObject("----chatContent---onViewDetachedFromWindow--------")
        }

        override fun getItemCount(): Int = mediaList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewPageHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_publish_preview, parent, false)
            return PreviewPageHolder(view)
        }

        override fun onBindViewHolder(holder: PreviewPageHolder, position: Int) {
            logObject("----chatContent---onBindViewHolder------position--$position")
            val media = mediaList[position]
            if (media != null) {
                val path = media.path
                // Video branch: shows the video container and status icon and hides both image
                // views.
                if (PictureMimeType.isHasVideo(media.mimeType)) {
                    holder.scaleImageView.visibility = View.GONE
                    holder.imageView.visibility = View.GONE
                    holder.videoContainer.visibility = View.VISIBLE
                    holder.videoStatusView.visibility = View.VISIBLE
                    holder.videoView.visibility = View.VISIBLE
                    holder.videoView.setVideoPath(path)
                    /**
                     * 播放第一帧作为缩略图
                     */
                    holder.videoView.seekTo(1)
                    // Seeking to 1 ms and then pausing shows the first frame as a still until the
                    // user taps.
                    holder.videoView.pause()
                    holder.videoStatusView.setImageDrawable(
                            ResourceUtils.getDrawable(
                                    R.mipmap.meteor_media_type_flag)
                    )
                    // Once prepared, the video loops while it plays.
                    holder.videoView.setOnPreparedListener { mp ->
                        mp.isLooping = true //循环播放
                    }
                    holder.videoView.setOnClickListener {
                        toggleVideo(holder)
                    }
                } else {
                    holder.videoContainer.visibility = View.GONE
                    holder.videoView.visibility = View.GONE
                    holder.videoStatusView.visibility = View.GONE

                    // inJustDecodeBounds makes decodeFile read only the header. This fills
                    // outMimeType without allocating pixels, which is enough to tell GIFs apart.
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    // The path is turned into a URI and resolved to a file path; if that yields
                    // null or empty, no image is loaded for this page.
                    val fileDir = FileUriUtils.getPathFromUri(AppContextHolder.getAppContext(), UriUtils.toUri(media.path))
                    if (!fileDir.isNullOrEmpty()) {
                        BitmapFactory.decodeFile(fileDir, options)
                        if (PictureMimeType.isGif(options.outMimeType)) {
                            holder.imageView.visibility = View.VISIBLE
                            holder.scaleImageView.visibility = View.GONE
                            // GIFs go to the plain ImageView so Glide can animate them.
                            Glide.with(holder.itemView)
                                    .load(path)
                                    .into(holder.imageView)
                        } else {
                            holder.scaleImageView.visibility = View.VISIBLE
                            // Other images use the zoomable view with a minimum scale of 5; the
                            // bitmap arrives later through HolderImageTarget.
                            holder.scaleImageView.minScale = 5f
                            holder.imageView.visibility = View.GONE
                            Glide.with(holder.itemView)
                                    .load(path).into(HolderImageTarget(holder))
                        }
                    }
                }
            }
        }

        /**
         * Runs on the activity's lifecycle scope and flips between playing and paused. The status
         * icon is shown while paused and cleared while playing.
         */
        private fun toggleVideo(holder: PreviewPageHolder) {
            lifecycleScope.launch {
                if (holder.videoView.isPlaying) {
                    holder.videoView.pause()
                    holder.videoStatusView.setImageDrawable(
                            ResourceUtils.getDrawable(
                                    R.mipmap.meteor_media_type_flag
                            )
                    )
                } else {
                    holder.videoView.start()
                    holder.videoStatusView.setImageDrawable(null)
                }
            }
        }

        inner class PreviewPageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById(R.id.iv_image)
            val scaleImageView: SubsamplingScaleImageView = itemView.findViewById(R.id.scale_picture_sSsi)
            val videoContainer: RelativeLayout = itemView.findViewById(R.id.rl_video_container)
            val videoView: VideoView = itemView.findViewById(R.id.and_video_view)
            val videoStatusView: ImageView = itemView.findViewById(R.id.iv_video_status)
        }
    }


    companion object {
        private const val EXTRA_PREVIEW_POSITION = "extra_preview_position"
        private const val EXTRA_PREVIEW_MEDIAS = "extra_preview_medias"

        /**
         * Packs the start index and media list under the keys readIntentExtras expects, then
         * starts this activity for a result with request code 1108. The caller gets
         * "resource_list" back.
         */
        fun startPreview(mActivity: Activity, currentPosition: Int, medias: java.util.ArrayList<LocalMedia>) {
            val bundle = Bundle()
            bundle.putInt(EXTRA_PREVIEW_POSITION, currentPosition)
            bundle.putParcelableArrayList(EXTRA_PREVIEW_MEDIAS, medias)
            Navigator.startActivityForResultWithBundle(mActivity, PublishPreviewActivity::class.java, bundle, 1108)
        }
    }
}
