/*
 * Shows a swipeable full-screen preview of the media list held in MultiMediaPreviewHelper and lets
 * the user pick items in a numbered order. readIntentExtras copies the helper's all-media and
 * selected lists into this activity. initView then hands the all-media list to
 * SimpleViewPage2Adapter inside a ViewPager2, and the page callback keeps currentPosition in step
 * so the check badge and the selection toggle act on the visible item. Selection state lives in
 * two places that must agree: the order of multiMediaSelected and each LocalMedia's num field,
 * where num 0 means unselected. The send button passes the chosen items to PublishContentActivity,
 * while back returns them to the caller as a result.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.network.Http as GsonProvider
import app.navigation.logObject
import app.navigation2.Navigator
import app.navigation.ActivityUtils.startVisibleActivityWithBundle
import app.util.UriFileUtils as FileUriUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.util.UriUtils
import app.util.AppContextHolder.appContext
import app.toast.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.galravan.mmutil.AppConfig
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.luck.picture.lib.MultiMediaPreviewHelper
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.router.album.LocalMedia
import java.lang.ref.WeakReference
import java.util.Collections
import kotlinx.coroutines.launch

class MultiMediaPreviewActivity : BaseToolbarActivity() {

    /**
     * Page index the activity opened on, read from "extra_preview_position"; it is 0 when that
     * extra is absent.
     */
    var startPosition = 0

    /**
     * Index of the visible page in adapter.mediaList. It starts at startPosition, is then set by
     * onPageSelected, and is used by both selection and send.
     */
    var currentPosition = 0

    /**
     * Stays null until the coroutine started in initView runs, so any code that reaches it through
     * ?. does nothing before then.
     */
    var adapter: SimpleViewPage2Adapter? = null

    /**
     * Decides whether the artwork checkbox and its label are visible; it stays true when the extra
     * is missing.
     */
    private var showArtwork: Boolean = true

    /**
     * Every media item to preview. This same list object becomes the adapter's mediaList, so the
     * activity and the adapter see the same items.
     */
    private var localMultiMediaA = Collections.synchronizedList(arrayListOf<LocalMedia>())

    /**
     * Selected items in pick order. The item at index i is expected to carry num i + 1, and the
     * removal branch of handleMultiMediaSelect restores this after each removal.
     */
    private var multiMediaSelected = Collections.synchronizedList(arrayListOf<LocalMedia>())

    override fun getToolbarConfig() = super.getToolbarConfig().also {
        it.layoutRes = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTranslucentStatusBar(window, Color.BLACK, false)
        // The layout must be set before readIntentExtras and initView, because both look up its
        // views. The extras are read first because initView depends on showArtwork and on the
        // copied lists.
        setContentView(R.layout.jp_acti_meteor_multi_media_preview)
        readIntentExtras()
        initView()
        bindClicks()
    }

    /**
     * Rewrites a LocalMedia in place before it is sent. A path that is not yet a URI is replaced
     * by its URI string when UriUtils can convert it, and an empty realPath is then filled from
     * that path. The path is fixed first so that Uri.parse works on the converted form.
     */
    private fun resolveMediaPaths(media: LocalMedia) {
        if (!UriUtils.isUri(media.path)) {
            val uri = UriUtils.toUri(media.path)
            if (uri != null) {
                media.path = uri.toString()
            }
        }
        if (TextUtils.isEmpty(media.realPath)) {
            media.realPath = PictureFileUtils.getPath(appContext, Uri.parse(media.path))
        }
    }

    /**
     * Toggles selection of the item on the visible page. Selecting is refused with a toast when
     * the selection already holds AppConfig.uploadContentPictureCount items, or when an image is
     * larger than AppConfig.maxSingleUploadImageSize, which the toast shows in MB (10485760 bytes
     * shows as 10). Deselecting skips both checks. The lock covers only the launch call; the body
     * runs later in scope.
     */
    @Synchronized
    private fun handleMultiMediaSelect() {
        scope.launch {
            adapter?.apply {
                // Ignores a currentPosition that lies past the end of the list, for example when
                // the list is empty.
                if (itemCount > currentPosition) {
                    val media = mediaList[currentPosition]
                    if (media.num == 0) {
                        if (multiMediaSelected.size >= AppConfig.uploadContentPictureCount) {
                            ToastUtils.showToastCatching(
                                ResourceUtils.getFormattedString(
                                    R.string.meteor_content_check_max,
                                    AppConfig.uploadContentPictureCount
                                )
                            )
                            return@launch
                        }
                        if (PictureMimeType.isHasImage(media.mimeType)) {
                            if (media.size > AppConfig.maxSingleUploadImageSize) {
                                ToastUtils.showToastCatching(
                                    ResourceUtils.getFormattedString(
                                        R.string.meteor_content_image_max,
                                        AppConfig.maxSingleUploadImageSize / 1048576
                                    )
                                )
                                return@launch
                            }
                        }
                    }
                    // Called whenever the limit checks pass, in both directions, before num is
                    // changed.
                    MediaUtils.setOrientationAsynchronous(
                        AdjectiveInitiator.appContext,
                        media,
                        true,
                        true,
                        null
                    )
                    if (media != null) {
                        // A new pick is numbered after the current selection: with two items
                        // already selected it gets num 3, and the badge shows 3.
                        if (media.num == 0) {
                            media.num = multiMediaSelected.size + 1
                            findViewById<TextView>(R.id.tvCheck).apply {
                                text = media.num.toString()
                                background =
                                    ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_golden_bg)
                            }
                            multiMediaSelected.add(media)
                        } else {
                            // Entries are matched by id rather than by reference, since the
                            // selected list is not assumed to hold the same objects as mediaList.
                            val iterator = multiMediaSelected.iterator()
                            while (iterator.hasNext()) {
                                val mediaL = iterator.next()
                                if (mediaL.id == media.id) {
                                    mediaList[currentPosition].num = 0
                                    findViewById<TextView>(R.id.tvCheck).apply {
                                        text = ""
                                        background =
                                            ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_ff_bg)
                                    }
                                    val selectedIndex = multiMediaSelected.indexOf(mediaL)
                                    if (selectedIndex != -1) {
                                        // Worked example for the renumbering below: with A1, B2,
                                        // C3 selected and B removed, the list becomes A, C.
                                        // filterIndexed keeps indexes from 1 upward, so C is found
                                        // at index 1 and gets num 2, both in the selected list and
                                        // in mediaList.
                                        iterator.remove()
                                        // renumber the items that followed the removed one
                                        multiMediaSelected.filterIndexed { index1, _ ->
                                            index1 >= selectedIndex
                                        }.forEach { forMedia ->
                                            val modifyIndex = multiMediaSelected.indexOf(forMedia)
                                            logObject("--handleMultiMediaSelect----modifyIndex--$modifyIndex")
                                            if (modifyIndex != -1) {
                                                multiMediaSelected[modifyIndex].num = modifyIndex + 1
                                                // A match by equality in mediaList is tried first.
                                                // When indexOf finds nothing, every entry with the
                                                // same id is renumbered instead.
                                                val modifyAllIndex = mediaList.indexOf(forMedia)
                                                logObject("--handleMultiMediaSelect----modifyAllIndex--$modifyAllIndex")
                                                if (modifyAllIndex != -1) {
                                                    mediaList[modifyAllIndex].num = modifyIndex + 1
                                                } else {
                                                    for (media1 in mediaList) {
                                                        if (media1.id == forMedia.id) {
                                                            media1.num = modifyIndex + 1
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Refreshes the send label after a toggle. The early returns above exit the launched
            // block, so a refused pick leaves the label as it was.
            updateSendText()
        }
    }

    /**
     * Draws the check badge for the given page from its num. A num of 0 gives an empty badge on
     * the plain background; any other value shows the number on the golden background. Positions
     * past the end of the list are ignored.
     */
    private fun updateCheckBox(position: Int) {
        adapter?.apply {
            if (position < mediaList.size) {
                findViewById<TextView>(R.id.tvCheck).apply {
                    // This local shadows the view's background property, which is why the result
                    // is written through this.background below.
                    var background: Drawable? = null
                    if (mediaList[position].num == 0) {
                        text = ""
                        background =
                            ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_ff_bg)
                    } else {
                        text = mediaList[position].num.toString()
                        background =
                            ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_golden_bg)
                    }
                    this.background = background
                }
            }
        }
    }

    /**
     * Sends the selection in pick order, resolving each item's paths first. If nothing is
     * selected, the visible item is sent alone. If the list is empty, nothing is sent and the
     * activity stays open; otherwise it finishes after PublishContentActivity.startForResult.
     */
    private fun handleSend() {
        val medias = arrayListOf<LocalMedia>()
        for (mLocalMedia in multiMediaSelected) {
            resolveMediaPaths(mLocalMedia)
            medias.add(mLocalMedia)
        }
        if (medias.isEmpty()) {
            adapter?.apply {
                if (mediaList.size > currentPosition) {
                    val media = mediaList[currentPosition]
                    resolveMediaPaths(media)
                    medias.add(media)
                }
            }
        }
        if (medias.isNotEmpty()) {
            logObject("handleSend---------" + GsonProvider.gson?.toJson(medias))
            PublishContentActivity.startForResult(medias)
            finish()
        }
    }

    /**
     * Shows the plain add label when nothing is selected. Otherwise it shows the formatted label
     * with the count, for example 3 after three picks.
     */
    @Synchronized
    private fun updateSendText() {
        if (multiMediaSelected.isEmpty()) {
            findViewById<TextView>(R.id.tv_send).apply {
                text = ResourceUtils.getString(R.string.meteor_add_to)
            }
        } else {
            findViewById<TextView>(R.id.tv_send).apply {
                text = ResourceUtils.getFormattedString(R.string.meteor_add_to_num, multiMediaSelected.size)
            }
        }
    }

    private fun bindClicks() {
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            handleSend()
        }
        findViewById<TextView>(R.id.tv_artwork).setOnClickListener { }
        findViewById<TextView>(R.id.tvCheck).setOnClickListener {
            handleMultiMediaSelect()
        }
        // The toolbar back button returns the selection the same way as the system back key, by
        // calling setSelectedResult before finish.
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            setSelectedResult()
            finish()
        }
    }

    private fun readIntentExtras() {
        val intent = intent
        // The non-null assertion throws if the activity is started without extras. Both companion
        // launchers always put a bundle.
        val extras = intent.extras!!
        startPosition = extras.getInt("extra_preview_position")
        currentPosition = startPosition
        // addAll copies references into new lists. The LocalMedia objects, and the num values
        // changed here, are therefore shared with the lists in MultiMediaPreviewHelper.
        multiMediaSelected.addAll(MultiMediaPreviewHelper.previewMultiMediaS)
        localMultiMediaA.addAll(MultiMediaPreviewHelper.previewMultiMediaA)
        showArtwork = getIntent().getBooleanExtra("extra_preview_show_artwork", true)
    }

    /**
     * Returns the selection as a parcelable ArrayList under "extra_result_media" with RESULT_OK.
     * Every exit through back reports OK, whether or not the selection changed. The copy into an
     * ArrayList is needed because putParcelableArrayList takes that type.
     */
    private fun setSelectedResult() {
        val selected = arrayListOf<LocalMedia>()
        selected.addAll(multiMediaSelected)
        val data = Intent()
        val bundle = Bundle()
        bundle.putParcelableArrayList("extra_result_media", selected)
        data.putExtras(bundle)
        setResult(RESULT_OK, data)
    }

    /**
     * Sets artwork visibility and the send label at once. The adapter and pager are then built
     * inside scope, so the pager is filled only after that coroutine runs.
     */
    fun initView() {
        if (showArtwork) {
            findViewById<CheckBox>(R.id.cb_artwork).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_artwork).visibility = View.VISIBLE
        } else {
            findViewById<CheckBox>(R.id.cb_artwork).visibility = View.GONE
            findViewById<TextView>(R.id.tv_artwork).visibility = View.GONE
        }
        updateSendText()
        scope.launch {
            adapter = SimpleViewPage2Adapter(localMultiMediaA)
            findViewById<ViewPager2>(R.id.content_view_page).apply {
                this.adapter = this@MultiMediaPreviewActivity.adapter
            }
            // smoothScroll is false so the pager opens directly on startPosition without animating
            // through the earlier pages.
            findViewById<ViewPager2>(R.id.content_view_page).setCurrentItem(startPosition, false)
            findViewById<ViewPager2>(R.id.content_view_page).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPosition = position
                    updateCheckBox(position)
                    adapter?.apply {
                        onPageIndexChanged(position)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    logObject("----onPageScrollStateChanged-------state-$state")
                }
            })
            // Sets the badge for the start page directly, whether or not the callback registered
            // above fires for that page.
            updateCheckBox(currentPosition)
        }
    }

    override fun onBackPressed() {
        setSelectedResult()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the holder whose video was last started through handleVideoStart is paused here.
        adapter?.currentHolder?.videoView?.pause()
    }


    companion object {
        /**
         * Opens the preview without asking for a result, through startVisibleActivityWithBundle.
         * Unlike launchForResult, it does not check the helper list first.
         */
        fun start(
            position: Int,
            showArtwork: Boolean
        ) {
            val bundle = Bundle()
            bundle.putInt("extra_preview_position", position)
            bundle.putBoolean(
                "extra_preview_show_artwork",
                showArtwork
            )
            startVisibleActivityWithBundle(
                this,
                MultiMediaPreviewActivity::class.java,
                bundle
            )
        }

        /**
         * Opens the preview from a fragment with request code 1111. It does nothing when
         * MultiMediaPreviewHelper holds no media, because there would be no pages to show. The
         * result arrives through setSelectedResult.
         */
        fun launchForResult(
            mFragment: Fragment,
            position: Int,
            showArtwork: Boolean
        ) {
            val multiMediaAll = MultiMediaPreviewHelper.previewMultiMediaA
            if (multiMediaAll.isEmpty()) {
                return
            }
            val bundle = Bundle()
            bundle.putInt("extra_preview_position", position)
            bundle.putBoolean(
                "extra_preview_show_artwork",
                showArtwork
            )
            Navigator.startActivityForResultFromFragment(
                mFragment,
                MultiMediaPreviewActivity::class.java,
                bundle,
                1111
            )
        }
    }

    /**
     * Binds each LocalMedia of the activity's list to one full-page holder. As an inner class it
     * can use the activity's scope, and it keeps in currentHolder the last holder whose video was
     * started.
     */
    inner class SimpleViewPage2Adapter(multiMediaA: MutableList<LocalMedia>) :
        RecyclerView.Adapter<SimpleViewPage2Adapter.PreviewViewHolder>() {
        var mediaList = multiMediaA

        var currentHolder: PreviewViewHolder? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.jp_item_meteor_preview_layout, parent, false)
            return PreviewViewHolder(view)
        }

        override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
            logObject("----chatContent---onBindViewHolder------position--$position")
            val media = mediaList[position]
            if (media != null) {
                val path = media.path
                if (PictureMimeType.isHasVideo(media.mimeType)) {
                    // 展示视频
                    holder.scaleImageView.visibility = View.GONE
                    holder.ivImage.visibility = View.GONE
                    holder.videoContainer.visibility = View.VISIBLE
                    holder.videoView.visibility = View.VISIBLE
                    holder.statusView.visibility = View.VISIBLE
                    holder.videoView.setVideoPath(path)
                    // Seeking to 1 ms and pausing leaves the video at its start until it is
                    // tapped. The prepared listener makes playback loop once it starts.
                    holder.videoView.seekTo(1)
                    holder.videoView.pause()
                    holder.statusView.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_media_type_flag))
                    holder.videoView.setOnPreparedListener {
                        it.isLooping = true
                    }
                    holder.videoView.setOnClickListener {
                        handleVideoStart(holder)
                    }
                } else { // 加载图片
                    holder.videoContainer.visibility = View.GONE
                    holder.videoView.visibility = View.GONE
                    holder.statusView.visibility = View.GONE
                    val options = BitmapFactory.Options()
                    // inJustDecodeBounds makes the decodeFile call below read only the header into
                    // options, so outMimeType becomes known without allocating a bitmap.
                    options.inJustDecodeBounds = true
                    var needDownload = false
                    val localFilePath =
                        FileUriUtils.getPathFromUri(appContext, UriUtils.toUri(media.path))
                    // If no local file path can be derived from the URI, the path is loaded
                    // directly into the plain ImageView.
                    if (TextUtils.isEmpty(localFilePath)) {
                        needDownload = true
                        holder.ivImage.visibility = View.VISIBLE
                        holder.scaleImageView.visibility = View.GONE
                        Glide.with(holder.itemView)
                            .load(path)
                            .into(holder.ivImage)
                    }
                    if (!needDownload) {
                        BitmapFactory.decodeFile(localFilePath, options)
                        // GIFs go to the plain ImageView, where Glide can show them.
                        // PreviewImageTarget passes only BitmapDrawable results on to the scale
                        // view.
                        if (PictureMimeType.isGif(options.outMimeType)) {
                            holder.ivImage.visibility = View.VISIBLE
                            holder.scaleImageView.visibility = View.GONE
                            Glide.with(holder.itemView)
                                .load(path)
                                .into(holder.ivImage)
                        } else {
                            holder.scaleImageView.visibility = View.VISIBLE
                            holder.scaleImageView.minScale = 5f
                            holder.ivImage.visibility = View.GONE
                            // PreviewImageTarget hands the loaded bitmap to the scale view once
                            // Glide finishes.
                            Glide.with(holder.itemView)
                                .load(path)
                                .into(PreviewImageTarget(holder))
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return mediaList.size
        }

        inner class PreviewViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var ivImage: ImageView = itemView.findViewById(R.id.iv_image)
            var scaleImageView: SubsamplingScaleImageView = itemView.findViewById(R.id.scale_picture_sSsi)
            val videoContainer: RelativeLayout = itemView.findViewById(R.id.rl_video_container)
            val videoView: VideoView = itemView.findViewById(R.id.and_video_view)
            val statusView: ImageView = itemView.findViewById(R.id.iv_video_status)
        }

        override fun onViewAttachedToWindow(holder: PreviewViewHolder) {
            super.onViewAttachedToWindow(holder)
            logObject("----chatContent---onViewAttachedToWindow--------")
        }

        override fun onViewDetachedFromWindow(holder: PreviewViewHolder) {
            super.onViewDetachedFromWindow(holder)
            logObject("----chatContent---onViewDetachedFromWindow--------")
        }

        override fun onViewRecycled(holder: PreviewViewHolder) {
            super.onViewRecycled(holder)
        }

        fun onPageIndexChanged(index: Int) {
        }

        /**
         * Toggles play and pause on tap. Pausing restores the video flag icon; starting clears the
         * icon and records the holder in currentHolder so that onDestroy can pause it.
         */
        private fun handleVideoStart(holder: PreviewViewHolder) {
            scope.launch {
                if (holder.videoView.isPlaying) {
                    holder.videoView.pause()
                    holder.statusView.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_media_type_flag))
                } else {
                    holder.videoView.start()
                    currentHolder = holder
                    holder.statusView.setImageDrawable(null)
                }
            }
        }
    }

    /**
     * Glide target that passes a loaded bitmap to the holder's scale view. It is a nested class
     * rather than an inner one, and it reaches the holder only through a WeakReference, so the
     * target does not keep the holder strongly. If the holder is gone or the result is not a
     * BitmapDrawable, nothing is shown.
     */
    class PreviewImageTarget(holder: SimpleViewPage2Adapter.PreviewViewHolder) :
        CustomViewTarget<SubsamplingScaleImageView, Drawable>(holder.scaleImageView) {
        private val holderRef: WeakReference<SimpleViewPage2Adapter.PreviewViewHolder?>
        override fun onLoadFailed(errorDrawable: Drawable?) {}
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            val holder: SimpleViewPage2Adapter.PreviewViewHolder? = holderRef.get()
            if (holder != null && resource is BitmapDrawable) {
                val bitmapDrawable =
                    resource
                val bitmap = bitmapDrawable.bitmap
                logObject("----handleDownload---SimpleCustomViewTarget-加载完成--size--" + bitmap.byteCount)
                holder.scaleImageView.visibility = View.VISIBLE
                holder.ivImage.visibility = View.GONE
                holder.scaleImageView.setImage(ImageSource.bitmap(bitmapDrawable.bitmap))
            }
        }

        override fun onResourceCleared(placeholder: Drawable?) {}

        init {
            holderRef = WeakReference(holder)
        }
    }
}
