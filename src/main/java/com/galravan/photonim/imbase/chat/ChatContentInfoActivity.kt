/*
 * Shows a swipeable, full-screen pager of chat media (still images, GIFs and videos), built from a
 * snapshot of IMOperationHelper.sendingList taken in onCreate. open() passes the start index and a
 * login id. onCreate then sets the cache directory, reads the extras, fills the page indicator and
 * download button, and attaches a ViewPager2 adapter. Each bind first draws a thumbnail and then
 * loads the full media: through Glide with per-URL progress listeners, or for videos from a local
 * file, a cached download or a fresh MultiMediaDownloadHelper download into cachePath. The shared
 * state is currentPosition, the single loadJob progress ticker and the adapter's set of bound
 * holders, all released in onDestroy.
 */
package com.galravan.photonim.imbase.chat

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.im.helper.IMOperationHelper
import app.navigation.logObject
import app.navigation.startVisibleActivityWithBundle
import app.network.Http
import app.toast.ToastUtils
import app.toolbar.BaseToolbar
import app.util.AppContextHolder
import app.util.NetworkUtils as NetUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.util.UriUtils
import app.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.galravan.photonim.imbase.R
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.view.ProgressCircle
import com.zenmerex.adventive.HandSomeGlideModule
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.share.helper.DownloadHelper
import kotlinx.coroutines.Job
import unnamed.setSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import media.download.MultiMediaDownloadHelper
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Uses BaseToolbarActivity only as a base. The back button, download button and page indicator are
 * plain views in activity_chat_content_info, wired up in initViewPage and initIndicator.
 */
class ChatContentInfoActivity : BaseToolbarActivity() {
    /**
     * Stays null until the coroutine in initViewPage runs. onPageSelected and onDestroy reach it
     * through ?. so they work before it is assigned.
     */
    private var adapter: SimpleViewPage2Adapter? = null

    /**
     * The two extra keys are read back through positionKey and EXTRA_CHAT_LOGIN_ID in
     * readIntentExtras, so open() and the reader always use the same strings.
     */
    companion object {
        private var positionExtraKey = "extra_chat_position"
        private var loginIdExtraKey = "extra_chat_login_id"
        /**
         * Starts and ends with a separator, so a cache root plus this suffix plus guid + ".mp4"
         * makes a full file path, e.g. "<cacheDir>/meteorIm/im_multi_media/<guid>.mp4".
         */
        private val mediaDirSuffix =
            File.separator + "meteorIm" + File.separator + "im_multi_media" + File.separator
        val positionKey: String
            get() = positionExtraKey
        val EXTRA_CHAT_LOGIN_ID: String
            get() = loginIdExtraKey

        /**
         * position indexes IMOperationHelper.sendingList, which must already be filled, because
         * onCreate copies it. readIntentExtras expects a non-null loginId in the bundle.
         */
        fun open(position: Int, loginId: String?) {
            val bundle = Bundle().apply {
                putInt(positionKey, position)
                putString(EXTRA_CHAT_LOGIN_ID, loginId)
            }
            startVisibleActivityWithBundle(
                ChatContentInfoActivity::class.java,
                bundle
            )
        }
    }

    /**
     * Defaults to the internal cache dir. initCachePath may replace it with the external cache dir
     * before any download reads it.
     */
    private var cachePath =
        AppContextHolder.getContext().cacheDir.absolutePath + mediaDirSuffix
    private var initialPosition = 0
    /**
     * Follows the selected page through onPageSelected. The download button uses it to pick which
     * entry to download.
     */
    private var currentPosition = 0
    private var loginId = ""
    /**
     * The adapter's own list, filled by addAll, so clearing IMOperationHelper.sendingList in
     * onDestroy does not empty the pages on screen.
     */
    private var sendInfos = CopyOnWriteArrayList<MultiMediaSendInfo>()
    /**
     * Holds the one progress-bar ticker that may run at a time. handleMediaProcess cancels the
     * previous one before launching, and stopVideo and onDestroy cancel it.
     */
    private var loadJob: Job? = null

