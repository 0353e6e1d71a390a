/*
 * Shows a grid of chat media and lets the user collect one or several items into a favorite
 * collection. A single item is sent from disk when its file exists and is readable, and otherwise
 * it is first downloaded into the cache folder; videos are sent only with a cover saved by one of
 * the two cover targets. With several items selected, each missing file is downloaded through
 * Glide, and downloadCount counts the items still pending; when it reaches 0, CountChangeCallback
 * sends them all as images. The state shared across these steps is coverMedia and coverKey for
 * video covers, collectionId chosen in the favorites dialog, and downloadCount. Upload progress
 * from the picture library's helper is mapped back onto the matching grid tile.
 */
package com.galravan.photonim.imbase.chat.demand.view.f

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.galravan.photonim.imbase.R
import com.galravan.photonim.imbase.chat.demand.view.itemcontroller.UpLoad
import com.luck.picture.lib.ResUpdateInfoHelper
import com.luck.picture.lib.permissions.PermissionChecker
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.collection.IFavoriteSelector
import com.zenmerex.router.im.IIm
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.zenmerex.router.upload.PostEntity
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.fragment_chat_medias_layout.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.AppUtils
import lib.base.data.api.GsonHolder
import lib.base.data.upload.MediaSender
import app.list.BaseResultViewModel as BaseViewModel
import lib.base.model.EmptyItem
import lib.base.model.LoadMoreItem
import lib.base.model.NoMoreItem
import lib.base.net.download.Downloader
import lib.common.im.chat.demand.media.helper.MediaHelper
import lib.common.im.chat.demand.media.item.model.MediaItem
import lib.common.im.chat.demand.media.item.model.UploadStates
import lib.common.im.chat.demand.media.type.MediaType
import lib.common.im.chat.demand.media.viewmodel.ChatMediaViewModel
import lib.common.util.AppDirs
import lib.common.util.ImageSaver
import lib.common.util.NetUtils
import lib.common.util.PathUtils
import lib.common.util.UriUtils
import lib.common.util.app.AppContext
import lib.common.util.toast.ToastUtils
import lib.log.core.AppLog

class ChatMediasFragment : BaseTabOptionListV2Fragment<ChatMediaViewModel>() {

    /**
     * Cover image saved for the last video that was loaded. collectMultiMedia sends a video only
     * when this is non-null and coverKey matches that video's local path or guid.
     */
    var coverMedia: LocalMedia? = null
    /**
     * Key the cover was saved under: the local path when the cover was taken from the file on
     * disk, or the guid when it came from the cover URL.
     */
    var coverKey: String? = null
    /**
     * Last path handed to collectMultiMedia. It is only read by a debug log when an upload reaches
     * 100.
     */
    var collectPath: String? = null
    /**
     * Reset to 0 before each collect, set to the item's duration for a video, and then sent as the
     * "duration" parameter.
     */
    var duration: Long = 0L
    /**
     * Collection picked in the favorites dialog. It is passed back as the preselected id the next
     * time the dialog opens.
     */
    var collectionId: String? = null
    private val mediaDirPath =
        File.separator + "meteorIm" + File.separator + "im_multi_media" + File.separator

    /**
     * Download folder for single-item collects, for example <cacheDir>/meteorIm/im_multi_media/.
     */
    private var cachePath = "${AppContext.getContext().cacheDir.absolutePath}$mediaDirPath"

    val logTag = "ChatMediasFragment---"

    /**
     * Number of multi-select items whose file is still missing. CountChangeCallback starts the
     * batch collect when this drops to 0.
     */
    @Volatile
    private var downloadCount = ObservableInt()

    override fun layoutId(): Int {
        return R.layout.fragment_chat_medias_layout
    }

    override fun viewModelClass(): Class<out BaseViewModel> {
        return ChatMediaViewModel::class.java
    }

    /**
     * The view setup runs before the observers. observeSelectedList syncs the bottom menu with the
     * current selection size as soon as it is registered.
     */
    override fun initView() {
        super.initView()
        setupSpanSize()
        setupClickListeners()
        observeSelectedList()
        observeDownloadCount()
        observeResProgress()
    }

