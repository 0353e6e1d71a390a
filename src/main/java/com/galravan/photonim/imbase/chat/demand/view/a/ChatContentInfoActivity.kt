/*
 * Shows chat media (images, GIFs and videos) from MultiMediaStore as full-screen pages the user
 * can swipe through, and lets the user download the current item or add it to a favorites
 * collection. onCreate sets things up in a fixed order: the cache directory, then the intent
 * extras and media list, then the indicator and buttons, then the pager, then upload progress
 * observation. MediaPagerAdapter binds each page by msgType. It fetches remote videos into the
 * cache directory through one DownloadManager per guid, and those callbacks reach the activity and
 * holders only through weak references. Collecting a video needs a cover: CoverTarget or
 * LocalCoverTarget stores localMedia and lastMediaPath together under the activity's monitor, and
 * collectMultiMedia reads both under the same monitor before it uploads.
 */
package com.galravan.photonim.imbase.chat.demand.view.a

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.common.im.chat.MultiMediaStore
import com.common.im.chat.media.multi.res.ResManager
import com.common.im.chat.media.multi.type.MultiType
import com.common.utils.BitmapUtils
import com.common.utils.FileUtils
import com.common.utils.PathUtils
import app.util.ResourceUtils as ScreenUtils
import app.util.StatusBarUtils
import com.common.utils.StorageUtils
import com.common.utils.UriUtils
import com.common.utils.context.AppContext
import com.common.utils.toast.ToastUtil
import com.core.AppUtils
import com.core.net.download.DownloadManager
import com.core.service.collect.CollectUploader
import app.network.Http as ServiceRegistry
import app.toolbar.BaseToolbar as ToolbarConfig
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import app.log.DebugLog
import com.galravan.photonim.imbase.R
import com.log.i
import com.luck.picture.lib.ResUpdateInfoHelper
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.view.ProgressCircle
import com.zenmerex.adventive.HandSomeGlideModule
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.collection.IFavoriteSelector
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.PostEntity
import com.zenmerex.share.helper.DownloadHelper
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.activity_chat_content_info.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ViewUtils

class ChatContentInfoActivity : BaseToolbarActivity() {

    /**
     * Starts in the app's internal cache directory. prepareCacheDir may replace it with the
     * external cache, so any path built from it must be built after onCreate has called
     * prepareCacheDir.
     */
    private var cacheDirPath: String = AppContext.getContext().cacheDir.absolutePath + MULTI_MEDIA_DIR_SUFFIX
    /**
     * Cover of the last video whose cover was saved. CoverTarget and LocalCoverTarget write it
     * together with lastMediaPath under the activity's monitor, and it is reset to null when a
     * different item's cover is requested.
     */
    var localMedia: LocalMedia? = null
    var pagerAdapter: MediaPagerAdapter? = null
    var initialPosition = 0
    var currentPosition = 0
    /**
     * Guid (for cloud items) or local path (for local items) that localMedia belongs to.
     * collectMultiMedia uploads a video only when this equals the key of the item being collected.
     */
    var lastMediaPath: String? = null
    /**
     * Sent as "duration" in the collect upload. It is reset to 0 on each collect, so images upload
     * with 0.
     */
    var duration: Long = 0L
    /**
     * Last collection picked in the selector dialog, passed back to the dialog as its preselected
     * choice on the next collect.
     */
    var selectedCollectionId: String? = null
    var loginId: String = ""
    /**
     * URI string of the file last handed to collectMultiMedia. The progress observers compare each
     * upload's path with it, so only the item being collected can show the success tip.
     */
    var currentMediaUri: String? = null
    private var collectionName: String? = null
    /**
     * Job of the running playback-progress loop. pauseResolve cancels the old job before starting
     * a new one, so only one runs at a time.
     */
    var loadJob: Job? = null
    /**
     * Active video downloaders keyed by guid. A repeat request for the same guid cancels the
     * earlier downloader, and onDestroy cancels them all.
     */
    private val videoDownloads = ConcurrentHashMap<String, DownloadManager>()

    /**
     * Filled once in readIntentExtras. Pages, the indicator and both buttons index into it by
     * position.
     */
    val sendInfoList: CopyOnWriteArrayList<MultiMediaSendInfo> = CopyOnWriteArrayList()