    /**
     * Order matters: initCachePath must come before any download builds file names, and
     * readIntentExtras must come before initIndicator, which reads initialPosition and
     * sendInfos.size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTranslucentStatusBar(window, Color.BLACK, false)
        setContentView(R.layout.activity_chat_content_info)
        initCachePath()
        readIntentExtras()
        initIndicator()
        initViewPage()
    }

    private fun initCachePath() {
        // Switches to the external cache only when external storage is mounted and
        // externalCacheDir is non-null. Otherwise the internal path set at construction stays.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            AppContextHolder.getContext().externalCacheDir?.let {
                cachePath = it.absolutePath + mediaDirSuffix
            }
        }
    }

    private fun readIntentExtras() {
        intent.extras !!.getString(EXTRA_CHAT_LOGIN_ID) !!.let {
            loginId = it
        }
        initialPosition = intent.extras !!.getInt(positionKey)
        // Copies whatever the sender list holds right now. Entries added to the shared list later
        // do not reach this pager.
        sendInfos.addAll(IMOperationHelper.sendingList)
        // Starting at initialPosition lets the download button act on the opening page before any
        // page-change callback fires.
        currentPosition = initialPosition
    }

    private fun initViewPage() {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }
        // The adapter is created and attached inside a coroutine from getScope, so adapter stays
        // null until that coroutine runs.
        getScope().launch {
            adapter = SimpleViewPage2Adapter(sendInfos)
            findViewById<ViewPager2>(R.id.content_viewpage).adapter = adapter
            // Jumps to the opening page only when initialPosition is a valid index. With 3 items
            // and position 5, the pager stays on page 0.
            if ((adapter?.size ?: 0) > initialPosition) {
                findViewById<ViewPager2>(R.id.content_viewpage).setCurrentItem(
                    initialPosition,
                    false
                )
            }
            findViewById<ViewPager2>(R.id.content_viewpage).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // Ignores indexes past the list. For a valid index it records the page, restarts
                // any video prepared on it and shows a 1-based counter, e.g. index 1 of 5 gives
                // "2/5".
                override fun onPageSelected(index: Int) {
                    super.onPageSelected(index)
                    if ((adapter?.size ?: 0) > index) {
                        currentPosition = index
                        adapter?.resumePlaybackAt(index)
                        findViewById<TextView>(R.id.indicate_tv).text =
                            "${index + 1}/${sendInfos.size}"
                    }
                }
            })
        }
    }

    private fun initIndicator() {
        findViewById<TextView>(R.id.indicate_tv).text =
            "${initialPosition + 1}/${sendInfos.size}"
        // The counter is shown only when there is more than one item.
        findViewById<TextView>(R.id.indicate_tv).visibility =
            if (sendInfos.size > 1) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.download_btn).setOnClickListener {
            // Ignores taps when currentPosition is past the end of the list, e.g. an empty list
            // with position 0.
            if (sendInfos.size <= currentPosition) {
                return@setOnClickListener
            }
            val multiMediaSendInfo = sendInfos[currentPosition]
            val guid = multiMediaSendInfo.guid
            // Without a guid there is no server URL to download from, so only a toast is shown.
            if (guid.isNullOrEmpty()) {
                ToastUtils.showToastCatching("多媒体资源暂时不能下载哦~")
                return@setOnClickListener
            }
            // 10003 takes the MEDIA (.mp4) URL and 10004 the GIF URL. Every other type falls back
            // to the IMAGE "_L.jpg" URL.
            val mediaType =
                when (multiMediaSendInfo.msgType.toInt()) {
                    10003 -> {
                        MediaType2.MEDIA
                    }
                    10004 -> {
                        MediaType2.GIF
                    }
                    else -> {
                        MediaType2.IMAGE
                    }
                }
            // Builds a server URL, not a local path. For a GIF with guid "abc" this is baseUrl +
            // "/chat/abc.gif", which DownloadHelper receives.
            val mediaPath = getPath(guid, mediaType, "")
            DownloadHelper.downLoadMultiMedia(mediaPath)
        }
    }

    /**
     * holders tracks every holder bound and not yet recycled, so resumePlaybackAt can find the
     * holder showing a page. currentHolder is the one it last started.
     */
    private inner class SimpleViewPage2Adapter(private var mSendInfos: CopyOnWriteArrayList<MultiMediaSendInfo>) :
        RecyclerView.Adapter<SimpleViewPage2Adapter.ItemViewHolder>() {

        val holders = mutableSetOf<ItemViewHolder>()
        var currentHolder: ItemViewHolder? = null
        val size: Int
            get() = mSendInfos.size

        /**
         * videoPath is set only once a playable local path is known: a local file, a cached
         * download or a finished download. resumePlaybackAt replays it. It stays null for image
         * and GIF pages.
         */
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var videoPath: String? = null
            var sourceIv: ImageView = itemView.findViewById(R.id.source_picture_iv)
            var scaleIv: SubsamplingScaleImageView = itemView.findViewById(R.id.scale_picture_sSsi)
            val videoContainer: RelativeLayout = itemView.findViewById(R.id.video_container_fl)
            val videoView: VideoView = itemView.findViewById(R.id.and_video_view)
            val controllerContainer: View = itemView.findViewById(R.id.video_controller_container)
            val triggerBtn: ImageView = itemView.findViewById(R.id.video_trigger_btn)
            val playProgressTv: TextView = itemView.findViewById(R.id.video_play_progress_tv)
            val playDurationTv: TextView = itemView.findViewById(R.id.video_play_duration_tv)
            val processSeekBar: SeekBar = itemView.findViewById(R.id.video_process_view)
            val processView: ProgressCircle = itemView.findViewById(R.id.picture_loading_pc)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_item_content_info, parent, false)
            return ItemViewHolder(v)
        }

        override fun getItemCount(): Int {
            return mSendInfos.size
        }

        /**
         * Every page first gets a thumbnail from bindLocalMedia. Then the msgType branch loads the
         * full content: 10003 goes through the video path, and 10002/10004 go through
         * loadMultiMedia. Other types keep only the thumbnail.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Registered before any early return, so pages that only show a toast are still
            // tracked until recycled.
            holders.add(holder)
            logObject("----chatContent---onBindViewHolder------position--$position")
            val mSendInfo = mSendInfos[position]
            // A remote entry without a guid has neither a thumbnail URL nor a media URL, so
            // binding stops after the toast.
            if (mSendInfo.isRemote && mSendInfo.guid.isNullOrEmpty()) {
                ToastUtils.showToastCatching("多媒体资源暂时不能预览哦~")
                return
            }
            val guid = mSendInfo.guid
            val localPath = mSendInfo.localPath
            // 既没有 guid，本地路径又是空串时无法预览
            if (guid.isNullOrEmpty() && (localPath != null && localPath.isEmpty())) {
                ToastUtils.showToastCatching("多媒体资源暂时不能预览哦~")
                return
            }
            // Clears any spinner left over from the item this recycled holder showed before.
            holder.processView.visibility = View.GONE
            logObject(
                "----chatContent---onBindViewHolder------mSendInfo--${
                    Http.instance.gson?.toJson(
                        mSendInfo
                    )
                }"
            )
            //绑定带缩略图的数据
            bindLocalMedia(holder, mSendInfo, mSendInfo.msgType.toInt(), loginId)
            when (mSendInfo.msgType) {
                10003 -> {
                    // May be a server URL or a local path. The "http" prefix check below tells
                    // them apart.
                    val videoPath = resolveVideoPath(mSendInfo)
                    // With no path, the toast text depends on whether read/write permission is
                    // granted, since a missing permission also makes resolveVideoPath skip the
                    // local file.
                    if (videoPath.isNullOrEmpty()) {
                        if (PermissionChecker.checkWriteReadPermission()) {
                            ToastUtils.showToastCatching("资源获取失败，稍后再试~")
                        } else {
                            ToastUtils.showToastCatching("查看资源需要读写权限哦~")
                        }
                        return
                    }
                    // Remote videos are never streamed. handleMultiMediaDownload plays a cached
                    // copy or downloads one into cachePath first.
                    if (videoPath.startsWith("http")) {
                        handleMultiMediaDownload(
                            videoPath,
                            mSendInfo.guid !!,
                            holder
                        )
                    } else {
                        // A local file is loaded, rewound to 0 and paused. The OnPreparedListener
                        // set below then starts playback.
                        getScope().launch {
                            holder.apply {
                                val videoPath = videoPath
                                this.videoPath = videoPath
                                videoView.visibility = View.VISIBLE
                                videoView.setVideoPath(videoPath)
                                videoView.seekTo(0)
                                videoView.pause()
                                processView.visibility = View.GONE
                            }
                        }
                    }
                    // The bar runs from 0 to 100 as a percentage of the video length, with
                    // mSendInfo.duration taken as seconds.
                    holder.processSeekBar.setOnSeekBarChangeListener(object :
                        SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar?,
                            progress: Int,
                            fromUser: Boolean
                        ) {
                        }

                        // Disables pager swiping while the thumb is dragged, so a horizontal drag
                        // moves the bar and not the page. onStopTrackingTouch turns it back on.
                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            logObject("-setOnSeekBarChangeListener---onStartTrackingTouch----")
                            findViewById<ViewPager2>(R.id.content_viewpage).isUserInputEnabled =
                                false
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            if (seekBar != null) {
                                // Percentage to milliseconds, e.g. a 30 s video dragged to 40
                                // gives 30 × 0.4 × 1000 = 12000 ms.
                                val seekTo =
                                    (mSendInfo.duration * (seekBar.progress * 1.0f / 100) * 1000).toInt()
                                logObject("-setOnSeekBarChangeListener---onStopTrackingTouch----" + seekTo)
                                findViewById<ViewPager2>(R.id.content_viewpage).isUserInputEnabled =
                                    true
                                //跳转到拖动的位置
                                holder.videoView.seekTo(seekTo)
                            }
                        }
                    })
                    // Fires once setVideoPath has been prepared, wherever the path came from
                    // (local file, cache hit, download callback or resumePlaybackAt). It turns on
                    // looping and starts playback with the fade-in.
                    holder.videoView
                        .setOnPreparedListener { mp: MediaPlayer ->
                            //准备完成后，处理显示控制布局，隐藏缩略图，
                            //并处理控制显示布局的子view是否存在，
                            //最后调用开始视频播放
                            holder.scaleIv.visibility = View.GONE
                            holder.videoContainer.visibility = View.VISIBLE
                            holder.controllerContainer.visibility = View.VISIBLE
                            holder.videoContainer.visibility = View.VISIBLE
                            holder.processSeekBar.visibility = View.VISIBLE
                            holder.processSeekBar.max = 100
                            holder.controllerContainer.visibility = View.VISIBLE
                            holder.triggerBtn.visibility = View.VISIBLE
                            holder.playProgressTv.visibility = View.VISIBLE
                            holder.playDurationTv.visibility = View.VISIBLE
                            mp.isLooping = true
                            holder.videoView.visibility = View.VISIBLE
                            //进入页面自动播放
                            handleVideoStart(holder, mSendInfo, true)
                        }
                    // The button's selected state mirrors playback: handleVideoStart sets it and
                    // stopVideo clears it, so a tap toggles between the two.
                    holder.triggerBtn.setOnClickListener {
                        if (it.isSelected) {
                            stopVideo(holder)
                        } else {
                            handleVideoStart(holder, mSendInfo, false)
                        }
                    }
                    holder.sourceIv.setTag(R.id.view_index_tag, position)
                }
                // Hides every video control, because a recycled holder may have shown a video
                // before.
                10002, 10004 -> {
                    holder.videoContainer.visibility = View.GONE
                    holder.videoView.visibility = View.GONE
                    holder.controllerContainer.visibility = View.GONE
                    holder.triggerBtn.visibility = View.GONE
                    holder.playProgressTv.visibility = View.GONE
                    holder.playDurationTv.visibility = View.GONE
                    holder.processSeekBar.visibility = View.GONE
                    holder.sourceIv.visibility = View.VISIBLE
                    holder.processView.progress = 0
                    holder.processSeekBar.visibility = View.GONE
                    if (mSendInfo.msgType == 10004) {
                        loadMultiMedia(
                            holder,
                            mSendInfo,
                            MediaType2.GIF,
                            loginId,
                            true
                        )
                    } else {
                        holder.scaleIv.visibility = View.VISIBLE
                        holder.sourceIv.visibility = View.VISIBLE
                        // Sets the SubsamplingScaleImageView's minimum scale for still images
                        // before the full image loads.
                        holder.scaleIv.minScale = 3.0f
                        loadMultiMedia(
                            holder,
                            mSendInfo,
                            MediaType2.IMAGE,
                            loginId,
                            false
                        )
                    }
                }
            }
        }

        override fun onViewAttachedToWindow(holder: ItemViewHolder) {
            super.onViewAttachedToWindow(holder)

            logObject("----chatContent---onViewAttachedToWindow--------")
        }

        /**
         * Hides the download spinner when a page leaves the window, so a half-finished load does
         * not leave it showing on return.
         */
        override fun onViewDetachedFromWindow(holder: ItemViewHolder) {
            super.onViewDetachedFromWindow(holder)
            logObject("----chatContent---onViewDetachedFromWindow--------")
            holder.processView.visibility = View.GONE
        }

        /**
         * Dropping recycled holders keeps resumePlaybackAt from restarting a holder that now shows
         * another item.
         */
        override fun onViewRecycled(holder: ItemViewHolder) {
            super.onViewRecycled(holder)
            holders.remove(holder)
        }

        /**
         * On the first, automatic start the video view fades in while the thumbnail stays visible
         * for 400 ms to cover the switch. A manual restart hides the thumbnail at once. Both paths
         * then start the progress ticker.
         */
        private fun handleVideoStart(
            holder: ItemViewHolder,
            mSendInfo: MultiMediaSendInfo,
            isFirst: Boolean
        ) {
            getScope().launch {
                holder.videoView.start()
                holder.triggerBtn.isSelected = true
                if (! isFirst) {
                    holder.sourceIv.visibility = View.GONE
                } else {
                    holder.sourceIv.visibility = View.VISIBLE
                    playAnimation(holder.videoView, R.anim.meteor_im_anim_show)
                    delay(400)
                    holder.sourceIv.visibility = View.GONE
                }
                // Runs only after start() and the optional delay, so the isPlaying check inside
                // sees the started player.
                handleMediaProcess(holder, mSendInfo)
            }
        }

        /**
         * Pausing also cancels the ticker, so the seek bar stops updating while paused.
         */
        private fun stopVideo(holder: ItemViewHolder) {
            holder.videoView.pause()
            holder.triggerBtn.isSelected = false
            cancelLoadJob()
        }

        private fun handleMediaProcess(
            holder: ItemViewHolder,
            mSendInfo: MultiMediaSendInfo
        ) {
            // No ticker is started for a player that is not playing yet, so the bar only moves
            // after a start.
            if (! holder.videoView.isPlaying) {
                return
            }
            cancelLoadJob()
            loadJob = getScope().launch {
                // 每秒按播放位置刷新进度条
                repeat(Int.MAX_VALUE) {
                    val duration = (mSendInfo.duration * 1000).toDouble()
                    val processValue = holder.videoView.currentPosition * 100 / duration
                    holder.processSeekBar.progress = processValue.toInt()
                    logObject("-------handleMediaProcess--------" + holder.videoView.currentPosition)
                    delay(1000)
                }
            }
        }

        /**
         * Pauses the previous video first. It then makes every holder bound at the new position
         * current, the last match winning, and restarts from videoPath. Holders without a path,
         * such as image pages, become current but play nothing.
         */
        fun resumePlaybackAt(position: Int) {
            currentHolder?.videoView?.pause()
            val againList = mutableListOf<ItemViewHolder>()
            for (holder in holders) {
                if (holder.adapterPosition == position) {
                    againList.add(holder)
                }
            }
            for (holder in againList) {
                currentHolder = holder
                holder.videoPath?.let {
                    currentHolder?.videoView?.setVideoPath(it)
                    currentHolder?.videoView?.start()
                }
            }
        }
    }

    /**
     * Resolves the string through UriUtils.getPath first, so a URI form counts when it maps to a
     * non-empty file. Null or empty input gives false.
     */
    private fun isLocalFileExists(localPath: String?): Boolean {
        if (localPath.isNullOrEmpty()) return false
        val path = UriUtils.getPath(localPath)
        return !path.isNullOrEmpty() && FileUtils.isFileNonEmpty(File(path))
    }

    /**
     * Chooses the URL suffix by type, e.g. guid "abc" as IMAGE gives baseUrl + "/chat/abc_L.jpg".
     * The same string is the key for HandSomeGlideModule.registerListener and unregisterListener.
     */
    @Synchronized
    private fun getPath(guid: String, type: MediaType2, loginId: String): String {
        var path = when (type) {
            MediaType2.MEDIA -> Http.instance.baseUrl + "/chat/" + guid + ".mp4"
            MediaType2.IMAGE -> Http.instance.baseUrl + "/chat/" + guid + "_L.jpg"
            MediaType2.GIF -> Http.instance.baseUrl + "/chat/" + guid + ".gif"

        }
        logObject("----handleDownload---getPath---path-path-$path")

        return path
    }

    /**
     * Gives the same URL as getPath with MEDIA, without the logging.
     */
    private fun getRemoteVideoPath(guid: String): String =
        Http.instance.baseUrl + "/chat/" + guid + ".mp4"

    /**
     * Builds the thumbnail URL with the login id as a query parameter, e.g. guid "abc" and login
     * "7" give baseUrl + "/chat/abc_W270.jpg?login_id=7".
     */
    @Synchronized
    private fun getPathW270(guid: String, loginId: String): String {
        return (Http.instance.baseUrl
                + "/chat/"
                + guid
                + "_W270.jpg" + "?login_id=" + loginId)
            .also {
                logObject("----handleDownload---getPathW270---mThumbnailBuilder-path-$it")
            }
    }

    /**
     * Order of preference: a remote entry with a guid always uses the server URL. Otherwise a
     * readable local file wins. Otherwise the guid URL is used, or null when the guid is null or
     * empty.
     */
    private fun resolveVideoPath(multiMediaSendInfo: MultiMediaSendInfo): String? {
        if (multiMediaSendInfo.isRemote && ! multiMediaSendInfo.guid.isNullOrEmpty()) {
            return getRemoteVideoPath(multiMediaSendInfo.guid !!)
        }
        return if (PermissionChecker.checkWriteReadPermission() &&
            isLocalFileExists(multiMediaSendInfo.localPath)
        ) {
            multiMediaSendInfo.localPath
        } else {
            multiMediaSendInfo.guid?.let {
                if (it.isEmpty()) {
                    null
                } else {
                    getRemoteVideoPath(it)
                }
            }
        }
    }

    /**
     * Glide sends these headers with the request. A GlideUrl's default cache key is its URL
     * string, so two loads of the same URL share the cached result.
     */
    private fun buildMediaGlideUrl(path: String, type: MediaType2, loginId: String): GlideUrl {
        val mediaPath = getPath(path, type, loginId)
        return GlideUrl(
            mediaPath,
            LazyHeaders.Builder()
                .addHeader("User-Agent", Http.instance.sessionId !!)
                .addHeader("Net", NetUtils.getNetType())
                .addHeader("Uuid", Http.instance.userToken)
                .addHeader("Cookie", "api_session=" + Http.instance.deviceToken)
                .build()
        )
    }

    /**
     * Same headers as buildMediaGlideUrl, here for the thumbnail URL.
     */
    private fun buildThumbnailGlideUrl(guid: String, loginId: String): GlideUrl {
        val thumbnailPath = getPathW270(guid, loginId)
        return GlideUrl(
            thumbnailPath,
            LazyHeaders.Builder()
                .addHeader("User-Agent", Http.instance.sessionId.toString())
                .addHeader("Net", NetUtils.getNetType())
                .addHeader("Uuid", Http.instance.userToken)
                .addHeader("Cookie", "api_session=" + Http.instance.deviceToken)
                .build()
        )
    }

    /**
     * Unregisters the progress listener under path when the load ends either way. It hides the
     * spinner only if the holder still shows mPosition. Returning false lets Glide go on to the
     * target.
     */
    private class DrawableLoadListener(
        val path: String,
        private val mHolderReference: WeakReference<SimpleViewPage2Adapter.ItemViewHolder>,
        private val mPosition: Int
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            HandSomeGlideModule.unregisterListener(path)
            val mCardViewHolder = mHolderReference.get()
            if (mCardViewHolder != null && mCardViewHolder.adapterPosition == this.mPosition) {
                mCardViewHolder.processView.visibility = View.GONE
            }
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            HandSomeGlideModule.unregisterListener(path)
            val mCardViewHolder = mHolderReference.get()
            // A holder rebound to another position keeps its current spinner. A holder that has
            // been garbage-collected is skipped by the ?. below.
            if (mCardViewHolder != null && mCardViewHolder.adapterPosition != this.mPosition) {
                return false
            }
            mCardViewHolder?.processView?.visibility = View.GONE
            return false
        }
    }

    /**
     * Updates the spinner with load progress, held through weak references so this listener does
     * not keep the activity or holder alive. It acts only while the activity is not finishing and
     * the holder still shows position.
     */
    private class SimpleUIonProgressListener(
        mReference: WeakReference<ChatContentInfoActivity>,
        mHolderReference: WeakReference<SimpleViewPage2Adapter.ItemViewHolder>,
        position: Int
    ) : HandSomeGlideModule.ProgressUpdateListener {
        private var position = 0
        private var holderRef: WeakReference<SimpleViewPage2Adapter.ItemViewHolder>
        private var activityRef: WeakReference<ChatContentInfoActivity>

        init {
            activityRef = mReference
            holderRef = mHolderReference
            this.position = position
        }

        override val scale: Float
            get() = 1.0f

        override fun onProgressChanged(readLength: Long, totalLength: Long) {
            val activity = activityRef.get()
            val viewHolder = holderRef.get()
            if (viewHolder != null
                && position == viewHolder.adapterPosition
                && activity != null
                && ! activity.isFinishing
            ) {
                // Percentage of bytes read, e.g. 512 of 2048 gives 25.
                val processValue = (readLength * 100.0f / totalLength).toInt()
                logObject("ChatContentInfoActivity--SimpleUIonProgressListener--$processValue")
                viewHolder.processView.progress = processValue
                viewHolder.processView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unregisters under path and hides the holder's spinner when a GIF load ends. Unlike
     * DrawableLoadListener, it does not check which position the holder shows.
     */
    private class GifLoadListener(
        val path: String,
        holderReference: WeakReference<SimpleViewPage2Adapter.ItemViewHolder>
    ) : RequestListener<GifDrawable> {
        private var holderRef: WeakReference<SimpleViewPage2Adapter.ItemViewHolder>

        init {
            this.holderRef = holderReference
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>?,
            isFirstResource: Boolean
        ): Boolean {
            HandSomeGlideModule.unregisterListener(path)
            holderRef.get()?.processView?.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            HandSomeGlideModule.unregisterListener(path)
            holderRef.get()?.processView?.visibility = View.GONE
            return false
        }
    }

    /**
     * Draws full images into scaleIv. It ignores results that arrive after the holder was rebound
     * to another position, and non-bitmap drawables.
     */
    private class SimpleCustomViewTarget(
        private val holder: SimpleViewPage2Adapter.ItemViewHolder,
        private val position: Int
    ) : CustomViewTarget<SubsamplingScaleImageView, Drawable>(holder.scaleIv) {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            if (position != holder.adapterPosition) {
                return
            }
            if (resource is BitmapDrawable) {
                val bitmap: Bitmap = resource.bitmap
                logObject("----handleDownload---SimpleCustomViewTarget-加载完成--size--${bitmap.byteCount}")
                holder.scaleIv.visibility = View.VISIBLE
                holder.sourceIv.visibility = View.GONE
                holder.processView.visibility = View.GONE
                // Hands the decoded bitmap to the scale view, then shows it and hides the
                // thumbnail and spinner.
                holder.scaleIv.setImage(ImageSource.cachedBitmap(resource.bitmap))
            }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceCleared(placeholder: Drawable?) {
        }
    }

    /**
     * Receives MultiMediaDownloadHelper events for one video page. onFileName and onSuccess both
     * play mediaPath, the expected cache file, and not the path or file they are given.
     */
    private class SimpleDownCallBack(
        acWeakReference: WeakReference<ChatContentInfoActivity>,
        mWeakReference: WeakReference<SimpleViewPage2Adapter.ItemViewHolder>,
        position: Int,
        mediaPath: String,
        guid: String
    ) : MultiMediaDownloadHelper.DownloadCallback {
        private var holderRef: WeakReference<SimpleViewPage2Adapter.ItemViewHolder>
        private var activityRef: WeakReference<ChatContentInfoActivity>
        private var adapterPosition = 0
        private var mediaPath: String = ""
        /**
         * Starts at 1, so onProgress never divides by zero before onTotalLength supplies the real
         * size.
         */
        var totalSize: Long = 1

        init {
            this.holderRef = mWeakReference
            this.activityRef = acWeakReference
            this.adapterPosition = position
            this.mediaPath = mediaPath
        }

        override fun onFileName(path: String?) {
            val activity = activityRef.get()
            val holder = holderRef.get()
            if (holder == null || activity == null
                || activity.isFinishing
            ) {
                return
            }
            // The holder may have been recycled for another page while downloading, so nothing is
            // loaded into it then.
            if (adapterPosition != holder.adapterPosition) {
                return
            }
            // Loading the file triggers the OnPreparedListener set in onBindViewHolder, which
            // starts playback.
            activity.getScope().launch {
                holder.videoView.visibility = View.VISIBLE
                holder.videoPath = mediaPath
                holder.videoView.setVideoPath(mediaPath)
                holder.videoView.pause()
                holder.videoView.seekTo(0)
                holder.processView.visibility = View.GONE
            }
        }

        override fun onSuccess(file: File?) {
            val holder = holderRef.get()
            val activity = activityRef.get()
            if (holder != null && activity != null && !activity.isFinishing) {
                if (adapterPosition != holder.adapterPosition) {
                    return
                }
                activity.getScope().launch {
                    // Skips loading when the expected file path is empty.
                    if (mediaPath.isNotEmpty()) {
                        holder.apply {
                            videoPath = mediaPath
                            videoView.visibility = View.VISIBLE
                            videoView.setVideoPath(mediaPath)
                            videoView.pause()
                            videoView.seekTo(0)
                            processView.visibility = View.GONE
                        }
                    }
                }
            }
        }

        override fun onProgress(progress: Long) {
            val viewHolder = holderRef.get()
            if (viewHolder != null) {
                if (adapterPosition != viewHolder.adapterPosition) {
                    return
                }
                // Percentage of bytes, e.g. 300 of 1200 gives 25.
                val targetProgress = progress * 100 / totalSize
                // Drops values outside 0..100, e.g. before onTotalLength arrives totalSize is 1,
                // so 5000 bytes gives 500000 and is ignored.
                if (targetProgress in 0..100) {
                    if (adapterPosition != viewHolder.adapterPosition) {
                        return
                    }
                    // The spinner only moves forward, so smaller or repeated values do not pull it
                    // back.
                    if (viewHolder.processView.progress < targetProgress) {
                        viewHolder.processView.progress = targetProgress.toInt()
                    }
                    if (targetProgress.toInt() == 100) {
                        viewHolder.processView.visibility = View.GONE
                    } else {
                        viewHolder.processView.visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun onTotalLength(totalLength: Long) {
            totalSize = totalLength
        }
    }

    /**
     * Looks for a cached copy named cachePath + guid + ".mp4" and plays it. Otherwise it cancels
     * whatever download the shared helper is running and starts this one. Only one video download
     * is in progress at a time.
     */
    @Synchronized
    private fun handleMultiMediaDownload(
        videoUrl: String,
        guid: String,
        mCardViewHolder: SimpleViewPage2Adapter.ItemViewHolder
    ) {
        getScope().launch {
            val mFile = cachePath + guid + ".mp4"

            logObject("----chatContent---handleMultiMediaDownload--mediaPath---$mFile")
            val hasFile = MultiMediaDownloadHelper.getHelper().fileExists(mFile)
            logObject("----chatContent---handleMultiMediaDownload--exits---$hasFile")
            mCardViewHolder.processView.visibility = View.GONE
            if (hasFile) {
                mCardViewHolder.videoPath = mFile
                mCardViewHolder.videoView.visibility = View.VISIBLE
                mCardViewHolder.videoView.setVideoPath(mFile)
                mCardViewHolder.videoView.pause()
                mCardViewHolder.videoView.seekTo(0)
                mCardViewHolder.processView.visibility = View.GONE
            } else {
                logObject("----chatContent---handleMultiMediaDownload------开始下载---$videoUrl")
                // The helper is obtained with getHelper() each time, so reconfiguring it without
                // cancel() first would mix this download with a running one.
                MultiMediaDownloadHelper.getHelper().cancel()
                MultiMediaDownloadHelper.getHelper().let { helper ->
                    helper.setSavePath(cachePath)
                    helper.setUrl(videoUrl, null)
                    helper.setCallback(
                        SimpleDownCallBack(
                            WeakReference(this@ChatContentInfoActivity),
                            WeakReference(mCardViewHolder),
                            mCardViewHolder.adapterPosition,
                            mFile,
                            guid
                        )
                    )
                    helper.start()
                }
            }
        }
    }


    /**
     * Draws the placeholder shown before loadMultiMedia or the video load finishes. Remote entries
     * get the W270 thumbnail. Local entries are chosen by msgType, and an entry with neither gets
     * nothing.
     */
    private fun bindLocalMedia(
        holder: SimpleViewPage2Adapter.ItemViewHolder,
        multiMediaSendInfo: MultiMediaSendInfo,
        msgType: Int,
        login_id: String
    ) {
        when {
            multiMediaSendInfo.isRemote -> {
                // Remote entries always draw the server thumbnail into sourceIv at screen width,
                // even when a local file also exists.
                val mThumbnailBuilder = buildThumbnailGlideUrl(multiMediaSendInfo.guid !!, login_id)
                holder.sourceIv.visibility = View.VISIBLE
                holder.scaleIv.visibility = View.GONE
                applyThumbnailSize(holder, multiMediaSendInfo)
                Glide.with(this@ChatContentInfoActivity)
                    .asBitmap()
                    .load(
                        mThumbnailBuilder
                    )
                    .centerCrop()
                    .into(holder.sourceIv)
            }
            multiMediaSendInfo.localPath != null -> {
                when (msgType) {
                    // A local still image goes straight into the zoomable scaleIv, so this
                    // placeholder is already the full image.
                    10002 -> {
                        holder.scaleIv.visibility = View.VISIBLE
                        holder.sourceIv.visibility = View.GONE
                        Glide.with(this@ChatContentInfoActivity)
                            .load(multiMediaSendInfo.localPath)
                            .into(SimpleCustomViewTarget(holder, holder.adapterPosition))
                    }
                    10003 -> {
                        holder.sourceIv.visibility = View.VISIBLE
                        holder.scaleIv.visibility = View.GONE
                        // Loads the local video path as a bitmap into sourceIv as its cover frame.
                        Glide.with(this@ChatContentInfoActivity)
                            .asBitmap()
                            .load(multiMediaSendInfo.localPath)
                            .centerCrop()
                            .into(holder.sourceIv)
                        applyThumbnailSize(holder, multiMediaSendInfo)
                    }
                    10004 -> {
                        holder.sourceIv.visibility = View.VISIBLE
                        holder.scaleIv.visibility = View.GONE
                        applyThumbnailSize(holder, multiMediaSendInfo)
                        Glide.with(this@ChatContentInfoActivity)
                            .load(multiMediaSendInfo.localPath)
                            .into(holder.sourceIv)
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Three routes: a remote entry with a guid loads from the server with a progress listener. A
     * readable local file loads directly with no progress. Otherwise the guid URL is used, and
     * with no guid only a missing permission is reported.
     */
    private fun loadMultiMedia(
        holder: SimpleViewPage2Adapter.ItemViewHolder,
        multiMediaSendInfo: MultiMediaSendInfo,
        mMultiType: MediaType2,
        login_id: String,
        isGif: Boolean = false
    ) {
        val localPath = multiMediaSendInfo.localPath
        val guid = multiMediaSendInfo.guid
        if (multiMediaSendInfo.isRemote && !guid.isNullOrEmpty()) {
            val mUrl = buildMediaGlideUrl(guid, mMultiType, login_id)
            val mediaPath = getPath(guid, mMultiType, login_id)
            // Registered before the request starts, and unregistered by GifLoadListener or
            // DrawableLoadListener when the load ends.
            HandSomeGlideModule.registerListener(
                mediaPath,
                SimpleUIonProgressListener(
                    WeakReference(this@ChatContentInfoActivity),
                    WeakReference(holder),
                    holder.adapterPosition
                )
            )
            // GIFs go into the plain sourceIv, because SimpleCustomViewTarget only shows bitmap
            // drawables.
            if (isGif) {
                holder.scaleIv.visibility = View.GONE
                holder.sourceIv.visibility = View.VISIBLE
                Glide.with(this@ChatContentInfoActivity)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(mUrl)
                    .listener(GifLoadListener(mediaPath, WeakReference(holder)))
                    .into(holder.sourceIv)
            } else {
                Glide.with(this@ChatContentInfoActivity)
                    .load(mUrl)
                    .listener(DrawableLoadListener(mediaPath, WeakReference(holder), holder.adapterPosition))
                    .into(SimpleCustomViewTarget(holder, holder.adapterPosition))
            }
            return
        }
        // Permission is checked first, so without it a local file is never read even if it exists.
        if (PermissionChecker.checkWriteReadPermission() && isLocalFileExists(localPath)) {
            if (isGif) {
                holder.scaleIv.visibility = View.GONE
                holder.sourceIv.visibility = View.VISIBLE
                Glide.with(this@ChatContentInfoActivity)
                    .asGif()
                    .load(localPath)
                    .into(holder.sourceIv)
            } else {
                Glide.with(this@ChatContentInfoActivity)
                    .load(localPath)
                    .into(SimpleCustomViewTarget(holder, holder.adapterPosition))
            }
            return
        }
        // With no permission and no guid there is nothing to show. With permission but no guid,
        // the method returns with no toast.
        if (guid.isNullOrEmpty()) {
            if (!PermissionChecker.checkWriteReadPermission()) {
                ToastUtils.showToastCatching("查看资源需要读写权限哦~")
            }
            return
        }
        // Fallback for entries that are not remote but have no readable local file. It loads
        // exactly like the remote route.
        val mUrl = buildMediaGlideUrl(guid, mMultiType, login_id)
        val mediaPath = getPath(guid, mMultiType, login_id)
        HandSomeGlideModule.registerListener(
            mediaPath,
            SimpleUIonProgressListener(
                WeakReference(this@ChatContentInfoActivity),
                WeakReference(holder),
                holder.adapterPosition
            )
        )
        if (isGif) {
            holder.scaleIv.visibility = View.GONE
            holder.sourceIv.visibility = View.VISIBLE
            Glide.with(this@ChatContentInfoActivity)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(mUrl)
                .listener(GifLoadListener(mediaPath, WeakReference(holder)))
                .into(holder.sourceIv)
        } else {
            Glide.with(this@ChatContentInfoActivity)
                .load(mUrl)
                .listener(DrawableLoadListener(mediaPath, WeakReference(holder), holder.adapterPosition))
                .into(SimpleCustomViewTarget(holder, holder.adapterPosition))
        }
    }

    /**
     * Scales the thumbnail to screen width while keeping the aspect ratio, e.g. screen 1080 and
     * picture 540x960 give ratio 2 and height 1920.
     */
    private fun applyThumbnailSize(
        holder: SimpleViewPage2Adapter.ItemViewHolder, info: MultiMediaSendInfo
    ) {
        val picWidth: Int = info.width
        val picHeight: Int = info.height
        val maxWidth = ResourceUtils.getScreenWidth().toFloat()
        val radio = maxWidth * 1.0f / picWidth
        val realHeight = picHeight * 1.0f * radio
        holder.sourceIv.setSize(maxWidth, realHeight)
    }

    /**
     * Starts the animation on the view and returns it.
     */
    private fun playAnimation(mView: View, animationId: Int): Animation {
        val animation = AnimationUtils.loadAnimation(mView.context, animationId)
        mView.startAnimation(animation)
        return animation
    }

    /**
     * Pauses the current video, drops holders and the ticker, clears the shared sendingList so the
     * next open starts empty, and cancels any running video download.
     */
    override fun onDestroy() {
        super.onDestroy()
        adapter?.currentHolder?.videoView?.pause()
        adapter?.holders?.clear()
        cancelLoadJob()
        val sendingList = IMOperationHelper.sendingList
        sendingList?.clear()
        MultiMediaDownloadHelper.getHelper().cancel()
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            this.layoutRes = - 1
        }
    }

    /**
     * Cancels loadJob only when it is not already cancelled. The reference is kept after
     * cancelling.
     */
    private fun cancelLoadJob() {
        loadJob?.let {
            if (! it.isCancelled) {
                it.cancel()
            }
        }
    }

    /**
     * Selects the URL suffix in getPath: IMAGE gives "_L.jpg", MEDIA ".mp4" and GIF ".gif".
     */
    enum class MediaType2 {
        IMAGE,
        MEDIA,
        GIF
    }
}