    /**
     * Clears the shared current-chat-media value that start posted, so that value no longer holds
     * this screen's list once its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadServer(IIm::class.java).fetchCurChatMedia().postValue(null)
    }

    /**
     * Each map entry pairs a LocalMedia with the LiveData of its upload progress, and only entries
     * flagged isIMCollect are handled. A current value of -1 marks the tile failed and 100 marks
     * it done. A value in between, such as 42, subscribes to that entry's LiveData so that later
     * progress reaches the tile.
     */
    private fun observeResProgress() {
        ResUpdateInfoHelper.mResProgressHelper?.fetchResUpdateInfo(0)?.observe(this, Observer {
            it.forEach { entry ->
                if (entry.key.isIMCollect != true) {
                    return@forEach
                }
                entry.value.value?.also { value ->
                    if (value.progress == -1f) {
                        val upLoad = UpLoad()
                        upLoad.state = UploadStates.failed()
                        updateUploadState(entry.key, upLoad)
                        return@forEach
                    }
                    if (value.progress == 100f) {
                        val upLoad = UpLoad()
                        upLoad.state = UploadStates.success()
                        updateUploadState(entry.key, upLoad)
                        return@forEach
                    }
                    if (value.progress > -1f && value.progress < 100f) {
                        observeUploadProgress(entry.key, entry.value)
                    }
                }
            }
        })
    }

