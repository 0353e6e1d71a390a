/*
 * Lets the user pick a cover frame from a single local video and hands it back to the calling
 * activity. The companion launch checks for exactly one video item and starts the activity for a
 * result. onCreate sizes the views, reads the media, registers the TextureView listener, starts
 * the percent collector and renders eight thumbnails off the main thread. Once the surface exists,
 * a MediaPlayer draws onto it. Dragging the selector over the thumbnail strip turns its offset
 * into a time, sends it through percentFlow into seekVideo, and each finished seek copies the
 * TextureView frame into the large cover view. Confirming saves the current frame as a JPEG and
 * returns the media with coverPath set.
 */
package com.zenmerex.handsome.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.MeteorMultiMediaFileUtils
import com.luck.picture.lib.tools.MultiMediaBitmapUtils
import com.zenmerex.adventive.VideoClipper
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer

import app.log.DebugLog as Logger
import app.ui.progress.ProgressDialogs
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.FileUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.util.UriUtils
import app.util.AppContextHolder as AppContext
import app.toast.ToastUtils

import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope as activityScope
import unnamed.setSize
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect

import java.io.File
import java.util.ArrayList

/**
 * 封面选择
 */
class VideoCoverTextureActivity : BaseToolbarActivity(),View.OnTouchListener, TextureView.SurfaceTextureListener {

