/*
 * Pages the device's local images into a three-column grid, inserting a date header whenever an
 * image's modified date differs from the previous image's, and marking images that match
 * already-uploaded media as fully uploaded. The pagingState loader runs once per load request. A
 * FRESH load reloads the uploaded-media list and resets the date, page and count state. Any other
 * load moves to the next page. Each page comes from loadPageMedia, which suspends until the
 * picture library's page loader calls back, and nothing is loaded unless the permission and
 * stored-flag check passes.
 */
package com.zenmerex.handsome.viewmodel

import android.Manifest
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import app.navigation.ActivityUtils
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.image2.UserStore
import app.chat.switchmap.EmptyStateAdapter
import app.chat.switchmap.LocalImageAdapter
import app.chat.switchmap.TimeAdapter
import app.util.DateUtils2
import app.util.AppContextHolder
import app.log.DebugLog
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.listener.OnQueryDataResultListener
import com.luck.picture.lib.model.LocalMediaPageLoaderV2
import com.luck.picture.lib.tools.MediaUtils
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.MediaPostEntity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.ArrayList
import java.util.Collections

class LocalPhotoViewModel : PagingListViewModel() {

    /**
     * Refilled on every FRESH load by loadUploadMedia and read only by containsUploadedMedia,
     * which matches entries by id.
     */
    private val uploadMedias = Collections.synchronizedList<LocalMedia>(ArrayList())

    /**
     * Holds only the adapters whose media were found among the uploaded media, and is cleared on
     * each FRESH load.
     */
    val displayItems = Collections.synchronizedList<BaseItem<*>>(ArrayList<BaseItem<*>>())

    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Modified-time string of the last processed image. It carries across pages, so a page that
     * starts on the same date as the previous page ended gets no new header. It is null only
     * before the first image after a FRESH load.
     */
    var lastDateKey: String? = null

    private var permissionGranted = false

    /**
     * Running count of items returned since the last FRESH load, used as the offset for absolute
     * positions. For example, if the first page returned 50 images and 3 headers, an item at index
     * 0 of the next page gets position 53.
     */
    var mediaCount = 0

    var page = 1

    /**
     * 设置图片时间变化回调
     */
    var dateChangeListener: ((String?) -> Unit)? = null

    /**
     * 设置加载回调
     */
    var loadingListener: ((Boolean) -> Unit)? = null

    /**
     * The getter builds a new ListState and registers a new loader on every access.
     */
    override val pagingState: ListState get() {
        return ListState().also {
            it.enabled = false
            it.columnCount = 3
        }.apply {
            ActivityUtils.loadRepository(this) { loadType ->
                val items = ArrayList<BaseItem<*>>()
                // Without permission or the stored flag, this load returns an empty list.
                if (!checkStoragePermission()) {
                    loadingLiveData.postValue(false)
                    dateChangeListener?.invoke(null)
                } else {
                    if (loadType == PagedListSource.LoadType.FRESH) {
                        loadUploadMedia()
                        displayItems.clear()
                        // 清除上一个日期
                        lastDateKey = null
                        // 首次刷新时，界面设为加载状态
                        loadingState.postValue(true)
                        page = 1
                        mediaCount = 0
                    } else {
                        // This increment is overwritten by the loader's currentPage once a page
                        // arrives.
                        page++
                    }
                    // 执行加载
                    val loadPageMediaInfo = loadPageMedia(page)
                    loadPageMediaInfo?.let {
                        // 回调加载状态
                        this@LocalPhotoViewModel.loadingListener?.invoke(loadType == PagedListSource.LoadType.FRESH)
                        // 保存时间数据
                        it.data?.forEach { media ->
                            media.isLongImage = MediaUtils.isLongImg(media)
                            val time = DateUtils2.getFileModifiedTime(media.path)
                            // The first image after a reset gets no header; its date goes to
                            // dateChangeListener instead.
                            if (lastDateKey == null) {
                                // 首次
                                dateChangeListener?.invoke(time)
                            } else {
                                if (lastDateKey != time) {
                                    // Position of the header in the whole list, counting items
                                    // from earlier loads plus those already added on this page.
                                    val position = mediaCount + items.size
                                    items.add(TimeAdapter(time, position))
                                }
                            }
                            // Uploaded images get a schedule of 100 and are also recorded in
                            // displayItems, with their absolute position stored on the media.
                            if (containsUploadedMedia(media)) {
                                media.uploadSchedule = 100f
                                val localImageAdapter = LocalImageAdapter(media)
                                val mediaPosition = mediaCount + items.size
                                localImageAdapter.localMedia.position = mediaPosition
                                displayItems.add(localImageAdapter)
                                items.add(localImageAdapter)
                            } else {
                                media.uploadSchedule = 0f
                                val localImageAdapter = LocalImageAdapter(media)
                                items.add(localImageAdapter)
                            }
                            lastDateKey = time
                        }
                        // 判断加载状态
                        loadingState.postValue(it.hasMore)
                        // 临时保存页码
                        page = it.currentPage
                    }
                }

                if (loadType == PagedListSource.LoadType.FRESH && items.isEmpty()) {
                    if (checkStoragePermission()) {
                        loadingLiveData.postValue(true)
                    }
                }
                // Headers count here too, so later positions include them.
                mediaCount += items.size
                return@loadRepository items
            }
            this.currentItem = EmptyStateAdapter(loadingLiveData)
            this.scrollCallback = {
                it.setLayoutManager(GridLayoutManager(AppContextHolder.getAppContext(), 3))
            }
        }
    }

