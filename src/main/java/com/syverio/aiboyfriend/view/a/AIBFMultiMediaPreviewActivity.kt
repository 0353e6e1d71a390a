/*
 * Shows a swipeable full-screen preview of a list of images, GIFs and videos handed over through
 * intent extras. The companion launcher packs a Parcelable list of PreviewData, a start position
 * and a download flag into a Bundle. onCreate reads these extras, sets up the page counter and
 * buttons, then backs a ViewPager2 with PreviewAdapter. Still images load through Glide into a
 * zoomable subsampling view, GIFs into a plain ImageView, and videos into a player attached to the
 * page's container. The adapter remembers the player of the latest attached video page, and the
 * activity's resume, stop and destroy callbacks act on that player, while currentIndex follows the
 * selected page and decides what the download button fetches.
 */
package com.syverio.aiboyfriend.view.a

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.syverio.aiboyfriend.R
import app.image2.VideoPlayer as ITXVideo
import app.image2.PlayerFactory as ITXVideoFactory
import android.widget.ProgressBar as ProgressCircle
import app.toolbar.CustomToolbar
import com.zenmerex.adventive.HandSomeGlideModule
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.scheme.UrlParse
import com.zenmerex.share.helper.DownloadHelper

import java.lang.ref.WeakReference

import app.util.AppUtils
import app.network.Http as ServiceRegistry
import app.toolbar.BaseToolbar as ToolbarConfig
import app.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_ai_bf_mmp_layout.*

/**
 * 说明：AIBF-大图预览界面，目前支持照片、视频
 */
class AIBFMultiMediaPreviewActivity: BaseToolbarActivity() {
    // The integer codes are what PreviewData.mediaType holds and what the adapter and download
    // button compare against.
    enum class MediaType(val code: Int) {
        IMAGE(1), GIF(2), VIDEO(3)
    }