    companion object {

        /**
         * Subdirectory appended to the chosen cache root; it ends in a separator, so the result is
         * a directory path.
         */
        private val COVER_CACHE_SUBPATH = File.separator + "cover_cache" + File.separator + "video_cover" + File.separator

        /**
         * Returns silently for an empty list, more than one item or a non-video MIME type. It also
         * does nothing when IActivityOwner reports no visible activity; otherwise the result comes
         * back to that activity's onActivityResult under requestCode.
         */
        fun launch(images: ArrayList<LocalMedia>,requestCode:Int){
            if (images.isEmpty()){
                return
            }
            val list = images
            if (list.size > 1) {
                return
            }

            val localMedia = list[0]
            val videoCheck = localMedia.mimeType
            if (!PictureMimeType.isHasVideo(videoCheck)) {
                return
            }
            loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()?.let { activity ->
                val intent = Intent(activity, VideoCoverTextureActivity::class.java)
                val bundle = Bundle()
                // The key must match the one fetchIntentData reads.
                bundle.putParcelable("extra_video_cover", localMedia)
                intent.putExtras(bundle)
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    private var cancelTextView: TextView? = null
    private var confirmTextView: TextView? = null
    private var localMedia:LocalMedia? = null

    /**
     * X of the previous touch event, truncated to whole pixels; MOVE uses it to compute the
     * per-event delta.
     */
    private var lastTouchX = 0

    /**
     * Written on every touch and read by emitCurrentPercent inside coroutines to tell whether the
     * finger has lifted.
     */
    @Volatile
    private var lastTouchEvent:MotionEvent? = null
    private var downTouchX = 0
    private var touchDeltaX = 0F
    /**
     * Selector offset divided by the travel width, so it normally runs from 0 at the left edge to
     * 1 at the right edge.
     */
    private var coverPercent = 0F
    /**
     * Current translationX of the selector, kept within 0 and the strip width minus the selector
     * width.
     */
    private var scrollOffsetPx = 0F
    private var mediaPlayer: MediaPlayer? = null
    private var previewSurface:Surface? = null
    private var coverJob:Job? = null
    /**
     * Internal cache by default; resolveCacheDir swaps in the external cache when storage is
     * mounted.
     */
    private var cacheDirPath:String = AppContext.getContext().cacheDir.toString() + COVER_CACHE_SUBPATH
    /**
     * One slot per thumbnail; the index is the same frame index that generateMiniCovers passes to
     * loadMiniCover.
     */
    private val miniCoverViews = arrayOfNulls<ImageView>(8)
    private var coverSizePx = ResourceUtils.getDimension(R.dimen.dp_55).toFloat()
    /**
     * Replaced by initMiniCovers, which must run before resizeCoverView reads it.
     */
    private var miniCoverWidthPx = ResourceUtils.getDimension(R.dimen.dp_45).toFloat()
    /**
     * Carries seek targets in milliseconds despite its name. It has no replay or buffer, so emit
     * suspends until the collector in observeSeekPercent takes the value.
     */
    val percentFlow = MutableSharedFlow<Int>()
    /**
     * Last position passed to seekVideo; it starts at -1 so the first seek is never skipped as a
     * duplicate.
     */
    @Volatile
    private var lastSeekTarget = -1
    /**
     * Used as the first seek position and as the floor below which a completed seek does not
     * capture a frame.
     */
    val seekThreshold = 1
    /**
     * Subtracted from the duration so seek and thumbnail targets stop this many milliseconds
     * before the end.
     */
    val coverOffsetMs = 180

    val videoClipper: VideoClipper? = VideoClipper(this)

    /**
     * Videos longer than this seek to the closest sync frame rather than the exact frame.
     */
    private val longVideoThresholdMs = 30_000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_video_cover)

        // Order matters: thumbnails are created before the cover view reads their width, media is
        // read before thumbnails and sizing use it, and the collector starts before any drag can
        // emit.
        resolveCacheDir()

        initMiniCovers()

        resizeCoverView()

        fetchIntentData()

        registerSurfaceListener()

        observeSeekPercent()

        generateMiniCovers()

        resizeTextureView()
    }

    /**
     * Captures eight evenly spaced frames on the IO dispatcher and posts each one to the main
     * thread. Frames that come back null leave the placeholder in that slot.
     */
    private fun generateMiniCovers() {
        activityScope.launch(Dispatchers.IO) {
            val indices = 0..7
            val media = localMedia ?: return@launch
            val sourcePath = media.path
            if (sourcePath.isNullOrEmpty()) {
                return@launch
            }

            val videoFile = sourcePath.run {
                MeteorMultiMediaFileUtils.getMultiMediaFile(this)
            }

            // The null test comes after isFileNonEmpty, so that helper must accept null.
            if (!FileUtils.isFileNonEmpty(videoFile) || videoFile == null) {
                return@launch
            }

            val videoPath = videoFile.path ?: return@launch
            val totalDuration = media.duration - coverOffsetMs
            // Seven intervals give eight frames from start to the trimmed end. For example, a
            // duration of 7180 gives 7000 and a step of 1000, so frames are taken at 0, 1000 …
            // 7000 ms, or 0 to 7 seconds.
            val framingDurationMs = totalDuration / 7L
            for (index in indices) {
                val timeMs = index * framingDurationMs
                val timestamp = timeMs / 1000.0f
                var snapshotWidth = ResourceUtils.getDimension(R.dimen.dp_55).toFloat()
                var snapshotHeight = ResourceUtils.getDimension(R.dimen.dp_55).toFloat()
                // 根据width和height计算cover的width和height
                val scaleRatio = (media.width * 1.0f) / media.height
                // The short side stays at dp_55 and the long side scales. A 1920x1080 video gives
                // a width of dp_55 / 1080 * 1920, about 1.78 times dp_55.
                if (scaleRatio >= 1f) {
                    snapshotWidth = snapshotHeight / media.height * media.width
                } else {
                    snapshotHeight = snapshotHeight / media.width * media.height
                }

                var newTimestamp = timestamp
                // A request for time zero is moved to 0.1 s.
                if (newTimestamp == 0.0F) {
                    newTimestamp = 0.1F
                }
                if (newTimestamp == media.duration / 1000.0F) {
                    newTimestamp = media.duration / 1000.0F - coverOffsetMs
                }

                val result = videoClipper?.captureSnapshot(
                    VideoClipper.SnapshotRequest(
                        videoPath,
                        snapshotWidth.toInt(),
                        snapshotHeight.toInt(),
                        newTimestamp
                    )
                )
                if (result != null) {
                    withContext(Dispatchers.Main) {
                        loadMiniCover(result.filePath, index)
                    }
                }
            }
        }
    }

    // 根据视频宽高比调整预览尺寸
    private fun resizeTextureView() {
        // Posted so the container has been laid out and its height is known. The width is the
        // screen width minus dp_16 on each side.
        findViewById<FrameLayout>(R.id.fl_video)?.post {
            val previewContainer = findViewById<FrameLayout>(R.id.fl_video)
            val containerHeight = previewContainer.height.toFloat()
            val containerWidth = (ResourceUtils.getScreenWidth() - ResourceUtils.getDimension(R.dimen.dp_16) * 2).toFloat()

            localMedia?.let {
                val preViewHWRatio = containerHeight * 1.0f / containerWidth
                val videoHWRatio = it.height * 1.0f / it.width

                // Landscape or square video is fitted to the width.
                if (videoHWRatio <= 1) {
                    val scale = containerWidth / it.width
                    val newHeight = it.height * scale
                    Logger.i("handleResizeTextureView---scale--" + scale + "-height-" + newHeight)
                    findViewById<TextureView>(R.id.ttView_preView).setSize(containerWidth, newHeight)
                } else if (videoHWRatio <= preViewHWRatio) {
                    val scale = containerWidth / it.width
                    val newHeight = it.height * scale
                    Logger.i("handleResizeTextureView---scale--" + scale + "-height-" + newHeight)
                    findViewById<TextureView>(R.id.ttView_preView).setSize(containerWidth, newHeight)
                } else {
                    // Taller portrait video is fitted to the height. For example, a 1000x1200
                    // container (ratio 1.2) and a 720x1280 video (ratio about 1.78) give a scale
                    // of 1200/1280 = 0.9375 and a width of 675.
                    val scale = containerHeight / it.height
                    val newWidth = it.width * scale
                    Logger.i("handleResizeTextureView---scale--" + scale + "-width-" + newWidth)
                    findViewById<TextureView>(R.id.ttView_preView).setSize(newWidth, containerHeight)
                }
            }
        }
    }

    /**
     * Makes the large cover view a square ten dp wider than one thumbnail.
     */
    private fun resizeCoverView() {
        val coverLayoutWidth = miniCoverWidthPx + ResourceUtils.getDimension(R.dimen.dp_10)
        coverSizePx = coverLayoutWidth

        findViewById<ImageView>(R.id.iv_cover_55).setSize(coverSizePx,coverSizePx)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放
        releasePlayer()
    }

    /**
     * The player is only prepared when the media's real path passes isFileCached; otherwise the
     * preview stays empty.
     */
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        previewSurface = Surface(texture)

        if (FileUtils.isFileCached(localMedia?.realPath)) {
            preparePlayer(localMedia?.realPath)
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself once the player has
     * stopped using it.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        previewSurface = null

        mediaPlayer?.run {
            stop()
            release()
        }

        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }

    /**
     * prepare() blocks until the player is ready, then the first seek goes to seekThreshold. Any
     * exception releases and nulls the player, so later seeks and release do nothing.
     */
    private fun preparePlayer(videoPath: String?) {
        if (videoPath.isNullOrEmpty()) {
            return
        }
        try {
            mediaPlayer = MediaPlayer()

            mediaPlayer?.setDataSource(videoPath)
            mediaPlayer?.setSurface(previewSurface)

            mediaPlayer?.prepare()
            seekVideo(seekThreshold)

            // 这个回调表示seek完成的回调
            mediaPlayer?.setOnSeekCompleteListener {
                // The first seek lands at or below the threshold and captures nothing; the large
                // cover then shows thumbnail 0, set by loadMiniCover.
                if (it.currentPosition > seekThreshold) {
                    captureCoverFrame()
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    // seekTo -> seek -> seekComplete -> captureCoverFrame

    private fun seekVideo(position:Int) {
        // Repeated targets are dropped, so an UP event re-emitting the same time triggers no
        // second seek.
        if (position == lastSeekTarget) {
            return
        }
        // A target of 0 becomes 2 ms, which is above the threshold, so the seek-complete listener
        // still captures a frame.
        val percent = if (position == 0) {seekThreshold + 1} else position
        val seekMode = localMedia?.let { media ->
            when {
                // Near the end an exact seek is used. For example, with a duration of 10000, a
                // position of 9700 gives 360 + 9700 >= 10000, so the mode is SEEK_CLOSEST. A 60000
                // ms video at 20000 gets SEEK_CLOSEST_SYNC.
                coverOffsetMs * 2 + position >= media.duration -> {
                    MediaPlayer.SEEK_CLOSEST
                }
                media.duration > longVideoThresholdMs -> {
                    MediaPlayer.SEEK_CLOSEST_SYNC
                }
                else -> {
                    MediaPlayer.SEEK_CLOSEST
                }
            }
        } ?: MediaPlayer.SEEK_CLOSEST
        mediaPlayer?.apply {
            // The seek-mode overload only exists from API 26; older devices use the default
            // seekTo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekTo(percent.toLong(), seekMode)
            } else {
                seekTo(percent)
            }
        }
        lastSeekTarget = position

        findViewById<TextureView>(R.id.ttView_preView).visibility = View.VISIBLE
    }

    /**
     * Attached to the thumbnail strip only after its last thumbnail loads. Events outside the
     * strip's hit rect go to the activity's onTouchEvent.
     */
    override fun onTouch(v: View?, motionEvent: MotionEvent?): Boolean {
        lastTouchEvent = motionEvent

        if (v == findViewById<LinearLayout>(R.id.ll_cover_mini_cover)) {
            if (motionEvent == null) {
                return super.onTouchEvent(motionEvent)
            }

            val miniCoverRect = Rect()
            findViewById<LinearLayout>(R.id.ll_cover_mini_cover).getHitRect(miniCoverRect)
            if (!miniCoverRect.contains(motionEvent.x.toInt(), motionEvent.y.toInt())) {
                return super.onTouchEvent(motionEvent)
            }

            when {
                // DOWN centres the selector under the finger.
                motionEvent.action == MotionEvent.ACTION_DOWN -> {
                    lastTouchX = motionEvent.x.toInt()
                    downTouchX = lastTouchX
                    setScrollHorizontalPosition((downTouchX - findViewById<LinearLayout>(R.id.ll_cover_55).measuredWidth / 2).toFloat(), false)

                }
                // MOVE shifts the selector by the distance since the previous event.
                motionEvent.action == MotionEvent.ACTION_MOVE -> {
                    touchDeltaX = motionEvent.x - lastTouchX
                    scrollByDelta(false, touchDeltaX)
                    lastTouchX = motionEvent.x.toInt()
                }
                // On release the current percent is emitted again; seekVideo ignores it when it
                // matches the last target.
                motionEvent.action == MotionEvent.ACTION_CANCEL || motionEvent.action == MotionEvent.ACTION_UP -> {
                    activityScope.launch {
                        emitScrollCover(coverPercent)
                    }
                }
            }
        } else {
            return super.onTouchEvent(motionEvent)
        }
        return true
    }

    /**
     * Moves the cache to external storage only when it is mounted and the external cache dir
     * exists.
     */
    private fun resolveCacheDir() {
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            if (AppContext.getContext().externalCacheDir != null) {
                val externalCacheDir = AppContext.getContext().externalCacheDir
                cacheDirPath = externalCacheDir.absolutePath + COVER_CACHE_SUBPATH
            }
        }
    }

    /**
     * Cancels an unfinished earlier capture so only the newest frame reaches the cover. The bitmap
     * is read on the main thread, the default for lifecycleScope.
     */
    private fun captureCoverFrame() {
        if (coverJob != null && coverJob?.isCancelled == false) {
            coverJob?.cancel()
        }
        coverJob = activityScope.launch {
            val textureView = findViewById<TextureView>(R.id.ttView_preView)
            val bitmap = textureView.bitmap
            bitmap?.let {
                val bitmapWidth = it.width
                val bitmapHeight = it.height
                Logger.i("handleCover55--bitmapWidth--" + bitmapWidth + "--bitmapHeight--" + bitmapHeight)
                // bitmap加载到view中
                if (bitmapWidth > 0 && bitmapHeight > 0) {
                    showCoverFrame(it)
                }
            }
        }
    }

    private fun showCoverFrame(bitmap: Bitmap?) {
        findViewById<ImageView>(R.id.iv_cover_55)?.let { coverView ->
            coverView.post {
                findViewById<ImageView>(R.id.iv_cover_55)?.apply {
                    setImageBitmap(bitmap)
                }
                findViewById<ImageView>(R.id.iv_cover_55)?.apply {
                    requestLayout()
                }
            }
        }
    }

    /**
     * Splits the padded screen width into eight squares. For example, a 1080 px screen with dp_16
     * = 48 px gives 984 / 8 = 123 px per thumbnail.
     */
    private fun initMiniCovers() {
        val coverLayoutWidth = (ResourceUtils.getScreenWidth() - ResourceUtils.getDimension(R.dimen.dp_16) * 2) / 8f

        miniCoverWidthPx = coverLayoutWidth

        Logger.i("---handleMiniCover--miniCoverWidth--$miniCoverWidthPx")
        miniCoverViews.indices.forEach { index: Int ->
            miniCoverViews[index] = ImageView(this@VideoCoverTextureActivity)
            miniCoverViews[index]?.scaleType = ImageView.ScaleType.CENTER_CROP
            miniCoverViews[index]?.setImageResource(R.drawable.shape_9bee64a3)
            miniCoverViews[index]?.layoutParams = ViewGroup.LayoutParams(coverLayoutWidth.toInt(), coverLayoutWidth.toInt())
            findViewById<LinearLayout>(R.id.ll_cover_mini_cover).addView(miniCoverViews[index])
        }
    }

    /**
     * Called from the toolbar builder after both text views are assigned; null views get no
     * listener.
     */
    private fun bindClickListeners() {
        cancelTextView?.setOnClickListener {
            finish()
        }

        confirmTextView?.setOnClickListener {
            selectCover()
        }
    }

    /**
     * 选择封面
     *
     */
    private fun selectCover() {
        // Without a rendered frame there is nothing to save, so no progress dialog is shown.
        if (findViewById<TextureView>(R.id.ttView_preView)?.bitmap == null) {
            return
        }

        ProgressDialogs.showDefaultProgress(this)

        val textureView = findViewById<TextureView>(R.id.ttView_preView)
        val bitmap = textureView?.bitmap
        if (bitmap != null) {
            Logger.i("handleSelectCover----TextureView--width--" + bitmap.width + "--height--" + bitmap.height)
            // The JPEG is written on IO under a millisecond-timestamp name, then the dialog is
            // dismissed on the main thread in both the success and failure branches.
            activityScope.launch(Dispatchers.IO) {
                val saveName = System.currentTimeMillis().toString() + ".jpg"
                val filePath = MultiMediaBitmapUtils.saveBitmapToLocal(bitmap,cacheDirPath,saveName)
                if (!filePath.isNullOrBlank()) {
                    Logger.i("----handleSelectCover---filePath--" +  filePath)
                    withContext(Dispatchers.Main) {
                        ProgressDialogs.dismissDefaultProgress(this@VideoCoverTextureActivity)
                        // The media's coverPath is updated in place and the item is returned as a
                        // single-item list under "resource_list".
                        localMedia?.let { it.coverPath = filePath
                            val selectList = ArrayList<LocalMedia>()
                            selectList.add(it)
                            val resultIntent =
                                Intent().putParcelableArrayListExtra("resource_list", selectList)
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        ToastUtils.show("选择封面失败，请稍后再试~")
                        ProgressDialogs.dismissDefaultProgress(this@VideoCoverTextureActivity)
                    }
                }
            }
        }
    }

    /**
     * Collects for as long as the activity's lifecycle scope lives; every value becomes a seek.
     */
    private fun observeSeekPercent() {
        activityScope.launch {
            percentFlow.collect {
                seekVideo(it)
            }
        }
    }

    private suspend fun emitCurrentPercent(currentTimeMs:Int) {
        if (isTouchReleased(lastTouchEvent)) {
            percentFlow.resetReplayCache()
        }
        Logger.i("handleEmitCurrentPercent--currentTime--$currentTimeMs")
        percentFlow.emit(currentTimeMs)
    }

    /**
     * Maps a fraction to a time on the trimmed duration. For example, a duration of 10180 and a
     * percent of 0.5 give (10180 - 180) * 0.5 = 5000 ms.
     */
    suspend fun emitScrollCover(currentPercent: Float) {
        localMedia?.let {
            val duration = it.duration - coverOffsetMs
            val currentTimeMs = (duration * currentPercent).toInt()
            Logger.i("handleScrollVideoCover--currentPercent-$currentPercent-currentTime-$currentTimeMs")
            // seekTo
            emitCurrentPercent(currentTimeMs)
        }
    }

    private fun isTouchReleased(touchEvent: MotionEvent?):Boolean {
        return touchEvent != null && (touchEvent.action == MotionEvent.ACTION_CANCEL || touchEvent.action == MotionEvent.ACTION_UP)
    }

    /**
     * Moves the selector relative to its current offset; the clamping happens in
     * setScrollHorizontalPosition.
     */
    private fun scrollByDelta(performClick: Boolean, dx: Float) {
        setScrollHorizontalPosition(scrollOffsetPx + dx, performClick)
    }

    /**
     * Each call launches a main-thread coroutine that clamps the offset, moves the selector and
     * emits the new time. The percent divides by the fl_cover width minus the selector width. For
     * example, 984 - 133 = 851, and an offset of 425.5 gives 0.5.
     */
    private fun setScrollHorizontalPosition(deltaX: Float, performClick: Boolean) {
        activityScope.launch {
            scrollOffsetPx = deltaX.coerceAtLeast(0F).coerceAtMost((findViewById<LinearLayout>(R.id.ll_cover_mini_cover).measuredWidth - findViewById<LinearLayout>(R.id.ll_cover_55).measuredWidth).toFloat())
            findViewById<LinearLayout>(R.id.ll_cover_55).translationX = scrollOffsetPx

            val realPercent = scrollOffsetPx * 1.0F
            val deltaWidth = findViewById<FrameLayout>(R.id.fl_cover).measuredWidth - findViewById<LinearLayout>(R.id.ll_cover_55).measuredWidth
            coverPercent = realPercent / deltaWidth.toFloat()

            emitScrollCover(coverPercent)
        }
    }

    /**
     * Leaves localMedia null when the extra is missing, and the later steps then return early.
     */
    private fun fetchIntentData() {
        intent?.apply {
            extras?.let {
                val localMedia = it.getParcelable<LocalMedia>("extra_video_cover")
                localMedia?.let { media ->
                    this@VideoCoverTextureActivity.localMedia = media

                    Logger.i("handleFetchData--height-${media.height}--width--${media.width}")

                }
            }
        }
    }

    private fun registerSurfaceListener() {
        findViewById<TextureView>(R.id.ttView_preView).surfaceTextureListener = this
    }

    /**
     * reset() before release() returns the player to its idle state; the field is cleared so a
     * second call does nothing.
     */
    private fun releasePlayer() {
        mediaPlayer?.run {
            if (isPlaying) {
                start()
            }
            reset()
            release()
            mediaPlayer = null
        }
    }

    /**
     * Runs on the main thread for each captured frame. Slot 0 also fills the large cover, and only
     * slot 7 turns on dragging.
     */
    @Synchronized
    private fun loadMiniCover(coverPath:String?,index:Int) {
        miniCoverViews[index]?.let { miniCoverView ->
            Glide.with(this).load(coverPath).into(miniCoverView)
        }

        if (index == 0) {
            findViewById<ImageView>(R.id.iv_cover_55)?.setImageURI(UriUtils.getUri(coverPath))
        }
        if (index == 7) {
            findViewById<LinearLayout>(R.id.ll_cover_mini_cover).post {
                findViewById<LinearLayout>(R.id.ll_cover_mini_cover).setOnTouchListener(this@VideoCoverTextureActivity)
            }
        }
    }

    /**
     * Hides the default back button and title, inflates the cancel/confirm bar into the custom
     * view, then wires the clicks.
     */
    override fun getToolbarConfig(): BaseToolbar {
        return CustomToolbar { customView ->
            customView.findViewById<ImageView>(R.id.toolbar_back_btn).visibility = View.GONE
            customView.findViewById<TextView>(R.id.toolbar_title_tv).visibility = View.GONE
            val rootView = LayoutInflater.from(this@VideoCoverTextureActivity).inflate(R.layout.toolbar_cover_choose,customView,true)
            cancelTextView = rootView.findViewById(R.id.tv_cancel)
            confirmTextView = rootView.findViewById(R.id.tv_confirm)
            bindClickListeners()
        }
    }
}