    companion object {
        val MULTI_MEDIA_DIR_SUFFIX = File.separator + "meteorIm" + File.separator + "im_multi_media" + File.separator
        var EXTRA_CHAT_POSITION = "extra_chat_position"
        var EXTRA_CHAT_LOGIN_ID = "extra_chat_login_id"

        // Only the position and login id travel in the bundle, and readIntentExtras reads the
        // login id with a non-null assertion. The media list itself must already be in
        // MultiMediaStore before this is called.
        fun openActivity(mCurrentPosition: Int, loginId: String) {
            val bundle = Bundle()
            bundle.putInt(EXTRA_CHAT_POSITION, mCurrentPosition)
            bundle.putString(EXTRA_CHAT_LOGIN_ID, loginId)
            AppUtils.startActivity(this, ChatContentInfoActivity::class.java, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setWindowStatusBarColor(window, Color.BLACK, false)
        setContentView(R.layout.activity_chat_content_info)

        // This order matters: readIntentExtras fills sendInfoList and initialPosition before the
        // indicator and pager read them, and the cache path is fixed before any download can build
        // a path from it.
        prepareCacheDir()
        readIntentExtras()
        initIndicatorAndButtons()
        initViewPager()
        observeResProgress() // 观察云预览资源的下载进度，实时更新收藏提示
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pauses the playing video before the holders are forgotten, so no player keeps running
        // after the screen closes.
        pagerAdapter?.playingHolder()?.videoView?.pause()
        pagerAdapter?.boundHolders()?.clear()
        cancelLoadJob()  // 取消进度查询任务
        // Empties the shared list in MultiMediaStore, so the next opening needs it filled again.
        MultiMediaStore.getSendInfoList()?.clear()
        // Cancels every per-guid video downloader, then also cancels the shared instance returned
        // by getInstance.
        videoDownloads.values.forEach { it.cancel() }
        videoDownloads.clear()
        DownloadManager.getInstance().cancel()
    }

    /**
     * 初始化 ViewPager2
     */
    fun initViewPager() {
        back_btn.setOnClickListener { finish() }
        // Adapter creation, the initial page and the page callback are all set inside one launched
        // coroutine, in that order.
        coroutineScope().launch {
            pagerAdapter = MediaPagerAdapter(sendInfoList)
            content_viewpage.adapter = pagerAdapter
            // Jumps to the requested page only when it exists. With 3 items, an initialPosition of
            // 3 leaves the pager on page 0. The false argument skips the scroll animation.
            if ((pagerAdapter?.size ?: 0) > initialPosition) {
                content_viewpage.setCurrentItem(initialPosition, false)
            }
            content_viewpage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Each page change records currentPosition, which the download and collect buttons
                // read, and restarts playback on the new page. It also updates the indicator:
                // position 1 of 4 items reads "2/4".
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if ((pagerAdapter?.size ?: 0) > position) {
                        currentPosition = position
                        pagerAdapter?.playPosition(position)
                        indicate_tv.text = "${position + 1}/${sendInfoList.size}"
                    }
                }
            })
        }
    }

    /**
     * 初始化指示器和按钮
     */
    fun initIndicatorAndButtons() {
        // 页码指示器
        indicate_tv.text = "${initialPosition + 1}/${sendInfoList.size}"
        // Hidden when the list has 0 or 1 items, since there is nothing to page through.
        indicate_tv.visibility = if (sendInfoList.size > 1) View.VISIBLE else View.GONE

        // 下载按钮
        download_btn.setOnClickListener {
            // Returns for a position past the end of the list, such as currentPosition 0 with an
            // empty list.
            if (sendInfoList.size <= currentPosition) return@setOnClickListener
            val info = sendInfoList[currentPosition]
            // Only items with a guid can be downloaded, because the URL is built from the guid.
            // Local-only items just get a toast.
            if (info.guid.isNullOrEmpty()) {
                ToastUtil.show("多媒体资源暂时不能下载哦~")
                return@setOnClickListener
            }
            // 根据消息类型选择资源类型
            val multiType = when (info.msgType) {
                10003 -> MultiType.MEDIA
                10004 -> MultiType.GIF
                else -> MultiType.IMAGE
            }
            // ResManager builds the URL from the guid and the type: msgType 10003 asks for the
            // MEDIA form, 10004 for the GIF form, and any other msgType for the IMAGE form.
            val remoteUrl = ResManager.getUrl(info.guid!!, multiType)
            DownloadHelper.download(remoteUrl)
        }

        // 收藏按钮
        tv_collect.setOnClickListener {
            if (sendInfoList.size <= currentPosition) return@setOnClickListener
            val info = sendInfoList[currentPosition]
            val multiType = when (info.msgType) {
                10003 -> MultiType.MEDIA
                10004 -> MultiType.GIF
                else -> MultiType.IMAGE
            }
            // Items without a guid are collected from their local file, which needs read/write
            // permission and a valid file. Items with a guid go through collection selection, then
            // download, then collect.
            if (info.guid.isNullOrEmpty()) {
                // 本地资源，选择收藏夹后直接收藏
                if (PermissionChecker.checkWriteReadPermission() && ResManager.isLocalFileValid(info.localPath)) {
                    // Starts fetching the video cover before the dialog opens, so the cover is
                    // usually stored in localMedia by the time the user picks a collection. For
                    // non-MEDIA types this call does nothing.
                    loadLocalOrCloudMedia(info.localPath, multiType)
                    selectCollection(info, multiType)
                } else {
                    ToastUtil.show("多媒体资源暂时不能收藏哦~")
                }
            } else {
                // 有云地址，选择收藏夹后先下载再收藏
                val remoteUrl = ResManager.getUrl(info.guid!!, multiType)
                // The dialog and the cover fetch start together. collectMultiMedia runs only after
                // both the selection and the download finish, and it uploads a video only if the
                // cover keyed by this guid has arrived.
                selectCollectionThenCollect(info, remoteUrl, multiType)
                loadRemoteMedia(info.guid!!, multiType)
            }
        }
    }

    /**
     * 资源进度观察
     */
    fun observeResProgress() {
        // fetchResUpdateInfo(0) yields a LiveData map from each uploading LocalMedia to its
        // progress LiveData. If the helper or the result is null, nothing is observed.
        ResUpdateInfoHelper.mResProgressHelper?.fetchResUpdateInfo(0)?.let { liveData ->
            liveData.observe(this) { infoMap ->
                infoMap.forEach { (localMedia, info) ->
                    AppUtils.log("---handleCouldCollect----isCloudPreview--${localMedia.isIMCollect}-----${currentMediaUri}-----${localMedia.path}")
                    if (currentMediaUri == Uri.parse(localMedia.path).path || currentMediaUri == localMedia.path) {
                        // Only entries flagged isIMCollect (set in collectMultiMedia) that are
                        // still in progress, strictly between -1 and 100, get a per-item observer.
                        // Finished or unknown entries are skipped.
                        if (localMedia.isIMCollect) {
                            val value = info.value ?: return@forEach
                            if (value.progress > -1f && value.progress < 100f) {
                                handleUpdateInfo(localMedia, info)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Observes one upload's PostEntity for this activity's lifecycle. It shows the success tip
     * when progress reaches exactly 100 while that item is still the current one.
     */
    private fun handleUpdateInfo(media: LocalMedia, data: LiveData<PostEntity>?) {
        data?.observe(this) { postEntity ->
            DebugLog.print("handleUpdateInfo----progress---${postEntity.toString()}-path--->${Uri.parse(media.path).path}")
            if (currentMediaUri == Uri.parse(media.path).path || currentMediaUri == media.path) {
                // 只处理当前预览资源
                if (postEntity.progress == 100f) {
                    DebugLog.print("handleUpdateInfo----cloudDownloadPath--->${currentMediaUri}")
                    showCollectTips()
                }
            }
        }
    }

    /**
     * 加载本地视频封面
     */
    private fun loadLocalOrCloudMedia(mediaGuidPath: String?, multiType: MultiType) {
        // A null or empty path returns without touching the cover state.
        if (mediaGuidPath.isNullOrEmpty()) return

        // Only the MEDIA type needs a cover; GIFs and images skip it.
        if (multiType == MultiType.MEDIA) {
            // Clears a cover saved for a different item so it cannot be uploaded with this one. If
            // the path equals lastMediaPath, the old cover stays until the new one replaces it.
            if (lastMediaPath != mediaGuidPath) {
                localMedia = null
            }
            // LocalCoverTarget receives the result and stores it with this local path as owner.
            // That matches the ownerPath collectMultiMedia computes for items without a guid.
            k.f.a.c.w(this).o(mediaGuidPath).u0(LocalCoverTarget(this, mediaGuidPath))
        }
    }

    /**
     * 加载远程视频封面
     */
    private fun loadRemoteMedia(mediaGuidPath: String, multiType: MultiType) {
        // 更新封面
        if (multiType == MultiType.MEDIA) {
            // Same reset as for local covers, but here the owner key is the guid, matching
            // ownerPath for cloud items.
            if (lastMediaPath != mediaGuidPath) {
                localMedia = null
            }
            // CoverTarget receives the result, saves it to a file and records it as localMedia
            // owned by this guid.
            val remoteUrl = ResManager.getGlideUrl(mediaGuidPath, multiType)
            k.f.a.c.w(this).n(remoteUrl).u0(CoverTarget(this, mediaGuidPath))
        }
    }

    /**
     * 收藏逻辑
     */
    private fun collectMultiMedia(sendInfo: MultiMediaSendInfo, mediaPath: String, originPath: String, collectionId: String, multiType: MultiType) {
        // Does nothing when either the file path or the collection id is empty.
        if (mediaPath.isNotEmpty() && collectionId.isNotEmpty()) {
            // Any exception in the launched block is printed and shown as the "cannot collect"
            // toast, so a failed decode or upload call does not end the screen.
            val handler = CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
                ToastUtil.show("多媒体资源暂时不能收藏哦~")
            }
            duration = 0
            coroutineScope().launch(handler) {
                var mWidth = sendInfo.width
                var mHeight = sendInfo.height
                // Starting MIME value: "video/mp4" for MEDIA, "image/jpeg" for GIF and IMAGE. Only
                // IMAGE replaces it with the decoded type.
                var mMimeType: String = if (multiType == MultiType.MEDIA) "video/mp4" else "image/jpeg"
                if (multiType == MultiType.IMAGE) {
                    val options = BitmapFactory.Options()
                    // Bounds-only decoding reads the width, height and MIME type from the file
                    // without allocating the bitmap. If the file cannot be decoded, the outputs
                    // stay at -1 and null.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(mediaPath, options)
                    mWidth = options.outWidth
                    mHeight = options.outHeight
                    mMimeType = options.outMimeType
                    AppUtils.log("---handleMultiMediaCollect----$mMimeType")
                } else {
                    // GIF items also take this branch, so they keep sendInfo's width and height
                    // and carry sendInfo.duration.
                    duration = sendInfo.duration.toLong()
                }

                var localUri = Uri.parse(mediaPath)
                DebugLog.print("------onPostExecute----parseUri--${localUri}")
                if (!UriUtils.isContent(localUri) && !UriUtils.isHttp(localUri) && !UriUtils.isHttpHttps(localUri) && !UriUtils.isFs(localUri) && !UriUtils.isFile(localUri)) {
                    localUri = Uri.fromFile(File(mediaPath))
                }
                // The progress observers compare against this string, which is also the path of
                // the LocalMedia built below.
                currentMediaUri = localUri.toString()
                DebugLog.print("------onPostExecute----uri--${localUri}")

                // content_type is "2" for MEDIA and "1" for images and GIFs. length is the byte
                // size of the file PathUtils resolves from the URI; File.length gives 0 when no
                // such file exists.
                val params = mapOf(
                    "content_type" to (if (multiType == MultiType.MEDIA) 2 else 1).toString(),
                    "description" to "",
                    "duration" to duration.toString(),
                    "width" to mWidth.toString(),
                    "height" to mHeight.toString(),
                    "collection_id" to collectionId,
                    "topic_ids" to "",
                    "length" to File(PathUtils.getPath(AppContext.getContext(), localUri)).length().toString()
                )
                val media = LocalMedia().apply {
                    this.path = localUri.toString()
                    this.width = mWidth
                    this.height = mHeight
                    this.mimeType = mMimeType
                    // isIMCollect is the flag observeResProgress checks before tracking this
                    // upload's progress.
                    this.isIMCollect = true
                }
                val mediaList = ArrayList<LocalMedia>()
                mediaList.add(media)

                if (multiType == MultiType.MEDIA) {
                    // A video upload needs the cover LocalMedia filled in by LocalCoverTarget or
                    // CoverTarget. If this media's cover has not arrived yet, the user is asked
                    // to retry and nothing is uploaded.
                    val ownerPath = if (sendInfo.guid.isNullOrEmpty()) sendInfo.localPath else sendInfo.guid
                    // ownerPath uses the same key the cover loaders stored: the guid for cloud
                    // items, the local path otherwise. For example, a cloud video with guid "g1"
                    // uploads only if lastMediaPath is "g1" at this moment.
                    val cover = synchronized(this@ChatContentInfoActivity) { if (lastMediaPath == ownerPath) localMedia else null }
                    if (cover == null) {
                        ToastUtil.show("视频封面获取中，请稍后重试哦~")
                        return@launch
                    }
                    CollectUploader.uploadVideo(params, cover, media)
                } else {
                    // Images and GIFs upload as a one-item list with no cover.
                    CollectUploader.uploadImages(params, mediaList)
                }
            }
        }
    }

    /**
     * 收藏云端资源，下载完成后调用收藏
     */
    private fun downloadForCollection(info: MultiMediaSendInfo, remoteUrl: String, collectionId: String?, multiType: MultiType) {
        // Returns without doing anything when no collection was chosen or the URL is empty.
        if (remoteUrl.isNotEmpty() && !collectionId.isNullOrEmpty()) {
            // Each collect request gets a fresh downloader that saves into the cache directory.
            // The callback holds the activity weakly and does nothing once the activity is gone or
            // finishing.
            val downloader = DownloadManager.newInstance()
            downloader.setSaveDir(cacheDirPath)
            downloader.setUrl(remoteUrl, null)
            downloader.setCallback(CollectDownCallBack(WeakReference(this), info, remoteUrl, collectionId, multiType))
            downloader.start()
        }
    }

    /**
     * 下载并展示视频到 holder
     */
    @Synchronized
    fun downloadVideoToHolder(remoteMediaUrl: String, mediaGuid: String, holder: MediaPagerAdapter.MediaViewHolder) {
        // The @Synchronized lock covers only the call that launches this coroutine, not the work
        // inside it. It is the same activity monitor the cover loaders lock.
        coroutineScope().launch {
            // The cached file is the guid plus ".mp4" under cacheDirPath; guid "abc" gives
            // ".../im_multi_media/abc.mp4". If that file is already downloaded, the holder plays
            // from it and no download starts.
            val mediaPath = "$cacheDirPath$mediaGuid.mp4"
            AppUtils.log("----chatContent---handleMultiMediaDownload--mediaPath---$mediaPath")
            val exits = DownloadManager.getInstance().isDownloaded(mediaPath)
            AppUtils.log("----chatContent---handleMultiMediaDownload--exits---$exits")
            holder.processView.visibility = View.GONE
            // A cached file is set up paused at its start. Playback begins later from playPosition
            // or the prepared listener.
            if (exits) {
                holder.videoPath = mediaPath
                holder.videoView.visibility = View.VISIBLE
                holder.videoView.setVideoPath(mediaPath)
                holder.videoView.pause()
                holder.videoView.seekTo(0)
                holder.processView.visibility = View.GONE
                return@launch
            }
            AppUtils.log("----chatContent---handleMultiMediaDownload------开始下载---$remoteMediaUrl")
            // Each video gets its own downloader. An earlier download of the same video is
            // stopped first, so only one download writes to this file at a time.
            videoDownloads.remove(mediaGuid)?.cancel()
            val downloader = DownloadManager.newInstance()
            videoDownloads[mediaGuid] = downloader
            downloader.setSaveDir(cacheDirPath)
            downloader.setUrl(remoteMediaUrl, null)
            // The callback keeps the holder's adapter position from this moment, so progress and
            // completion are dropped if the holder has since been rebound to another page.
            downloader.setCallback(SimpleDownCallBack(WeakReference(this@ChatContentInfoActivity), WeakReference(holder), holder.adapterPosition, mediaPath, mediaGuid))
            downloader.start()
        }
    }

    /**
     * Creates one page per item in sendInfos and binds its views by msgType. It tracks bound
     * holders so a page change can find the holder at a given position.
     */
    inner class MediaPagerAdapter(private var sendInfos: CopyOnWriteArrayList<MultiMediaSendInfo>) : RecyclerView.Adapter<MediaPagerAdapter.MediaViewHolder>() {
        /**
         * Holder most recently chosen by playPosition. It is paused before the next page plays and
         * again in onDestroy.
         */
        private var currentHolder: MediaViewHolder? = null
        /**
         * Holders that are bound and not yet recycled, in insertion order. Being a set, rebinding
         * the same holder does not add it twice.
         */
        private var holderSet: MutableSet<MediaViewHolder> = LinkedHashSet()

        override fun getItemCount(): Int = sendInfos.size
        val size: Int get() = sendInfos.size
        fun boundHolders(): MutableSet<MediaViewHolder> = holderSet
        fun playingHolder(): MediaViewHolder? = currentHolder

        /**
         * 播放中定时更新进度条
         */
        private fun pauseResolve(holder: MediaViewHolder, info: MultiMediaSendInfo) {
            // Returns at once when the video is not playing, so no loop starts for a paused view.
            if (!holder.videoView.isPlaying) return
            // Cancels any earlier loop so at most one loop updates the progress views.
            cancelLoadJob()
            loadJob = coroutineScope().launch {
                // 启动协程定时任务，开始更新进度条
                while (holder.videoView.isPlaying) {
                    val playedMillis = holder.videoView.currentPosition.toLong()
                    val totalMillis = (info.duration * 1000).toLong()
                    // Percent played: 15000 ms into a 60 s clip gives 15000 * 100 / 60000 = 25. A
                    // duration of 0 shows 0 instead of dividing by zero.
                    holder.seekBar.progress = if (totalMillis > 0) (playedMillis * 100 / totalMillis).toInt() else 0
                    holder.progressTv.text = formatPlayTime(playedMillis)
                    holder.durationTv.text = formatPlayTime(totalMillis)
                    delay(1000)
                }
            }
        }

        private fun formatPlayTime(millis: Long): String {
            // Whole minutes and seconds: 75000 ms gives "01:15". Minutes are never wrapped into
            // hours.
            val seconds = millis / 1000
            return "%02d:%02d".format(seconds / 60, seconds % 60)
        }

        /**
         * 开始播放视频
         */
        private fun startResolve(holder: MediaViewHolder, info: MultiMediaSendInfo, fromInner: Boolean) {
            // fromInner is true when called from the prepared listener, which plays the show
            // animation over the cover before hiding it. A tap on the play button passes false and
            // hides the cover at once.
            coroutineScope().launch {
                // 开始播放
                holder.videoView.start()
                // The button's selected state stands for "playing"; the click handler reads it to
                // choose between stop and start.
                holder.triggerBtn.isSelected = true
                if (!fromInner) {
                    holder.sourceIv.visibility = View.GONE
                } else {
                    holder.sourceIv.visibility = View.VISIBLE
                    // 显示动画过程
                    startViewAnimation(holder.videoView, R.anim.meteor_im_anim_show)
                    // 延时，等待动画完成
                    delay(400)
                    holder.sourceIv.visibility = View.GONE
                }
                // The progress loop starts only after the cover is handled; with fromInner that is
                // 400 ms after start.
                pauseResolve(holder, info)
            }
        }

        /**
         * 暂停播放视频
         */
        private fun stopResolve(holder: MediaViewHolder) {
            holder.videoView.pause()
            holder.triggerBtn.isSelected = false
            cancelLoadJob()  // 取消进度查询任务
        }

        /**
         * 播放当前位置的视频
         */
        fun playPosition(position: Int) {
            // Pauses the previous page's video first, so only the newly selected page plays.
            currentHolder?.videoView?.pause()
            val results = ArrayList<MediaViewHolder>()
            // Collects holders whose adapter position equals the page. If several match, the last
            // becomes currentHolder; if none match, currentHolder stays the paused old one.
            for (holder in holderSet) {
                if (holder.adapterPosition == position) {
                    results.add(holder)
                }
            }
            for (elem in results) {
                currentHolder = elem
                // Only holders whose video file is ready (videoPath set) restart. Images, and
                // videos still downloading, become current without playing.
                elem.videoPath?.let {
                    currentHolder?.videoView?.setVideoPath(it)
                    currentHolder?.videoView?.start()
                }
            }
        }

        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            // Registered before the early returns below, so playPosition can still find pages that
            // only showed a toast.
            holderSet.add(holder)
            AppUtils.log("----chatContent---onBindViewHolder------position--$position")

            val info = sendInfos[position]
            // 远程资源没有 guid 时无法预览
            if (info.isRemote && info.guid.isNullOrEmpty()) {
                ToastUtil.show("多媒体资源暂时不能预览哦~")
                return
            }
            // 没有 guid 且本地路径为空时无法预览
            if (info.guid.isNullOrEmpty() && info.localPath.isNullOrEmpty()) {
                ToastUtil.show("多媒体资源暂时不能预览哦~")
                return
            }
            // Hides a loading circle left from an earlier binding; download and image progress
            // show it again.
            holder.processView.visibility = View.GONE
            AppUtils.log("----chatContent---onBindViewHolder------mSendInfo--${ServiceRegistry.gson()?.toJson(info)}")
            // Shows the preview or cover image first; the when block then adds playback or
            // full-size loading on top of it.
            bindHolderByType(holder, info, info.msgType, loginId)
            when (info.msgType) {
                10003 -> {
                    // Null when there is no usable local file and no guid. The toast then depends
                    // on whether read/write permission is missing.
                    val mediaPath = resolveMediaPath(info)
                    if (mediaPath.isNullOrEmpty()) {
                        if (PermissionChecker.checkWriteReadPermission())
                            ToastUtil.show("资源获取失败，稍后再试~")
                        else
                            ToastUtil.show("查看资源需要读写权限哦~")
                        return
                    }
                    // 如果是网络地址，需要下载了播放
                    if (mediaPath.startsWith("http")) {
                        // Paths starting with "http" are treated as remote and fetched into the
                        // cache before they can play.
                        downloadVideoToHolder(mediaPath, info.guid!!, holder)
                    } else {
                        // 设置视频地址去解析
                        coroutineScope().launch {
                            holder.videoPath = mediaPath
                            holder.videoView.visibility = View.VISIBLE
                            holder.videoView.setVideoPath(mediaPath)
                            holder.videoView.pause()
                            holder.videoView.seekTo(0)
                        }
                    }
                    // 设置拖动改变播放进度
                    holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            // 滑动进度条前
                            AppUtils.log("-setOnSeekBarChangeListener---onStartTrackingTouch----")
                            // Stops the pager from turning pages while the thumb is dragged. The
                            // pager is enabled again when the drag ends.
                            content_viewpage.isUserInputEnabled = false
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            if (seekBar != null) {
                                // 停止滑动后
                                val seekTo = (info.duration * (seekBar.progress * 1.0f / 100) * 1000).toInt()
                                AppUtils.log("-setOnSeekBarChangeListener---onStopTrackingTouch----$seekTo")
                                content_viewpage.isUserInputEnabled = true
                                holder.videoView.seekTo(seekTo)
                            }
                        }
                    })

                    // 监听是否预加载完成
                    holder.videoView.setOnPreparedListener { mediaPlay ->
                        holder.scaleIv.visibility = View.GONE
                        // Once the player is ready, the zoomable image is hidden and the video and
                        // its controls are shown. The clip is set to loop, and playback starts
                        // with the show animation.
                        holder.videoContainer.visibility = View.VISIBLE
                        holder.controllerContainer.visibility = View.VISIBLE
                        holder.videoContainer.visibility = View.VISIBLE
                        holder.seekBar.visibility = View.VISIBLE
                        holder.seekBar.max = 100
                        holder.controllerContainer.visibility = View.VISIBLE
                        holder.triggerBtn.visibility = View.VISIBLE
                        holder.progressTv.visibility = View.VISIBLE
                        holder.durationTv.visibility = View.VISIBLE
                        // Looping keeps the clip playing, so the progress loop runs until the user
                        // pauses or the page changes.
                        mediaPlay.isLooping = true
                        holder.videoView.visibility = View.VISIBLE
                        startResolve(holder, info, true)
                    }
                    holder.triggerBtn.setOnClickListener { view: View? ->
                        // 如果正在播放则停止播放
                        if (view?.isSelected == true) {
                            stopResolve(holder)
                        } else {
                            // 否则开始播放
                            startResolve(holder, info, false)
                        }
                    }
                    // 在封面图上记录位置
                    holder.sourceIv.setTag(R.id.view_index_tag, position)

                }
                // 图片和 gif
                10002, 10004 -> {
                    // Images and GIFs hide every video view and reset the loading circle to 0
                    // before loading.
                    holder.videoContainer.visibility = View.GONE
                    holder.videoView.visibility = View.GONE
                    holder.controllerContainer.visibility = View.GONE
                    holder.triggerBtn.visibility = View.GONE
                    holder.progressTv.visibility = View.GONE
                    holder.durationTv.visibility = View.GONE
                    holder.seekBar.visibility = View.GONE
                    holder.sourceIv.visibility = View.VISIBLE
                    holder.processView.progress = 0
                    holder.seekBar.visibility = View.GONE
                    //  如果是 gif
                    if (info.msgType == 10004) {
                        // GIFs load into sourceIv; other images load into the zoomable scaleIv.
                        loadMediaIntoHolder(holder, info, MultiType.GIF, loginId, true)
                    } else {
                        holder.scaleIv.visibility = View.VISIBLE
                        holder.sourceIv.visibility = View.VISIBLE
                        holder.scaleIv.minScale = 3.0f
                        loadMediaIntoHolder(holder, info, MultiType.IMAGE, loginId, false)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.chat_item_content_info, parent, false)
            return MediaViewHolder(itemView)
        }

        override fun onViewRecycled(holder: MediaViewHolder) {
            super.onViewRecycled(holder)
            // Dropped from the set when recycled, so playPosition only sees holders that still
            // show a page.
            holderSet.remove(holder)
        }

        override fun onViewAttachedToWindow(holder: MediaViewHolder) {
            super.onViewAttachedToWindow(holder)
            AppUtils.log("----chatContent---onViewAttachedToWindow--------")
        }

        override fun onViewDetachedFromWindow(holder: MediaViewHolder) {
            super.onViewDetachedFromWindow(holder)
            AppUtils.log("----chatContent---onViewDetachedFromWindow--------")
            // Hides a loading circle left visible on a page that leaves the screen.
            holder.processView.visibility = View.GONE
        }

        inner class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val sourceIv: ImageView = itemView.findViewById(R.id.source_picture_iv)
            val scaleIv: SubsamplingScaleImageView = itemView.findViewById(R.id.scale_picture_sSsi)
            val videoContainer: RelativeLayout = itemView.findViewById(R.id.video_container_fl)
            val videoView: VideoView = itemView.findViewById(R.id.and_video_view)
            val controllerContainer: View = itemView.findViewById(R.id.video_controller_container)
            val triggerBtn: ImageView = itemView.findViewById(R.id.video_trigger_btn)
            val progressTv: TextView = itemView.findViewById(R.id.video_play_progress_tv)
            val durationTv: TextView = itemView.findViewById(R.id.video_play_duration_tv)
            val seekBar: SeekBar = itemView.findViewById(R.id.video_process_view)
            val processView = itemView.findViewById<ProgressCircle>(R.id.picture_loading_pc)
            /**
             * Set once a video file is ready to play, either local or downloaded. playPosition
             * restarts only holders that have it.
             */
            var videoPath: String? = null
        }
    }

    // ----------------- 帮助方法 -----------------

    fun prepareCacheDir() {
        // Uses the external cache only when storage is mounted and that directory exists.
        // Otherwise the internal cache path from the field's start value stays.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            if (AppContext.getContext().externalCacheDir != null) {
                // 优先保存缓存地址到sd卡
                cacheDirPath = AppContext.getContext().externalCacheDir!!.absolutePath + MULTI_MEDIA_DIR_SUFFIX
            }
        }
    }

    fun readIntentExtras() {
        // Both lookups assert non-null: a missing extras bundle or login id throws
        // NullPointerException before any view is set up. A missing position reads as 0.
        loginId = intent.extras!!.getString(EXTRA_CHAT_LOGIN_ID)!!
        initialPosition = intent.extras!!.getInt(EXTRA_CHAT_POSITION)
        // Copies the store's list once. Later changes to the store do not reach the pager, and
        // onDestroy empties the store.
        sendInfoList.addAll(MultiMediaStore.getSendInfoList())
        currentPosition = initialPosition
    }

    override fun toolbarConfig(): ToolbarConfig {
        // Keeps the base toolbar settings and only sets the color to white.
        val config: ToolbarConfig = super.toolbarConfig()
        config.setColor(Color.WHITE)
        return config
    }

    fun resolveMediaPath(info: MultiMediaSendInfo): String? {
        // There are three outcomes. A remote item with a guid always gets the URL. Otherwise a
        // ready local file, with permission, gives its path. Failing that, a guid gives the URL
        // and no guid gives null; so a local item whose file was deleted but has guid "abc" falls
        // back to the URL.
        return if (info.isRemote && !info.guid.isNullOrEmpty()) {
            buildRemoteVideoUrl(info.guid!!)
        } else {
            if (PermissionChecker.checkWriteReadPermission() && isMediaFileReady(info.localPath)) {
                info.localPath
            } else {
                if (info.guid.isNullOrEmpty()) {
                    null
                } else {
                    buildRemoteVideoUrl(info.guid!!)
                }
            }
        }
    }

    fun buildRemoteVideoUrl(guid: String): String {
        // For guid "abc" this gives mediaHost() + "/chat/abc.mp4".
        return "${ServiceRegistry.mediaHost()}/chat/$guid.mp4"
    }

    /**
     * i is the msgType. Remote items ignore it and always show the preview from the guid; remote
     * items without a guid show nothing here.
     */
    fun bindHolderByType(holder: MediaPagerAdapter.MediaViewHolder, multiMediaSendInfo: MultiMediaSendInfo, i: Int, loginId: String) {
        if (multiMediaSendInfo.isRemote) {
            val mediaGuid = multiMediaSendInfo.guid
            if (mediaGuid != null) {
                val imagePreUrl = ResManager.getPreviewGlideUrl(mediaGuid)
                holder.sourceIv.visibility = View.VISIBLE
                holder.scaleIv.visibility = View.GONE
                adjustViewSize(holder, multiMediaSendInfo)
                k.f.a.c.w(this).b().D0(imagePreUrl).c().x0(holder.sourceIv)
            }
        } else {
            // A local item with no path returns with nothing shown. Types other than 10002, 10003
            // and 10004 also show nothing.
            val imagePreUrl = multiMediaSendInfo.localPath ?: return
            when (i) {
                10002 -> {
                    holder.scaleIv.visibility = View.VISIBLE
                    holder.sourceIv.visibility = View.GONE
                    // Type 10002 loads the full image into the zoomable view through
                    // GlideImageTarget, which ignores the result if the holder has moved to
                    // another position.
                    k.f.a.c.w(this).o(imagePreUrl).u0(GlideImageTarget(holder, holder.adapterPosition))
                }
                10003 -> {
                    holder.sourceIv.visibility = View.VISIBLE
                    holder.scaleIv.visibility = View.GONE
                    k.f.a.c.w(this).b().E0(imagePreUrl).c().x0(holder.sourceIv)
                    adjustViewSize(holder, multiMediaSendInfo)
                }
                10004 -> {
                    holder.sourceIv.visibility = View.VISIBLE
                    holder.scaleIv.visibility = View.GONE
                    adjustViewSize(holder, multiMediaSendInfo)
                    k.f.a.c.w(this).o(imagePreUrl).x0(holder.sourceIv)
                }
            }
        }
    }

    /**
     * Glide 加载远程或本地图片到指定 ImageView
     */
    fun loadMediaIntoHolder(holder: MediaPagerAdapter.MediaViewHolder, multiMediaSendInfo: MultiMediaSendInfo, mMultiType: MultiType, loginId: String, isGif: Boolean) {
        val localPath = multiMediaSendInfo.localPath
        val guid = multiMediaSendInfo.guid
        // The local branch runs for non-remote items and for remote items without a guid. A remote
        // item with a guid goes straight to the remote load below.
        if (!multiMediaSendInfo.isRemote || guid.isNullOrEmpty()) {
            if (PermissionChecker.checkWriteReadPermission() && isMediaFileReady(localPath)) {
                if (isGif) {
                    holder.scaleIv.visibility = View.GONE
                    holder.sourceIv.visibility = View.VISIBLE
                    k.f.a.c.w(this).d().E0(localPath).x0(holder.sourceIv)
                } else {
                    k.f.a.c.w(this).o(localPath).u0(GlideImageTarget(holder, holder.adapterPosition))
                }
                return
            }
            // A local item whose file is not ready falls through to the remote load when it has a
            // guid. Without a guid it stops, with a toast only when permission is missing.
            if (guid.isNullOrEmpty()) {
                if (!PermissionChecker.checkWriteReadPermission()) {
                    ToastUtil.show("查看资源需要读写权限哦~")
                }
                return
            }
        }
        // guid cannot be null or empty here, since every route that reaches this line had a
        // non-empty guid.
        val imagePreUrl = ResManager.getGlideUrl(guid!!, mMultiType)
        val miniUrl = ResManager.getUrl(guid, mMultiType)
        // 监听进度
        HandSomeGlideModule.addListener(miniUrl, SimpleUIProgressListener(WeakReference(this), WeakReference(holder), holder.adapterPosition))
        if (isGif) {
            holder.scaleIv.visibility = View.GONE
            holder.sourceIv.visibility = View.VISIBLE
            k.f.a.c.w(this).d()
                .g(k.f.a.o.p.j_2.b)
                .D0(imagePreUrl)
                .z0(createCoverLoadListener(miniUrl, WeakReference(holder)))
                .x0(holder.sourceIv)
        } else {
            k.f.a.c.w(this)
                .n(imagePreUrl)
                .z0(GlideLoadListener(miniUrl, WeakReference(holder), holder.adapterPosition))
                .u0(GlideImageTarget(holder, holder.adapterPosition))
        }
    }

    /**
     * Both callbacks return false and unregister the progress listener under the key passed in,
     * which callers pass as the resource URL. Success also hides the loading circle if the holder
     * still exists.
     */
    fun createCoverLoadListener(mGuid: String, holderReference: WeakReference<MediaPagerAdapter.MediaViewHolder>): k.f.a.s.g<k.f.a.o.r.h.c> {
        return object : k.f.a.s.g<k.f.a.o.r.h.c> {
            override fun a(e: k.f.a.o.p.q_2?, model: Any?, target: k.f.a.s.l.j_2<k.f.a.o.r.h.c>?, isFirstResource: Boolean): Boolean {
                HandSomeGlideModule.removeListener(mGuid)
                return false
            }

            override fun b(resource: k.f.a.o.r.h.c?, model: Any?, target: k.f.a.s.l.j_2<k.f.a.o.r.h.c>?, dataSource: k.f.a.o.a?, isFirstResource: Boolean): Boolean {
                HandSomeGlideModule.removeListener(mGuid)
                holderReference.get()?.processView?.visibility = View.GONE
                return false
            }
        }
    }

    /**
     * 判断本地媒体文件是否已就绪
     */
    fun isMediaFileReady(localPath: String?): Boolean {
        // Ready means the path is non-empty, UriUtils resolves it to a non-empty file path, and a
        // file exists there.
        return !localPath.isNullOrEmpty() && !UriUtils.getFilePath(localPath).isNullOrEmpty() && FileUtils.isFileExists(File(UriUtils.getFilePath(localPath)))
    }

    fun adjustViewSize(holder: MediaPagerAdapter.MediaViewHolder, multiMediaSendInfo: MultiMediaSendInfo) {
        // 根据原图宽高比例计算实际显示的宽高
        val multiMediaWidth = multiMediaSendInfo.width
        val multiMediaHeight = multiMediaSendInfo.height
        val cardMaxWidth = ScreenUtils.getScreenWidth()
        // Width is the screen width and height keeps the media's aspect ratio: a 720x1280 item on
        // a 1080-pixel screen gives 1280 * (1080 / 720) = 1920.
        ViewUtils.setSize(holder.sourceIv, cardMaxWidth, multiMediaHeight * 1.0f * (cardMaxWidth * 1.0f / multiMediaWidth))
    }

    fun startViewAnimation(mView: View, animationRes: Int): Animation {
        // 显示动画过程
        val animation = AnimationUtils.loadAnimation(mView.context, animationRes)
        mView.startAnimation(animation)
        // Returns the animation so a caller can track it; startResolve ignores it and waits 400 ms
        // instead.
        return animation
    }

    private fun cancelLoadJob() {
        // Skips the call when there is no job or it is already cancelled.
        if (loadJob?.isCancelled == false) {
            loadJob?.cancel()
        }
    }

    private fun showCollectTips() {
        coroutineScope().launch {
            // Inflated against a throwaway FrameLayout so the layout's params resolve without
            // attaching the view to any parent.
            val tipsView = LayoutInflater.from(this@ChatContentInfoActivity).inflate(R.layout.view_dynamic_collected_tips, FrameLayout(this@ChatContentInfoActivity), false)
            val mTipsWindow = PopupWindow(tipsView, ViewGroup.LayoutParams.WRAP_CONTENT, resources.getDimensionPixelOffset(R.dimen.dp_50))
            ViewUtils.setRoundCorner(tipsView.findViewById<View>(R.id.tips_view_root), resources.getDimension(R.dimen.dp_25))
            // Names the collection chosen in the selector dialog when there is one.
            tipsView.findViewById<TextView>(R.id.tips_content_tv).text = if (collectionName.isNullOrEmpty())
                "已收藏成功哦~"
            else
                "已收藏到 ${collectionName}收藏夹"
            // Skipped for a destroyed activity, since the popup needs a live window. The dismiss
            // below still runs.
            if (!this@ChatContentInfoActivity.isDestroyed) {
                // Shown at the bottom of the window holding tv_collect, 70 dp up from the edge.
                mTipsWindow.showAtLocation(tv_collect, Gravity.BOTTOM, 0, resources.getDimensionPixelOffset(R.dimen.dp_70))
            }
            // 展示两秒自动消失
            delay((2 * 1000).toLong())
            mTipsWindow.dismiss()
        }
    }

    // ----------------- 内部静态回调类 -----------------

    class SimpleDownCallBack(var mReference: WeakReference<ChatContentInfoActivity>, var mHolderReference: WeakReference<MediaPagerAdapter.MediaViewHolder>, var position: Int, val mediaPath: String, guid: String) : DownloadManager.Callback {

        /**
         * Starts at 1 so progress can divide before contentLength reports the size. Until then
         * percent is current * 100, which falls outside 0..100 after the first byte and is
         * ignored.
         */
        var total: Long = 1L

        override fun success(file: File) {
            val holder = mHolderReference.get()
            val activity = mReference.get()
            // Leaves the views alone when the activity or holder is gone, or the activity is
            // finishing. The next check also skips a holder that now shows another page.
            if (holder == null || activity == null || activity.isFinishing) {
                return
            }
            // 本地数据不匹配，不更新
            if (position != holder.adapterPosition) {
                return
            }
            activity.coroutineScope().launch {
                if (mediaPath.isNotEmpty()) {
                    holder.videoPath = mediaPath
                    holder.videoView.visibility = View.VISIBLE
                    holder.videoView.setVideoPath(mediaPath)
                    holder.videoView.pause()
                    holder.videoView.seekTo(0)
                    holder.processView.visibility = View.GONE
                }
            }
        }

        override fun progress(current: Long) {
            val holder = mHolderReference.get() ?: return
            // 本地数据不匹配，不更新
            if (position != holder.adapterPosition) {
                return
            }
            // Percent of the file received: 512000 of 2048000 bytes gives 25.
            val percent = current * 100 / total
            if (percent in 0L..100L) {
                // 本地数据不匹配，不更新
                if (position != holder.adapterPosition) {
                    return
                }
                // The circle only moves forward, so a late smaller value cannot pull it back. It
                // hides at 100.
                if (holder.processView.progress < percent) {
                    holder.processView.progress = percent.toInt()
                }
                holder.processView.visibility = if (percent.toInt() == 100) View.GONE else View.VISIBLE
            }
        }

        override fun contentLength(length: Long) {
            total = length
        }

        /**
         * Same setup as success, using the path fixed at start rather than the one passed in.
         */
        override fun downloadEd(path: String) {
            val activity = mReference.get()
            val holder = mHolderReference.get()
            if (holder == null || activity == null || activity.isFinishing) {
                return
            }
            // 本地数据不匹配，不更新
            if (position != holder.adapterPosition) {
                return
            }
            activity.coroutineScope().launch {
                holder.videoView.visibility = View.VISIBLE
                holder.videoPath = mediaPath
                holder.videoView.setVideoPath(mediaPath)
                holder.videoView.pause()
                holder.videoView.seekTo(0)
                holder.processView.visibility = View.GONE
            }
        }
    }

    /**
     * Shows a loaded image in the holder's zoomable view. Results for a holder that has moved to
     * another position are dropped, and drawables that are not bitmaps are ignored.
     */
    class GlideImageTarget(private var holder: MediaPagerAdapter.MediaViewHolder, private var position: Int) : k.f.a.s.l.d<SubsamplingScaleImageView, Drawable>(holder.scaleIv) {
        /**
         * Both empty callbacks leave the views unchanged.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {}
        override fun d(placeholder: Drawable?) {}

        override fun onResourceReady(resource: Drawable, transition: k.f.a.s.m.d<in Drawable>?) {
            if (position != holder.adapterPosition) return
            if (resource is BitmapDrawable) {
                AppUtils.log("----handleDownload---SimpleCustomViewTarget-加载完成--size--${resource.bitmap.byteCount}")
                holder.scaleIv.visibility = View.VISIBLE
                holder.sourceIv.visibility = View.GONE
                holder.processView.visibility = View.GONE
                holder.scaleIv.setImage(k.i.a.a.a.b(resource.bitmap))
            }
        }
    }

    /**
     * Shows download progress on the holder's loading circle while the holder still sits at the
     * same position and the activity is alive and not finishing.
     */
    class SimpleUIProgressListener(private var mReference: WeakReference<ChatContentInfoActivity>, private var mHolderReference: WeakReference<MediaPagerAdapter.MediaViewHolder>, private val position: Int) : HandSomeGlideModule.UIProgressListener {

        override fun getGranularity(): Float = 1.0f

        override fun onProgress(bytesRead: Long, totalBytes: Long) {
            val mActivity: Activity? = mReference.get()
            val holder = mHolderReference.get()
            if (holder != null && position == holder.adapterPosition && mActivity != null && !mActivity.isFinishing) {
                // Percent of the file read: 512 of 2048 bytes gives 25.
                val realPercentF = (bytesRead * 100.0f / totalBytes).toInt()
                AppUtils.log("ChatContentInfoActivity--SimpleUIonProgressListener--$realPercentF")
                holder.processView.progress = realPercentF
                holder.processView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Removes the progress listener for url when the load ends either way. It hides the loading
     * circle only if the holder still shows the same position, and returns false in both cases.
     */
    class GlideLoadListener(private var url: String?, private var holderReference: WeakReference<MediaPagerAdapter.MediaViewHolder>, private var position: Int) : k.f.a.s.g<Drawable> {

        override fun a(e: k.f.a.o.p.q_2?, model: Any?, target: k.f.a.s.l.j_2<Drawable>?, isFirstResource: Boolean): Boolean {
            HandSomeGlideModule.removeListener(url)
            return false
        }

        override fun b(drawable: Drawable?, model: Any?, target: k.f.a.s.l.j_2<Drawable>?, dataSource: k.f.a.o.a?, isFirstResource: Boolean): Boolean {
            HandSomeGlideModule.removeListener(url)
            val mHolder = holderReference.get() ?: return false
            if (mHolder.adapterPosition != position) return false
            mHolder.processView.visibility = View.GONE
            return false
        }
    }

    /**
     * Download callback for collecting a cloud item. When the file arrives it passes the file path
     * to collectMultiMedia with the chosen collection, unless the activity is gone or finishing.
     */
    class CollectDownCallBack(var reference: WeakReference<ChatContentInfoActivity>, var sendInfo: MultiMediaSendInfo, var multiMediaPath: String, var collectionId: String, var multiType: MultiType) : DownloadManager.Callback {

        override fun progress(current: Long) {}

        override fun success(file: File) {
            AppUtils.log("--SimpleDownCallBack--collectionId--$collectionId-success--${file.path}")
            val activity = reference.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            // file.path is the downloaded copy in the cache directory; multiMediaPath, the remote
            // URL, is passed as the origin path.
            activity.collectMultiMedia(sendInfo, file.path, multiMediaPath, collectionId, multiType)
        }

        override fun downloadEd(path: String) {
            AppUtils.log("--SimpleDownCallBack---success--$path")
            val activity = reference.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            // Uses the path DownloadManager gives here, so either callback starts the collect.
            activity.collectMultiMedia(sendInfo, path, multiMediaPath, collectionId, multiType)
        }

        override fun contentLength(length: Long) {}
    }

    // ----------------- 收藏 -----------------

    /**
     * 选择收藏夹后，下载并收藏（IM Preview 资源）
     */
    private fun selectCollectionThenCollect(info: MultiMediaSendInfo, remoteUrl: String, multiType: MultiType) {
        // The selector opens with the last chosen collection preselected. Its callback stores the
        // id and the name (used in the success tip), then starts the download.
        loadServer(IFavoriteSelector::class.java)
            .openSelectFDialog(
                supportFragmentManager,
                selectedCollectionId,
                true
            ) { id, name, isCreateF ->
                selectedCollectionId = id
                collectionName = name
                // downloadForCollection does nothing if the dialog returned a null or empty id.
                remoteUrl.let { downloadForCollection(info, it, selectedCollectionId, multiType) }
            }
    }

    /**
     * 选择收藏夹后，直接收藏本地资源
     */
    private fun selectCollection(info: MultiMediaSendInfo, multiType: MultiType) {
        loadServer(IFavoriteSelector::class.java)
            .openSelectFDialog(
                supportFragmentManager,
                selectedCollectionId,
                true
            ) { id, name, isCreateF ->
                selectedCollectionId = id
                collectionName = name
                // localPath is non-null here because the collect button only reaches this after
                // checking for a valid local file. A null id skips collecting.
                selectedCollectionId?.let { collectMultiMedia(info, info.localPath!!, info.localPath!!, it, multiType) }
            }
    }


    /**
     * Holds a second holder type, which CoverLoadListener refers to, and two private helpers for
     * video progress and setup.
     */
    class SimpleViewPage2Adapter {

        class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val videoView: VideoView = itemView.findViewById(R.id.and_video_view)
            val processView: ProgressCircle = itemView.findViewById(R.id.picture_loading_pc)
            /**
             * Another name for the same processView.
             */
            val processCircle: ProgressCircle = processView
            var videoPath: String? = null

            fun setVideoPath2(path: String) {
                videoPath = path
            }
        }

        private suspend fun handleMediaProcess(model: MultiMediaSendInfo, holder: MediaViewHolder) {
                    // Refresh the playback progress once per second
                    for (index in 0 until Int.MAX_VALUE) {
                        val duration = model.duration * 1000.0
                        val currentPosition = holder.videoView.currentPosition
                        // Percent from milliseconds: 10000 ms into a 40 s clip gives 10000 * 100 /
                        // 40000.0 = 25. Int.MAX_VALUE only bounds the loop; in practice it ends
                        // when the coroutine is cancelled at delay.
                        val result = currentPosition * 100 / duration
                        holder.processCircle.progress = result.toInt()

                        i("-------handleMediaProcess--------${holder.videoView.currentPosition}")
                        delay(1000)
                    }
        }

        private fun prepareVideo(url: String, holder: MediaViewHolder) {
            // Records the path, then prepares the file paused at its start and hides the loading
            // circle.
            holder.setVideoPath2(url)
            holder.videoView.visibility = View.VISIBLE
            holder.videoView.setVideoPath(url)
            holder.videoView?.seekTo(0)
            holder.videoView.pause()
            holder.processView.visibility = View.GONE
        }
    }

    /**
     * Receives a cloud video's cover, writes it to a PNG file, and records it as localMedia with
     * mediaPath (the guid) as owner.
     */
    class CoverTarget(val activity: ChatContentInfoActivity,
                      val mediaPath: String) : CustomTarget<Drawable>() {

        override fun onLoadCleared(placeholder: Drawable?) {


        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

            // The file work runs on Dispatchers.IO. The name carries the current time in
            // milliseconds, so each save writes a new file.
            activity.coroutineScope?.launch(Dispatchers.IO) {
                val path = "${StorageUtils.sdkDir()}/${System.currentTimeMillis()}_videocover.png"

                val bitmap = (resource as BitmapDrawable).bitmap
                BitmapUtils.saveBitmap(bitmap, path)
                val cover = LocalMedia()
                cover.width = bitmap.width
                cover.height = bitmap.height
                cover.mimeType = "image/jpeg"
                cover.path = UriUtils.toUri(path).toString()
                // path holds the URI form and realPath the resolved file path, both from UriUtils.
                cover.realPath = UriUtils.toRealPath(path)
                // Set together with localMedia, marking which media path the saved cover
                // belongs to.
                synchronized(activity) {
                    // Both fields change under one lock, so collectMultiMedia never sees a cover
                    // paired with another item's key.
                    activity.localMedia = cover
                    activity.lastMediaPath = mediaPath
                }
            }
        }
    }


    /**
     * Same as CoverTarget, but for a local video, with the local path as owner key.
     */
    class LocalCoverTarget(val activity: ChatContentInfoActivity,
                      val mediaPath: String) : CustomTarget<Drawable>() {

        override fun onLoadCleared(placeholder: Drawable?) {


        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            activity.coroutineScope.launch(Dispatchers.IO) {
                val path = "${StorageUtils.sdkDir()}/${System.currentTimeMillis()}_videocover.png"
                val bitmap = (resource as BitmapDrawable).bitmap
                BitmapUtils.saveBitmap(bitmap, path)
                val cover = LocalMedia()
                cover.width = bitmap.width
                cover.height = bitmap.height
                cover.mimeType = "image/jpeg"
                cover.path = UriUtils.toUri(path).toString()
                cover.realPath = UriUtils.toRealPath(path)
                synchronized(activity) {
                    activity.localMedia = cover
                    activity.lastMediaPath = mediaPath
                }
            }
        }
    }

    /**
     * Handles GIF loads for SimpleViewPage2Adapter holders. When loading ends it removes the
     * HandSomeGlideModule entry for path, and on success it hides the holder's circle if the
     * holder still exists. Returning false in both callbacks lets Glide carry on with its default
     * handling.
     */
    class CoverLoadListener(private val path: String,
                            private val holderRef: WeakReference<SimpleViewPage2Adapter.MediaViewHolder>): RequestListener<GifDrawable> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
            HandSomeGlideModule.remove(path)
            return false
        }

        override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            HandSomeGlideModule.remove(path)
            holderRef.get()?.processView?.visibility = View.GONE
            return false
        }


    }

    /**
     * Exception handler for coroutines that only logs the exception message and does nothing else
     * with it.
     */
    class ExceptionLogHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            i("---handleMultiMediaCollect--exceptionHandler--${exception.message}")
        }
    }

}