    /**
     * Receives the drawable Glide decodes from a local video path. On the IO dispatcher it writes
     * the drawable as a timestamped PNG under the image directory, then stores it as coverMedia
     * with the local path as coverKey. The cover becomes usable only after the file is saved, so a
     * collect that starts earlier gets the retry toast.
     */
    private class CoverTarget(
        private val fragment: ChatMediasFragment,
        private val key: String
    ) : CustomTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            AppUtils.scope(fragment.viewModel).launch(Dispatchers.IO) {
                val path = AppDirs.imageDir() + "/" + System.currentTimeMillis() + "_videocover.png"
                val bitmap = (resource as BitmapDrawable).bitmap
                ImageSaver.saveBitmap(
                    bitmap,
                    path
                )

                val cover = LocalMedia()
                cover.width = bitmap.width
                cover.height = bitmap.height
                cover.mimeType = "image/jpeg"
                cover.path = UriUtils.pathToUri(path).toString()
                cover.realPath = UriUtils.realPathOf(path)
                // The key and the cover are written together, after the file exists, so
                // collectMultiMedia sees both or neither.
                fragment.coverKey = key
                fragment.coverMedia = cover
            }

        }

        /**
         * Nothing to release here: the drawable is only used to write the file and is not kept.
         */
        override fun onLoadCleared(drawable: Drawable?) {

        }
    }
    /**
     * Saves the cover the same way as CoverTarget, but for the image fetched from
     * MediaHelper.coverUrl, keyed by guid. It is used when the video is not on disk.
     */
    private class MediaCoverTarget(
        private val fragment: ChatMediasFragment,
        private val key: String
    ) : CustomTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            AppUtils.scope(fragment.viewModel).launch(Dispatchers.IO) {
                val path = AppDirs.imageDir() + "/" + System.currentTimeMillis() + "_videocover.png"
                val bitmap = (resource as BitmapDrawable).bitmap
                ImageSaver.saveBitmap(
                    bitmap,
                    path
                )

                val cover = LocalMedia()
                cover.width = bitmap.width
                cover.height = bitmap.height
                cover.mimeType = "image/jpeg"
                cover.path = UriUtils.pathToUri(path).toString()
                cover.realPath = UriUtils.realPathOf(path)
                fragment.coverKey = key
                fragment.coverMedia = cover
            }

        }

        override fun onLoadCleared(drawable: Drawable?) {

        }
    }


    /**
     * Tracks one multi-select download. It holds the fragment weakly, and once the fragment is
     * detached it no longer touches the fragment.
     */
    private class CoverLoadListener(
        private val reference: WeakReference<ChatMediasFragment>,
        private val mediaInfo: MultiMediaSendInfo
    ) : RequestListener<File> {
        /**
         * A failed load is counted as finished so the batch collect is not held up. The item has
         * no local file then, and collectImages skips it.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<File>?,
            isFirstResource: Boolean
        ): Boolean {
            reference.get()?.also {
                if (it.isAdded) {
                    it.decrementDownloadCount()
                }
            }
            // Returning false leaves Glide's own failure handling in place; the listener only
            // updates the count.
            return false
        }

        /**
         * Stores the file Glide downloaded as the item's localPath, so collectImages later finds
         * the file on disk, and then counts the item as finished. Returning false lets Glide
         * deliver the file as usual.
         */
        override fun onResourceReady(
            file: File?,
            model: Any?,
            target: Target<File>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            reference.get()?.also {
                if (it.isAdded) {
                    mediaInfo.localPath = file?.path
                    AppUtils.log("${it.logTag}-MediaRequestListener----path---${file?.path}")
                    it.decrementDownloadCount()
                }
            }
            return false
        }
    }

    /**
     * Every new value fires CountChangeCallback. For example, the step from 1 to 0 starts
     * collectImages.
     */
    private fun decrementDownloadCount() {
        val count = downloadCount.get() - 1
        AppUtils.log("${logTag}----------handleDownloadedCount--[$count]")
        downloadCount.set(count)
    }

    /**
     * Starts at the selection size. Items already on disk are decremented at once, and the rest
     * only after a Glide download finishes. For example, with 3 selected and 1 local, the count
     * goes 3 → 2 in the loop, then reaches 0 after two downloads.
     */
    private fun startDownloadAll() {
        downloadCount.set(viewModel.selectedMedias().size)
        viewModel.selectedMedias().forEach {
            AppUtils.log("${logTag}----------localpath--${it.localPath}")
            if (PermissionChecker.checkWriteReadPermission() && MediaHelper.fileExists(it.localPath)) {
                decrementDownloadCount()
            } else {
                downloadMediaCover(it)
            }
        }
    }

    /**
     * Fetches the item's image from viewModel.cloudUrl as a File through Glide. The request
     * carries user agent, network type, uuid and session cookie headers. It always asks for the
     * IMAGE type, so the batch route treats every selected item as an image.
     */
    private fun downloadMediaCover(mediaInfo: MultiMediaSendInfo) {
        val imageLoader = Glide.with(this)
        val asFileLoader = imageLoader.asFile()
        val cloudPath = viewModel.cloudUrl(mediaInfo.guid, MediaType.IMAGE)
        val key = LazyHeaders.Builder()
            .addHeader("User-Agent", GsonHolder.userAgent().toString())
            .addHeader("Net", NetUtils.networkType())
            .addHeader("Uuid", GsonHolder.uuid())
            .addHeader("Cookie", "api_session=${GsonHolder.sessionId()}")
            .build()
        val glideUrl = GlideUrl(
            cloudPath,
            key
        )
        asFileLoader?.load(glideUrl)
        // Without this listener the item would never leave downloadCount, and the batch collect
        // would not start.
        asFileLoader?.listener(CoverLoadListener(WeakReference(this), mediaInfo))
        asFileLoader?.submit()
    }

    /**
     * Runs on every change of downloadCount but acts only at 0. The dialog in
     * selectCollectionForMedias sets collectionId before startDownloadAll runs; if there is no id,
     * nothing is sent.
     */
    private class CountChangeCallback(private val fragment: ChatMediasFragment) :
        Observable.OnPropertyChangedCallback() {

        override fun onPropertyChanged(observable: Observable?, i: Int) {
            val count = (observable as? ObservableInt)?.get() ?: return
            AppUtils.log("${fragment.logTag}--MediaRequestListener----count---$count")
            if (count == 0) {
                AppUtils.scope(fragment.viewModel).launch {
                    fragment.collectionId?.also { itId ->
                        fragment.collectImages(
                            fragment.viewModel.selectedMedias(),
                            itId
                        )
                    }

                }
            }
        }
    }

    companion object {
        /**
         * Posts the media list through the IIm service's current-chat-media value, then opens
         * CommonShowFmActivity with the extras that name this fragment and hide the title.
         */
        fun start(medias: CopyOnWriteArrayList<MultiMediaSendInfo>) {
            loadServer(IIm::class.java).fetchCurChatMedia().postValue(medias)
            val intent = Intent().apply {
                putExtra("fragment_name", ChatMediasFragment::class.java.name)
                putExtra("extra_not_title", true)
                putExtras(Bundle())
            }
            AppUtils.startActivity(this, CommonShowFmActivity::class.java, intent)
        }
    }

    /**
     * Registered once from initView, so each change of downloadCount leads to exactly one check.
     */
    private fun observeDownloadCount() {
        downloadCount.addOnPropertyChangedCallback(CountChangeCallback(this))
    }

    /**
     * Opens the favorites dialog preset to the last collection. After a choice, it stores the id
     * and downloads url into cachePath, and DownloadCallback then hands the file to
     * collectMultiMedia. A null url skips the download.
     */
    private fun collectMediaSelection(
        info: MultiMediaSendInfo,
        url: String?,
        mediaType: MediaType
    ) {
        loadServer(IFavoriteSelector::class.java)
            .openSelectFDialog(
                childFragmentManager,
                collectionId,
                true
            ) { selectId, _, _ ->
                collectionId = selectId
                url?.also { itUrl ->
                    downloadMultiMedia(info, itUrl, collectionId, mediaType)
                }
            }
    }

    /**
     * Empty, load-more and no-more rows take the full width, and media tiles take one cell. With a
     * spanCount of 4, a footer spans all 4 columns and tiles sit four to a row.
     */
    private fun setupSpanSize() {
        (recyclerView()?.layoutManager as? GridLayoutManager)?.also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when {
                        adapter()?.modelAt(position) is EmptyItem -> {
                            viewModel.spanCount()
                        }
                        adapter()?.modelAt(position) is LoadMoreItem -> {
                            viewModel.spanCount()
                        }
                        adapter()?.modelAt(position) is NoMoreItem -> {
                            viewModel.spanCount()
                        }
                        else -> 1
                    }
                }
            }
        }
    }

    private fun setupClickListeners() {
        iv_toolbar_back.setOnClickListener {
            activity?.finish()
        }
        // Both branches clear the selection, so entering or leaving select mode always starts with
        // nothing picked. The label and the mode flip together.
        tv_right.setOnClickListener {
            if (viewModel.selectMode().get()) {
                tv_right?.text = "批量收藏"
                viewModel.selectMode().set(false)
                viewModel.selectedMedias().clear()
            } else {
                tv_right?.text = "取消"
                viewModel.selectMode().set(true)
                viewModel.selectedMedias().clear()
            }

        }
        cl_bottom_menu.setOnClickListener {
            handleMediaDownload()
        }
        iv_collect.setOnClickListener {
            handleMediaDownload()
        }
    }

    /**
     * Runs once now to match the current size, then again on every kind of list change. The menu
     * is visible only while at least one item is picked.
     */
    private fun observeSelectedList() {
        updateBottomMenu(viewModel.selectedMedias().size)
        viewModel.selectedMedias().addOnListChangedCallback(object :
            ObservableList.OnListChangedCallback<ObservableArrayList<MultiMediaSendInfo>>() {
            override fun onChanged(sender: ObservableArrayList<MultiMediaSendInfo>?) {
                sender?.also { updateBottomMenu(it.size) }
            }

            override fun onItemRangeChanged(
                sender: ObservableArrayList<MultiMediaSendInfo>?,
                positionStart: Int,
                itemCount: Int
            ) {
                sender?.also { updateBottomMenu(it.size) }
            }

            override fun onItemRangeInserted(
                sender: ObservableArrayList<MultiMediaSendInfo>?,
                positionStart: Int,
                itemCount: Int
            ) {
                sender?.also { updateBottomMenu(it.size) }
            }

            override fun onItemRangeMoved(
                sender: ObservableArrayList<MultiMediaSendInfo>?,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
                sender?.also { updateBottomMenu(it.size) }
            }

            override fun onItemRangeRemoved(
                sender: ObservableArrayList<MultiMediaSendInfo>?,
                positionStart: Int,
                itemCount: Int
            ) {
                sender?.also { updateBottomMenu(it.size) }
            }

        })
    }

    private fun updateBottomMenu(size: Int) {
        if (size > 0) {
            cl_bottom_menu.visibility =
                View.VISIBLE
        } else {
            cl_bottom_menu.visibility =
                View.GONE
        }
    }

    /**
     * Leaves select mode and hides the menu first but keeps selectedMedias, which the later steps
     * read. One item takes the single route: from disk when permission allows and the file exists,
     * otherwise from the cloud by guid. Two or more take the batch route, and an empty selection
     * does nothing.
     */
    private fun handleMediaDownload() {
        viewModel.selectMode().set(false)
        tv_right?.text = "批量收藏"
        cl_bottom_menu.visibility = View.GONE
        AppUtils.scope(viewModel).launch {
            if (viewModel.selectedMedias().size == 0) {
                return@launch
            }
            when (viewModel.selectedMedias().size) {
                1 -> {
                    val infoIt = viewModel.selectedMedias()[0] ?: return@launch
                    val mediaType = MediaHelper.typeOf(infoIt.msgType)

                    if (PermissionChecker.checkWriteReadPermission() && MediaHelper.fileExists(infoIt.localPath)) {
                        // The cover load starts before the dialog opens, which gives CoverTarget
                        // time to save the cover while the user picks a collection.
                        handleCoverLoad(infoIt.localPath, mediaType)
                        collectSingleMedia(infoIt, mediaType)
                    } else {

                        // The cover fetch by guid starts first. For a missing guid loadMediaCover
                        // does nothing, and the branch ends with a toast.
                        loadMediaCover(infoIt.guid, mediaType)
                        if (infoIt.guid.isNullOrEmpty()) {
                            ToastUtils.show("多媒体资源暂时不能收藏哦~")
                            return@launch
                        }
                        collectMediaSelection(infoIt, MediaHelper.downloadUrl(infoIt.guid, mediaType), mediaType)
                    }
                }
                else -> {
                    selectCollectionForMedias(viewModel.selectedMedias())
                }
            }
        }

    }

    /**
     * Only videos need a cover. Dropping coverMedia when its key belongs to another item stops
     * collectMultiMedia from pairing this video with an older cover.
     */
    private fun handleCoverLoad(
        localPath: String?,
        mediaType: MediaType?
    ) {
        if (localPath.isNullOrEmpty()) return
        if (mediaType == MediaType.MEDIA) {
            if (coverKey != localPath) {
                coverMedia = null
            }
            Glide.with(this).load(localPath)
                .into(CoverTarget(this, localPath))
        }
    }

    /**
     * Works like handleCoverLoad for a video not on disk: it loads the remote image from
     * MediaHelper.coverUrl and keys it by guid.
     */
    private fun loadMediaCover(
        guid: String?,
        mediaType: MediaType?
    ) {
        if (guid.isNullOrEmpty()) return
        if (mediaType == MediaType.MEDIA) {
            if (coverKey != guid) {
                coverMedia = null
            }
            val path = MediaHelper.coverUrl(guid, mediaType)
            Glide.with(this).load(path)
                .into(MediaCoverTarget(this, guid))
        }
    }

    /**
     * Local item: after the dialog returns a collection, the file at localPath is collected
     * straight away, with no download.
     */
    private fun collectSingleMedia(
        info: MultiMediaSendInfo,
        mediaType: MediaType
    ) {
        loadServer(IFavoriteSelector::class.java)
            .openSelectFDialog(
                childFragmentManager,
                collectionId,
                true
            ) { selectId, _, _ ->
                collectionId = selectId
                collectionId?.let {
                    collectMultiMedia(info, info.localPath, info.localPath, it, mediaType)
                }
            }
    }

    /**
     * Batch route: once a collection is picked, startDownloadAll runs on the current selection,
     * and its completion drives collectImages.
     */
    private fun selectCollectionForMedias(mediaInfos: List<MultiMediaSendInfo>?) {
        loadServer(IFavoriteSelector::class.java)
            .openSelectFDialog(
                childFragmentManager,
                collectionId,
                true,
            ) { selectId, _, _ ->
                collectionId = selectId
                startDownloadAll()
            }
    }

    /**
     * Returns early when the URL or the collection id is empty. Otherwise the URL is downloaded
     * into cachePath, and the callback passes the saved file on to collectMultiMedia.
     */
    private fun downloadMultiMedia(
        info: MultiMediaSendInfo,
        localPath: String?,
        selectCollectionId: String?,
        mediaTyp: MediaType
    ) {
        if (localPath.isNullOrEmpty() || selectCollectionId.isNullOrEmpty()) return
        Downloader.create().run {
            setDir(cachePath)
            setUrl(localPath, null)
            setCallback(DownloadCallback(WeakReference(this@ChatMediasFragment), info, localPath, selectCollectionId, mediaTyp))
            start()
        }
    }

    /**
     * The observer is tied to this fragment's lifecycle, so updates stop when the fragment is
     * destroyed.
     */
    private fun observeUploadProgress(
        media: LocalMedia,
        progressLiveData: LiveData<PostEntity>?
    ) {
        // Only media flagged isIMCollect update a tile. A progress of -1 is shown as failed, and
        // any other progress than 100 as uploading with that value.
        if (progressLiveData == null) return
        progressLiveData.apply {
            observe(this@ChatMediasFragment, Observer {
                if (media.isIMCollect == true) {
                    if (it.progress == 100f) {
                        //handle a success complete
                        AppLog.debug("handleUpdateInfo----cloudDownloadPath--->$collectPath")
                        val upLoad = UpLoad()
                        upLoad.state = UploadStates.success()
                        updateUploadState(media, upLoad)
                    } else if (it.progress == -1f) {
                        val upLoad = UpLoad()
                        upLoad.state = UploadStates.failed()
                        updateUploadState(media, upLoad)
                    } else {
                        val upLoad = UpLoad()
                        upLoad.state = UploadStates.uploading()
                        upLoad.progress = it.progress
                        updateUploadState(media, upLoad)
                    }
                }
            })
        }
    }

    /**
     * Finds the first tile whose sendInfo matches the uploaded media, either by guid when the
     * media has one or by localPath against media.path. It then updates and redraws only that
     * tile; if no tile matches, nothing changes.
     */
    private fun updateUploadState(
        media: LocalMedia,
        upLoad: UpLoad
    ) {

        var uploadItem: MediaItem? = null
        run {
            adapter()?.models()?.forEach {
                if (it is MediaItem && ((!media.guid.isNullOrEmpty() && it.sendInfo().guid == media.guid) || it.sendInfo().localPath == media.path)) {
                    uploadItem = it
                    // return@run leaves the forEach at the first match, so later tiles with the
                    // same key are not updated.
                    return@run
                }
            }
        }
        uploadItem?.apply {
            updateUpLoad(upLoad)
            adapter()?.notifyModelChanged(this)
        }
    }

    /**
     * Used for the single-item send coroutine. A failure there is passed here, and the handler
     * only logs its message.
     */
    private class CollectExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppUtils.log("---handleMultiMediaCollect--exceptionHandler--${exception.message}")
        }
    }

    /**
     * Builds the upload parameters and a LocalMedia that carries the item's guid and the
     * isIMCollect flag, so the progress observers above can find its tile. A video is then sent
     * with its cover, and an image alone.
     */
    private fun collectMultiMedia(
        info: MultiMediaSendInfo,
        path: String?,
        multiMediaPath: String?,
        selectCollectionId: String?,
        mediaType: MediaType
    ) {
        // An empty path or collection id sends nothing and leaves collectPath and duration
        // untouched.
        if (path.isNullOrEmpty() || selectCollectionId.isNullOrEmpty()) return
        collectPath = path

        duration = 0
        AppUtils.scope(viewModel).launch(CollectExceptionHandler()) {
            val width = info.width
            val height = info.height
            // The mime type and the duration are chosen together: a video gets "video/mp4" and its
            // duration, and an image gets "image/jpeg" with a duration of 0.
            val mimeType = if (mediaType == MediaType.MEDIA) {
                duration = info.duration.toLong()
                "video/mp4"
            } else {
                "image/jpeg"
            }

            val pathToUri = Uri.parse(path)
            AppLog.debug("------onPostExecute----parseUri--${pathToUri}")
            val uri =
                if (UriUtils.isContentUri(pathToUri) ||
                    UriUtils.isHttpUri(pathToUri) ||
                    UriUtils.isFileUri(pathToUri) ||
                    UriUtils.isAssetUri(pathToUri) ||
                    UriUtils.isResourceUri(pathToUri)
                ) pathToUri else Uri.fromFile(File(path))
            // content_type is "2" for a video and "1" for an image. length is the byte size of the
            // file that PathUtils resolves from the URI.
            val params = mapOf(
                "content_type" to if (mediaType == MediaType.MEDIA) "2" else "1",
                "description" to "",
                "duration" to "$duration",
                "width" to "$width",
                "height" to "$height",
                "collection_id" to selectCollectionId,
                "topic_ids" to "",
                "length" to "${File(
                    PathUtils.getPath(
                        AppContext.getContext(),
                        uri
                    )
                ).length()}"
            )
            val media = LocalMedia()
            media.path = uri.toString()
            media.width = width
            media.height = height
            media.mimeType = mimeType
            media.guid = info.guid
            media.isIMCollect = true
            if (mediaType == MediaType.MEDIA) {
                // A video is sent only with its own cover. If the cover for this video has not
                // been saved yet, the user is asked to retry and nothing is sent.
                val cover = coverMedia
                if (cover == null || (coverKey != info.localPath && coverKey != info.guid)) {
                    ToastUtils.show("视频封面获取中，请稍后重试哦~")
                    return@launch
                }
                MediaSender.sendWithCover(params, cover, media)
            } else {
                MediaSender.sendList(params, arrayListOf(media))
            }
        }
    }

    /**
     * Each item whose localPath exists becomes an image LocalMedia flagged isIMCollect, and items
     * without a file are left out. The rest go in one sendList call; for example, with 3 selected
     * and one failed download, 2 are sent.
     */
    private fun collectImages(
        mediaInfos: List<MultiMediaSendInfo>?,
        collectionId: String
    ) {
        duration = 0
        AppUtils.scope(viewModel).launch(CollectImageExceptionHandler()) {
            val medias = arrayListOf<LocalMedia>()
            mediaInfos?.forEach {
                if (!MediaHelper.fileExists(it.localPath)) return@forEach
                val media = LocalMedia()
                val localPath = it.localPath
                val pathToUri = Uri.parse(localPath)
                AppLog.debug("------onPostExecute----parseUri--${pathToUri}")
                val uri = if (UriUtils.isContentUri(pathToUri) ||
                    UriUtils.isHttpUri(pathToUri) ||
                    UriUtils.isFileUri(pathToUri) ||
                    UriUtils.isAssetUri(pathToUri) ||
                    UriUtils.isResourceUri(pathToUri)
                ) pathToUri else Uri.fromFile(File(localPath))
                media.path = uri.toString()
                media.width = it.width
                media.height = it.height
                media.mimeType = "image/jpeg"
                media.guid = it.guid
                media.isIMCollect = true
                medias.add(media)
            }
            // Unlike the single send, there is no width, height or length here, because each
            // LocalMedia carries its own size.
            val params = mapOf(
                "content_type" to "1",
                "description" to "",
                "duration" to "$duration",
                "collection_id" to collectionId,
                "topic_ids" to ""
            )
            MediaSender.sendList(params, medias)
        }
    }

    /**
     * Used for the batch send coroutine. A failure is passed here, and the handler only logs its
     * message.
     */
    private class CollectImageExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppUtils.log("---handleMultiMediaCollect--exceptionHandler--${exception.message}")
        }
    }

    /**
     * Receives the result of a single-item download. It holds the fragment weakly and calls
     * collectMultiMedia only while the fragment is still added, so a late result after the
     * fragment has left does nothing.
     */
    private class DownloadCallback(
        private val reference: WeakReference<ChatMediasFragment>,
        private val mediaInfo: MultiMediaSendInfo,
        private val multiMediaPath: String,
        private val selectCollectionId: String,
        private val mediaType: MediaType
    ) : Downloader.DownloadListener {

        override fun onSuccess(file: File) {
            AppUtils.log("--SimpleDownCallBack--collectionId--$selectCollectionId-success--${file.path}")
            reference.get()?.also {
                if (it.isAdded) {
                    it.collectMultiMedia(
                        mediaInfo,
                        file.path,
                        multiMediaPath,
                        selectCollectionId,
                        mediaType
                    )
                }
            }
        }

        /**
         * Success reported as a path string instead of a File. It is handled exactly like the File
         * form.
         */
        override fun onSuccess(path: String) {
            AppUtils.log("--SimpleDownCallBack---success--${path}")
            reference.get()?.also {
                if (it.isAdded) {
                    it.collectMultiMedia(
                        mediaInfo,
                        path,
                        multiMediaPath,
                        selectCollectionId,
                        mediaType
                    )
                }
            }
        }

        /**
         * Progress and completion are not shown. Only a success moves the collect forward.
         */
        override fun onProgress(progress: Long) {

        }

        override fun onComplete(end: Long) {

        }
    }

}