    // Carries one preview item between screens as a Parcelable; mediaType holds a MediaType code
    // rather than the enum itself.
    class PreviewData(
        val id: String,
        val path: String,
        val coverPath: String?,
        val mediaType: Int): Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PreviewData> = PreviewDataCreator()
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; a null id or path read
         * back becomes the text "null" through Kotlin's nullable toString().
         */
        constructor(parcel: Parcel) : this(parcel.readString().toString(), parcel.readString().toString(), parcel.readString(), parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(path)
            parcel.writeString(coverPath)
            parcel.writeInt(mediaType)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Two items are equal only when all four fields match, which keeps equals consistent with
         * hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PreviewData) return false
            return id == other.id
                    && path == other.path
                    && coverPath == other.coverPath
                    && mediaType == other.mediaType
        }

        /**
         * Folds the fields with the usual 31 multiplier; a null coverPath contributes 0, so items
         * differing only in a null versus empty cover can still collide.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + path.hashCode()
            result = 31 * result + (coverPath?.hashCode() ?: 0)
            result = 31 * result + mediaType
            return result
        }

        override fun toString(): String {
            return "PreviewData(id=$id, path=$path, coverPath=$coverPath, mediaType=$mediaType)"
        }


        /**
         * Rebuilds items through the Parcel constructor and sizes arrays for bulk unparcelling.
         */
        class PreviewDataCreator : Parcelable.Creator<PreviewData> {
            override fun createFromParcel(parcel: Parcel): PreviewData {
                return PreviewData(parcel)
            }

            override fun newArray(size: Int): Array<PreviewData?> {
                return arrayOfNulls(size)
            }

        }
    }

    // Start page taken from the intent; read once in readIntent and then used by updateIndicator
    // and initPager.
    private var position : Int = 0
    // Index of the page currently shown, updated on every page change; the download button uses it
    // to pick the item.
    var currentIndex: Int = 0
    var adapter: PreviewAdapter? = null
    var mediaList : ArrayList<PreviewData>? = null

    override fun getToolbarConfig(): ToolbarConfig {
        // Only a CustomToolbar gets the background color -0x1; any other config type is returned
        // unchanged.
        return super.getToolbarConfig().apply { (this as? CustomToolbar)?.backgroundColor = -0x1 }
    }

    fun readIntent() {
        // Bundle.getInt already returns 0 for a missing key, so the fallback to the current
        // position applies only when the intent or its extras are null.
        position = intent?.extras?.getInt(KEY_POSITION)?:position
        mediaList = intent?.extras?.getParcelableArrayList(KEY_MEDIA_LIST)
        // With a single item the start position is forced to 0, so an out-of-range value cannot
        // leave the counter wrong.
        if(mediaList?.size == 1){
            position = 0
        }
        AppUtils.i("initData--------bfMultiMediaMsgList--${ServiceRegistry.instance.gson()?.toJson(mediaList)}")
        currentIndex = position
    }

    // Shows a one-based counter, e.g. position 2 in a list of 5 reads "3/5"; the counter is hidden
    // for a single item.
    fun updateIndicator() {
        mediaList?.let {
            indicate_tv.text  ="${position + 1}/${it.size}"
            indicate_tv.isVisible = it.size > 1
        }
        // The download button stays visible unless the launcher passed false, because a missing
        // extra defaults to true.
        download_btn.isVisible = intent?.extras?.getBoolean(MULTI_DOWNLOAD_KEY,true) == true
    }

    fun initListeners() {
        download_btn.setOnClickListener {
            mediaList?.let {
                // Guards against currentIndex pointing past the end of the list, in which case
                // nothing is downloaded.
                if(it.size <= currentIndex){
                    return@let
                }
                val data = it[currentIndex] ?:return@let
                val suffix = when {
                    data.mediaType == MediaType.GIF.code -> ".gif"
                    data.mediaType == MediaType.IMAGE.code -> ".jpg"
                    else -> ".mp4"
                }

                // The item's path is reduced to its host and path before download; a null result
                // is passed on as an empty string.
                val url = UrlParse.getUrlHostAndPath(data.path)
                AppUtils.i("initViewListener--------${ServiceRegistry.instance?.gson()?.toJson(data)}")
                DownloadHelper.downLoadMultiMedia(url.orEmpty())
            }
        }
        back_btn.setOnClickListener {  finish() }
    }

    fun initPager() {
        mediaList?.let { list ->
            adapter = PreviewAdapter(list)
            content_viewpage.adapter = adapter
            // Jumps without animation only when the start position lies inside the list, e.g.
            // position 7 with 5 items stays on page 0.
            if(position < (adapter?.itemCount?:0)){
                content_viewpage.setCurrentItem(position,false)
            }
            content_viewpage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                override fun onPageSelected(index: Int) {
                    super.onPageSelected(index)
                    // Keeps currentIndex and the counter in step with the selected page, ignoring
                    // indices the adapter no longer has.
                    if((adapter?.itemCount?:0) > index){
                        currentIndex = index
                        indicate_tv.text = "${index + 1}/${mediaList?.size}"
                    }
                }
            })
        }
    }

    // Binds each PreviewData to a page, choosing the image, GIF or video path by mediaType and
    // managing one player per video page.
    class PreviewAdapter(var previewList: ArrayList<PreviewData>) : RecyclerView.Adapter<PreviewAdapter.MediaViewHolder>(){
        /**
         * The player of the most recently attached video page. Each holder keeps its own player,
         * and the activity's pause and resume act on this one.
         */
        var player: ITXVideo? = null
        /**
         * Every holder bound so far, dropped again when recycled; onDestroy walks this list to
         * release players that are still held.
         */
        var holders = mutableListOf<MediaViewHolder>()

        /**
         * Looks up all page views once per holder; player is set only while the holder shows a
         * video.
         */
        class MediaViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val videoContainer = itemView.findViewById<FrameLayout>(R.id.video_container_fl)
            val coverView = itemView.findViewById<ImageView>(R.id.iv_source_picture)

            val imageView = itemView.findViewById<SubsamplingScaleImageView>(R.id.sSsi_scale_picture)
            val progressView = itemView.findViewById<ProgressCircle>(R.id.picture_loading_pc)
            val controllerContainer = itemView.findViewById<RelativeLayout>(R.id.video_controller_container)
            var player: ITXVideo? = null
        }

        /**
         * Holds the page weakly so a pending download never keeps a recycled page alive, and drops
         * updates once the holder shows another position.
         */
        class ProgressListener(val holderReference: WeakReference<MediaViewHolder>, private val position: Int) : HandSomeGlideModule.ProgressUpdateListener{

            override fun onProgressChanged(bytesRead: Long, totalBytes: Long) {
                holderReference.get()?.let {
                    if(position != it.adapterPosition){
                        return
                    }
                    // Turns bytes into a percentage, e.g. 512 of 2048 bytes gives 25.
                    it.progressView.progress = (100.0f * bytesRead / totalBytes).toInt()
                    it.progressView.isVisible = true
                }
            }

            override val scale: Float
                get() = 1.0f

        }

        /**
         * Used for GIF loads: on either outcome the progress listener registered for the URL is
         * removed, and on success the spinner is hidden.
         */
        class ImageRequestListener(
            private val url: String?,
            private val holderReference: WeakReference<MediaViewHolder>,
        ): RequestListener<GifDrawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                HandSomeGlideModule.unregisterListener(url.orEmpty())
                // Returning false lets Glide carry on and deliver the result to its target as
                // usual.
                return false
            }

            override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                HandSomeGlideModule.unregisterListener(url.orEmpty())
                holderReference.get()?.let {
                    it.progressView.isVisible = false
                }
                return false
            }
        }

        /**
         * Same cleanup as ImageRequestListener for still images, but the spinner is hidden only if
         * the holder still shows the requested position.
         */
        class CoverRequestListener(private val url: String?, private val holderReference: WeakReference<MediaViewHolder>,
                                   private val position: Int
        ): RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                HandSomeGlideModule.unregisterListener(url.orEmpty())
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                HandSomeGlideModule.unregisterListener(url.orEmpty())
                holderReference.get()?.let {
                    if(position != it.adapterPosition){
                        return false
                    }
                    it.progressView.isVisible = false
                }
                return false
            }
        }

        /**
         * SubsamplingScaleImageView cannot take a Drawable, so the loaded bitmap is handed to it
         * as an ImageSource; non-bitmap drawables are ignored.
         */
        class ScaleImageTarget (private val holder: MediaViewHolder, private val position: Int): CustomViewTarget<SubsamplingScaleImageView, Drawable>(holder.imageView) {
            override fun onResourceReady(result: Drawable, transition: Transition<in Drawable>?) {
                AppUtils.i("BFPictureSimpleCustomViewTarget----------onResourceReady")
                // A recycled holder may now show another item, so a late result for an old
                // position is dropped.
                if(position != this.holder.adapterPosition){
                    return
                }
                (result as? BitmapDrawable?)?.let {
                    holder.imageView.isVisible = true
                    holder.coverView.isVisible = false
                    holder.progressView.isVisible = false
                    holder.imageView.setImage(ImageSource.bitmap(it.bitmap))
                }

            }

            override fun onLoadFailed(error: Drawable?) {
            }

            override fun onResourceCleared(placeholder: Drawable?) {
            }

        }

        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            // Holders are reused, so every view is reset first and only the branch for this item's
            // type shows its own views again.
            holder.imageView.isVisible = false
            holder.coverView.isVisible = false
            holder.videoContainer.isVisible = false
            holder.progressView.isVisible = false
            holder.videoContainer.isVisible = false
            holder.controllerContainer.isVisible = false
            previewList[position]?.let {
                // Only image and GIF loads report progress, registered under the item's path and
                // keyed to the holder's current adapter position.
                if(it.mediaType == MediaType.IMAGE.code||it.mediaType == MediaType.GIF.code){
                    holder.progressView.progress = 0
                    HandSomeGlideModule.registerListener(it.path, ProgressListener(WeakReference(holder), holder.adapterPosition))
                }
                when {
                    it.mediaType == MediaType.VIDEO.code -> {
                        bindVideoItem(holder,it)
                    }
                    it.mediaType == MediaType.IMAGE.code -> {
                        bindImageItem(holder,it)
                    }
                    it.mediaType == MediaType.GIF.code -> {
                        bindGifItem(holder,it)
                    }
                    else -> {}
                }
            }
            holders.add(holder)
        }

        /**
         * GIFs are drawn into the plain ImageView, since the zoom view only takes the bitmap path
         * used for still images.
         */
        private fun bindGifItem(holder: MediaViewHolder, it: PreviewData?) {
            holder.imageView.isVisible = false
            holder.coverView.isVisible = true
            Glide.with(holder.itemView).asGif()
                .load(it?.path)
                .listener(createImageListener(it?.path, WeakReference(holder)))
                .into(holder.coverView)
        }

        private fun bindImageItem(holder: MediaViewHolder, it: PreviewData?) {
            holder.imageView.isVisible = true
            // Sets the zoom view's minimum scale to 3.0 before the bitmap arrives.
            holder.imageView.minScale = 3.0F
            Glide.with(holder.itemView.context)
                .load(it?.path)
                .listener(
                    CoverRequestListener( it?.path, WeakReference<MediaViewHolder>(holder),holder.adapterPosition)
                )
                .into(ScaleImageTarget(holder, holder.adapterPosition))
        }

        private fun createImageListener(
            path: String?,
            weakReference: WeakReference<MediaViewHolder>
        ): ImageRequestListener {
            return ImageRequestListener( path, weakReference)
        }

        /**
         * A new player is created and attached for every video bind. Playback starts when the
         * page is attached to the window.
         */
        private fun bindVideoItem(holder: MediaViewHolder, it: PreviewData?) {
            holder.videoContainer.isVisible = true
            holder.coverView.isVisible = false
            val factory = ITXVideoFactory.Builder()
            // Clears the adapter's reference if it points at the player about to be released, so
            // the activity's pause and resume never reach a released player.
            if (holder.player === player) player = null
            // A rebound holder may still carry the player from its previous video, which is
            // released before a new one is made.
            holder.player?.release()
            holder.player = factory.create(null)
            holder.player?.attach(holder.videoContainer)
        }

        /**
         * The page entering the window becomes the adapter's current player and starts playing its
         * item's path.
         */
        override fun onViewAttachedToWindow(holder: MediaViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.player?.let { p ->
                player = p
                // getOrNull skips playback when the adapter position is unknown, e.g. -1 while the
                // holder is being laid out.
                previewList.getOrNull(holder.adapterPosition)?.path?.let { path -> p.play(path) }
            }
        }

        override fun getItemCount(): Int = previewList.size

        override fun onViewDetachedFromWindow(holder: MediaViewHolder) {
            super.onViewDetachedFromWindow(holder)
            AppUtils.i("----AIBFMultiMediaPreviewActivity---onViewDetachedFromWindow--------")
            // Hides a spinner that may still be showing from a load that never finished.
            holder.progressView.isVisible = false
            // Detaching a page pauses its own player, so a video scrolled off screen stops.
            holder.player?.pause()
        }

        /**
         * A recycled holder gives up its player for good: it is removed from tracking, unlinked
         * from the current player and released.
         */
        override fun onViewRecycled(holder: MediaViewHolder) {
            super.onViewRecycled(holder)
            holders.remove(holder)
            if (holder.player === player) player = null
            holder.player?.release()
            holder.player = null
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
            LayoutInflater.from(parent.context).inflate(R.layout.item_ai_bf_mm_preview_layout,parent,false).let {
                return MediaViewHolder(it)
            }
        }

    }

    // Content must be set before the synthetic view properties are used, and readIntent must run
    // first because the indicator and pager read mediaList and position.
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTranslucentStatusBar(window, Color.BLACK, false)
        setContentView(R.layout.activity_ai_bf_mmp_layout)
        readIntent()
        updateIndicator()
        initListeners()
        initPager()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every tracked player except the current one, which is paused and released just
        // after, so no player is released twice here.
        adapter?.holders?.forEach { h -> if (h.player !== adapter?.player) h.player?.release(); h.player = null }
        adapter?.holders?.clear()
        adapter?.player?.pause()
        adapter?.player?.release()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only the player of the most recently attached video page.
        adapter?.player?.resume()
    }

    override fun onStop() {
        super.onStop()
        // Pausing in onStop keeps a video from playing on while the screen is hidden.
        adapter?.player?.pause()
    }


    // The keys here are the same ones readIntent and updateIndicator read, so launch and the
    // activity must stay in step.
    companion object Launcher {
        private const val KEY_MEDIA_LIST         = "multi_media_list_key"
        private const val MULTI_DOWNLOAD_KEY     = "multi_download_key"
        private const val KEY_POSITION           = "multi_media_position_key"
        /**
         * download controls whether the download button is shown; it defaults to true, as does the
         * reader of that extra.
         */
        fun launch(messages: ArrayList<PreviewData>, position: Int, download: Boolean = true) {
            val bundle = Bundle().apply {
                putParcelableArrayList(KEY_MEDIA_LIST, messages)
                putInt(KEY_POSITION, position)
                putBoolean(MULTI_DOWNLOAD_KEY,download)
            }
            AppUtils.startActivity(this,AIBFMultiMediaPreviewActivity::class.java,bundle)
        }
    }
}