    fun setOnItemClick(call: (LocalImageAdapter) -> Int?) {

    }

    /**
     * Writes the shared PictureSelectionConfig singleton before each query: GIFs on, image mode,
     * 50 items per page. The coroutine resumes only from onComplete, so it stays suspended until
     * the loader calls back or the coroutine is cancelled.
     */
    suspend fun loadPageMedia(page: Int) = suspendCancellableCoroutine<LoadPageMediaInfo?> { continuation ->
        PictureSelectionConfig.getInstance().isGif = true
        PictureSelectionConfig.getInstance().chooseMode = PictureMimeType.ofImage()
        PictureSelectionConfig.getInstance().pageSize = 50
        val start = System.currentTimeMillis()
        LocalMediaPageLoaderV2.getInstance(AppContextHolder.getAppContext())
            .loadPageMediaData(
                -1,
                page,
                object : OnQueryDataResultListener<LocalMedia> {
                    override fun onComplete(data: MutableList<LocalMedia>?, currentPage: Int, hasMore: Boolean) {
                        DebugLog.log("LocalPhotoViewModel--fetch--50--time--${System.currentTimeMillis() - start}")
                        continuation.resume(LoadPageMediaInfo(data, currentPage, hasMore))
                    }
                }
            )
    }

    @Keep
    data class LoadPageMediaInfo(var data: List<LocalMedia>?, var currentPage: Int, var hasMore: Boolean)

    /**
     * 加载已添加媒体项
     */
    private fun loadUploadMedia() {
        /**
         * Starts from the provider's current query value. It keeps posts with type 0, flattens
         * their medias, keeps those in state 2 and collects their media. A null value leaves the
         * list empty.
         */
        uploadMedias.clear()
        uploadMedias.addAll(
            loadServer(IUploadProvider::class.java).query()
                .value
                ?.filter {
                    it.type == 0
                }?.fold(ArrayList<MediaPostEntity>()) { acc, serverPostEntity ->
                    acc.addAll(serverPostEntity.medias)
                    acc
                }?.filter {
                    it.state == 2
                }?.map {
                    it.media
                }?.toList().orEmpty()
        )
    }

    /**
     * Returns true only when both storage permissions are granted and the current store's
     * show_local_multi_image_ flag is true. permissionGranted records only the permission part, so
     * it can be true while this returns false.
     */
    private fun checkStoragePermission(): Boolean {
        // 写权限检查
        val hasWritePermission =
            ContextCompat.checkSelfPermission(
                AppContextHolder.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        // 读权限检查
        val hasReadPermission =
            ContextCompat.checkSelfPermission(
                AppContextHolder.getAppContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED &&
            hasReadPermission == PackageManager.PERMISSION_GRANTED
        ) {
            permissionGranted = true
            return UserStore.getCurrentStore()?.getBoolean("show_local_multi_image_", false) == true
        } else {
            permissionGranted = false
        }
        return false
    }

    /**
     * Reflects the result of the most recent checkStoragePermission call, which is false until the
     * first load runs.
     */
    fun isPermissionGranted(): Boolean {
        return permissionGranted
    }

    private fun containsUploadedMedia(media: LocalMedia): Boolean = uploadMedias.any {
        it.id == media.id
    }
}
