/*
 * Shows one candidate profile from the activity-scoped VerifyAiBoyFriendViewModel: a horizontal,
 * page-snapping carousel of its video and/or image, a row of labels, the nickname and sign, a
 * confirm button and a share button. loadData must run after the view exists; it fetches the view
 * model and then binds buttons, labels and media in that order. The ObservableBoolean atFirstPage
 * is shared state: the snap helper, the scroll listener and the lifecycle callbacks write it, and
 * PreviewAdapter turns each change into resume or pause of its single video player.
 * currentPosition records the settled page for RetryClickListener, and onPause pushes the current
 * profile to two router services.
 */
package com.syverio.aiboyfriend.view.fragment

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.view.a.AIBFMultiMediaPreviewActivity
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.ICreateChangeAIBoyFriend
import com.zenmerex.router.loadServer
import app.util.AppUtils
import app.image2.VideoPlayer
import app.image2.PlayerFactory as VideoPlayerFactory
import app.recycler.ItemAdapter as ModelAdapter
import app.util.AppContextHolder
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import com.syverio.aiboyfriend.view.item.LabelModel
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import kotlinx.coroutines.launch
import kotlin.math.max
import unnamed.changeMarginTop
import unnamed.setSize

class ShowAiBoyFriendFragment : BaseTabOptionSimpleFragment() {

    /**
     * Scoped to the activity, so other fragments of the same activity share it; stays null if
     * there is no activity, and the bind methods then skip their work.
     */
    var verifyViewModel: VerifyAiBoyFriendViewModel? = null
    private var labelAdapter: ModelAdapter? = null
    var videoAdapter: PreviewAdapter? = null
    /**
     * True means the carousel rests on page 0, where the video sits when there is one;
     * PreviewAdapter resumes playback on true and pauses on false.
     */
    val atFirstPage = ObservableBoolean()

    /**
     * Written by the snap helper and the scroll listener, read when the share button is clicked.
     */
    @Volatile
    var currentPosition: Int = 0
    /**
     * Overwritten by updateRetryButton (via bindLabels) before bindVideoList hands it to
     * PreviewAdapter.
     */
    private var showDownload = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_show_ai_boy_friend
    }

    override fun initView(view: View) {
    }

    override fun loadData() {
        val ivTitle =
            requireView().findViewById<ImageView>(R.id.iv_title)
        // Pushes the title below the status bar: status bar height plus 48dp.
        ivTitle.changeMarginTop(
            StatusBarUtils.getStatusBarHeight(
                AppContextHolder.getAppContext()
            ) + DimensionUtils.getDimensionPixelSize(
                R.dimen.dp_48
            )
        )
        activity?.let {
            verifyViewModel = ViewModelProvider(it).get(
                VerifyAiBoyFriendViewModel::class.java
            )
        }
        // Order matters: bindLabels runs updateRetryButton, which sets showDownload, and
        // bindVideoList reads it when creating the adapter.
        bindButtons()
        bindLabels()
        bindVideoList()
    }

    fun bindVideoList() {
        // With no profile the carousel gets no adapter or decoration.
        val bf = verifyViewModel?.lover ?: return

        val videoList = mutableListOf<AIBFData>()
        val videoUrl = bf.video_url
        val imageUrl = bf.image_url
        var videoData: Pair<Float, Float>? = null
        var imageData: Pair<Float, Float>? = null

        // A video always goes first, at position 0, and its size feeds the first item's offsets.
        if (!videoUrl.isNullOrEmpty()) {
            val videoSize = computeMediaSize(bf.video_height, bf.video_width)
            videoList.add(AIBFData(videoUrl, videoSize.first, videoSize.second, bf.video_cover_url, MediaType.VIDEO))
            videoData = videoSize
        }

        if (!imageUrl.isNullOrEmpty()) {
            // With a video present the image becomes the last item and its size feeds the last
            // item's offsets; otherwise it is the only item and its size goes into videoData,
            // because it occupies position 0.
            if (videoList.isNotEmpty()) {
                val imageSize = computeMediaSize(bf.image_height, bf.image_width)
                videoList.add(
                    AIBFData(
                        imageUrl,
                        imageSize.first,
                        imageSize.second,
                        null,
                        MediaType.IMAGE,
                    )
                )
                imageData = imageSize
            } else {
                val imageSize = computeMediaSize(bf.image_height, bf.image_width)
                videoList.add(
                    AIBFData(
                        imageUrl,
                        imageSize.first,
                        imageSize.second,
                        null,
                        MediaType.IMAGE,
                    )
                )
                videoData = imageSize
            }
        }

        val rvBFVideoList = requireView().findViewById<RecyclerView>(R.id.rv_bf_video_list)
        val layoutManager = LinearLayoutManager(rvBFVideoList.context, LinearLayoutManager.HORIZONTAL, false)
        rvBFVideoList.layoutManager = layoutManager
        // Adds a fresh snap helper and scroll listener each time it is called.
        attachPagerSnap()
        PreviewAdapter(videoList, atFirstPage, showDownload).also {
            videoAdapter = it
            rvBFVideoList.adapter = it
        }

        // With a video and an image this is 2, so position 0 is centred from the video's size and
        // position 1 from the image's size.
        val itemCount = videoList.size
        val videoWidth = videoData?.first?.toInt()
        val videoHeight = videoData?.second?.toInt()
        val imageWidth = imageData?.first?.toInt()
        val imageHeight = imageData?.second?.toInt()
        rvBFVideoList.addItemDecoration(
            VideoListSpacingDecoration(
                itemCount,
                videoWidth,
                videoHeight,
                imageWidth,
                imageHeight,
                DimensionUtils.getDimensionPixelSize(R.dimen.dp_13)
            )
        )
    }

    /**
     * Fits the media into a 280dp × 375dp box, keeping its aspect ratio. Worked example for a 1080
     * wide by 1920 high video: ratio 1.78 > 1.33, so height stays at 375dp and width = 1080 ×
     * 375dp / 1920 ≈ 211dp. A 1920 wide by 1080 high video gives ratio 0.5625, so width stays at
     * 280dp and height = 280dp / 1920 × 1080 = 157.5dp. A zero dimension returns 0 to 0, which
     * bindViewSizes later replaces with the full box.
     */
    fun computeMediaSize(height: Int, width: Int): Pair<Float, Float> {
        if (height == 0 || width == 0) {
            return 0F to 0F
        }

        var finalWidth: Float
        var finalHeight: Float
        // 1.00F forces float division; height / width alone would be integer division on the Int
        // parameters.
        val ratio = 1.00F * height / width

        // 最终size
        var resultWidth: Float
        var resultHeight: Float

        // 默认情况
        finalWidth = DimensionUtils.getDimensionPixelSize(R.dimen.dp_280).toFloat()
        finalHeight = DimensionUtils.getDimensionPixelSize(R.dimen.dp_375).toFloat()

        // 缩放
        if (ratio > 1.33F) {
            // 高宽比大于 1.33，按照 height = 375dp 等比计算宽度
            finalWidth = width * (finalHeight / height)
        } else if (ratio == 1.33F) {
            // 高宽比等于 1.33，直接使用默认尺寸
            // DO NOTHING
        } else {
            // 高宽比小于 1.33，按照 width = 280dp 等比计算高度
            finalHeight = finalWidth / width * height
        }

        resultWidth = finalWidth
        resultHeight = finalHeight

        return Pair(resultWidth, resultHeight)
    }

    /**
     * VideoListSpacingDecoration，用于设置
     * RecyclerView 的 item 边距，让首尾
     * item 居中显示
     */
    class VideoListSpacingDecoration(
        private val itemCount: Int,
        private val videoWidth: Int?,
        private val videoHeight: Int?,
        private val imageWidth: Int?,
        private val imageHeight: Int?,
        private val itemSpacing: Int,
    ) : RecyclerView.ItemDecoration() {

        /**
         * Centres item 0: (screen width − item width) / 2, e.g. a 1080px screen and a 600px item
         * give 240. A null or 0 width falls back to the 280dp box that bindViewSizes also uses.
         */
        private val firstLeftOffset = if (videoWidth != null && videoWidth != 0) {
            (DimensionUtils.getScreenWidth() - videoWidth) / 2
        } else {
            /**
             * 视频容器宽度固定，减去左右边距就是
             * center 的 offset
             */
            (DimensionUtils.getScreenWidth() - DimensionUtils.getDimensionPixelSize(R.dimen.dp_280)) / 2
        }

        /**
         * Centres the last item from imageWidth, or from the 280dp box when imageWidth is null;
         * when videoWidth is null or 0 the box width is used.
         */
        private val lastRightOffset = if (videoWidth != null && videoWidth != 0) {
            (DimensionUtils.getScreenWidth() - (imageWidth ?: DimensionUtils.getDimensionPixelSize(R.dimen.dp_280))) / 2
        } else {
            /**
             * 视频容器宽度固定，减去左右边距就是
             * center 的 offset
             */
            (DimensionUtils.getScreenWidth() - DimensionUtils.getDimensionPixelSize(R.dimen.dp_280)) / 2
        }

        /**
         * Pushes item 0 down so it sits vertically centred in the 375dp-high area, e.g. a
         * 157.5dp-high video gets about 108dp of top offset; unknown heights get none.
         */
        private val firstTopOffset = if (videoHeight != null && videoHeight != 0) {
            (DimensionUtils.getDimensionPixelSize(R.dimen.dp_375) - videoHeight) / 2
        } else {
            0
        }

        /**
         * Same vertical centring, applied only to the last item when it is not also item 0.
         */
        private val lastTopOffset = if (imageHeight != null && imageHeight != 0) {
            (DimensionUtils.getDimensionPixelSize(R.dimen.dp_375) - imageHeight) / 2
        } else {
            0
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The base call clears outRect, so any side not set below stays 0.
            super.getItemOffsets(outRect, view, parent, state)
            // In a single-item list, position 0 is also the last position, so both branches apply
            // and item 0 keeps firstTopOffset.
            val adapterPosition = parent.getChildAdapterPosition(view)
            when (adapterPosition) {
                0 -> {
                    outRect.left = firstLeftOffset
                    outRect.top = firstTopOffset
                }
                else -> {
                    // Every item after the first is separated from its predecessor by itemSpacing
                    // (13dp).
                    outRect.left = itemSpacing
                }
            }
            // Matches only the last adapter position.
            when (adapterPosition + 1) {
                itemCount -> {
                    outRect.right = lastRightOffset
                    if (adapterPosition != 0) outRect.top = lastTopOffset
                }
            }
        }
    }

    /**
     * Builds labels in the order age, constellation, job, hobby, skipping empty ones; with no
     * profile the adapter receives an empty list and the title texts are left as they are.
     */
    fun bindLabels() {
        updateRetryButton()
        // RecyclerView 适配器
        labelAdapter = ModelAdapter()

        // 设置 RecyclerView 适配器
        val rvLabelList = requireView().findViewById<RecyclerView>(R.id.rv_label_list)
        rvLabelList.adapter = labelAdapter

        // 创建一个线性布局管理器，并设置为水平方向
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        // 将布局管理器附加到 RecyclerView
        rvLabelList.layoutManager = linearLayoutManager

        // 根据当前对象信息生成标签数据
        ArrayList<String>().also { list ->
            verifyViewModel?.lover?.also {
                // An age of 0 or less is left out of the labels.
                if (it.age > 0) {
                    list += it.age.toString()
                }
                val constellation = it.constellation
                if (!constellation.isNullOrEmpty()) {
                    list += constellation
                }
                val job = it.job
                if (!job.isNullOrEmpty()) {
                    list += job
                }
                val hobby = it.hobby
                if (!hobby.isNullOrEmpty()) {
                    list += hobby
                }

                // The nickname and sign are filled in the same pass over the profile.
                val tv_bf_info_title = requireView().findViewById<TextView>(R.id.tv_bf_info_title)
                tv_bf_info_title.text = it.nickname
                val tv_info = requireView().findViewById<TextView>(R.id.tv_info)
                tv_info.text = it.sign
            }
        }.map { item ->
            LabelModel(item)
        }.toMutableList().apply {
            labelAdapter?.replaceAllModels(this)
        }
    }

    /**
     * Holds the media list, at most one VideoPlayer at a time, and a single observer on the
     * fragment's atFirstPage that is registered on the first bind and removed on detach.
     */
    class PreviewAdapter(
        val datas: MutableList<AIBFData>,
        private val playbackObservable: ObservableBoolean,
        val showDownload: Boolean
    ) : RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {

        /**
         * Only the most recently bound video has a player; binding another video pauses and
         * releases this one first.
         */
        var currentPlayer: VideoPlayer? = null

        private var playbackCallback: Observable.OnPropertyChangedCallback? = null

        class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val avatarView: ImageView = itemView.findViewById<ImageView>(R.id.iv_bf_avatar)
            val videoContainer: FrameLayout = itemView.findViewById(R.id.fl_bf_video)
            val videoFlag: ImageView = itemView.findViewById(R.id.iv_ai_bf_video_flag)
            val cardView: CardView = itemView.findViewById(R.id.cd_content)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
            LayoutInflater.from(parent.context).inflate(R.layout.item_ai_bf_preview_layout, parent, false).also {
                return PreviewViewHolder(it)
            }
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Images load through Glide with a grey placeholder and hide the video container; videos
         * get a new player and show the container. Sizing, the click handler and the callback
         * registration run for both types.
         */
        override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
            getItem(position).also { data ->
                val (visible, gone) = View.VISIBLE to View.GONE
                when (data.type) {
                    MediaType.IMAGE -> {
                        Glide.with(holder.itemView).load(data.path).placeholder(R.drawable.bg_d8d8d8).into(holder.avatarView)
                        holder.videoContainer.visibility = gone
                    }
                    MediaType.VIDEO -> {
                        bindVideo(holder, data)
                        holder.videoContainer.visibility = visible
                    }
                }
                bindViewSizes(holder, data)
                bindPreviewClick(holder, data)
                registerPlaybackCallback(holder)
            }
        }

        fun registerPlaybackCallback(holder: PreviewViewHolder) {
            // Guarantees one observer per adapter however many rows are bound.
            if (playbackCallback != null) return
            playbackCallback = object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                    (sender as? ObservableBoolean)?.let {
                        // Fires on each change of atFirstPage, since ObservableBoolean notifies
                        // only when its value changes.
                        if (it.get()) {
                            currentPlayer?.resume()
                        } else {
                            currentPlayer?.pause()
                        }
                    }
                }
            }.also { playbackObservable.addOnPropertyChangedCallback(it) }
        }

        /**
         * Opens the preview screen with a one-item list starting at index 0 and forwards the
         * showDownload flag.
         */
        fun bindPreviewClick(holder: PreviewViewHolder, data: AIBFData) {
            holder.avatarView.setOnClickListener {
                // Maps this file's MediaType to the preview screen's own codes.
                val mediaType = if (data.type == MediaType.VIDEO) {
                    AIBFMultiMediaPreviewActivity.MediaType.VIDEO.code
                } else {
                    AIBFMultiMediaPreviewActivity.MediaType.IMAGE.code
                }
                AIBFMultiMediaPreviewActivity.Launcher.launch(
                    ArrayList<AIBFMultiMediaPreviewActivity.PreviewData>().apply {
                        add(
                            AIBFMultiMediaPreviewActivity.PreviewData(
                                id = "",
                                path = data.path,
                                coverPath = data.videoCover,
                                mediaType = mediaType,
                            )
                        )
                    },
                    0,
                    showDownload
                )
            }
        }

        /**
         * A width or height of 0 (unknown size) is replaced by the 280dp × 375dp box; avatar,
         * video container and card get the same size so they overlap exactly.
         */
        fun bindViewSizes(holder: PreviewViewHolder, data: AIBFData) {
            (if (data.width == 0F) DimensionUtils.getDimensionPixelSize(R.dimen.dp_280).toFloat() else data.width).also { width ->
                (if (data.height == 0F) DimensionUtils.getDimensionPixelSize(R.dimen.dp_375).toFloat() else data.height).also { height ->
                    holder.avatarView.setSize(width, height)
                    holder.videoContainer.setSize(width, height)
                    holder.cardView.setSize(width, height)
                }
            }
        }

        /**
         * Rebinding the video row, for example after it scrolls back into view, drops the old
         * player and starts playback again in a new one.
         */
        fun bindVideo(holder: PreviewViewHolder, data: AIBFData) {
            currentPlayer?.pause()
            currentPlayer?.release()
            VideoPlayerFactory.Builder().create(null).also { player ->
                player.attach(holder.videoContainer)
                currentPlayer = player
                // The cover is set before play so it shows while the video loads.
                data.videoCover?.let { player.setCover(it) }
                player.play(data.path)
                holder.videoFlag.visibility = View.GONE
            }
        }

        private fun getItem(position: Int): AIBFData = datas[position]

        /**
         * Triggered when onDestroyView clears the adapter; unregistering matters because
         * atFirstPage belongs to the fragment, and without it later changes would keep reaching
         * this adapter's player.
         */
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            playbackCallback?.let { playbackObservable.removeOnPropertyChangedCallback(it) }
            playbackCallback = null
            currentPlayer?.pause()
            currentPlayer?.release()
        }
    }

    /**
     * width and height are pixel sizes from computeMediaSize, where 0 means unknown; videoCover is
     * null for images.
     */
    data class AIBFData(
        /**
         * 媒体地址
         */
        val path: String,
        val width: Float,
        val height: Float,
        /**
         * 视频封面地址
         */
        val videoCover: String?,
        val type: MediaType,
    )

    /**
     * code is a plain constructor parameter, not a property, so it cannot be read back;
     * bindPreviewClick maps to the preview screen's codes instead.
     */
    enum class MediaType(code: Int) {
        IMAGE(1),
        VIDEO(2)
    }

    /**
     * findTargetSnapPosition runs on flings; the base result can be RecyclerView.NO_POSITION (−1),
     * which max clamps to 0, so a failed prediction counts as the first page.
     */
    fun attachPagerSnap() {
        val snapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int,
                velocityY: Int
            ): Int {
                return max(
                    0, super.findTargetSnapPosition(
                        layoutManager,
                        velocityX,
                        velocityY
                    )
                ).apply {
                    // Snapping to the same page twice notifies nothing, because ObservableBoolean
                    // ignores an unchanged value.
                    atFirstPage.set(
                        if (this == 0) {
                            true
                        } else {
                            false
                        }
                    )
                    currentPosition = this
                }
            }
        }
        snapHelper.attachToRecyclerView(
            requireView().findViewById(
                R.id.rv_bf_video_list
            )
        )
        // A slow drag ends without a fling, so the page is also read back here once scrolling
        // stops.
        requireView().findViewById<RecyclerView>(R.id.rv_bf_video_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Only the settled state counts; mid-scroll positions are ignored.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    val lm = recyclerView.layoutManager ?: return
                    val snapView = snapHelper.findSnapView(lm) ?: return
                    val position = lm.getPosition(snapView)
                    if (position == RecyclerView.NO_POSITION) return
                    atFirstPage.set(position == 0)
                    currentPosition = position
                }
            })
    }

    /**
     * The confirm button sets loverChanged to true before calling submit; the share button is
     * handled by RetryClickListener.
     */
    fun bindButtons() {
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            verifyViewModel?.loverChanged?.setValue(true)
            verifyViewModel?.submit()
        }
        requireView().findViewById<Button>(R.id.retry_btn)
            .setOnClickListener(RetryClickListener(this))
    }

    /**
     * Shares the media on the current page: it takes its path and the type "video" or "image", and
     * passes them, with the child fragment manager, to a coroutine launched in the scope of the
     * fragment's viewModel.
     */
    class RetryClickListener(private val fragment: ShowAiBoyFriendFragment) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.videoAdapter?.also { adapter ->

                if (fragment.currentPosition >= adapter.itemCount || fragment.currentPosition < 0) {
                    return
                }

                if (adapter.datas.size <= fragment.currentPosition) {
                    return
                }

                adapter.datas[fragment.currentPosition].also { data ->
                    val path = data.path
                    val type = if (data.type == MediaType.VIDEO) "video" else "image"
                    AppUtils.scopeOf(fragment.viewModel).launch {
                        AiBoyFriendInitializer.handleExchangeUrlToShare(
                            fragment.childFragmentManager,
                            path,
                            type
                        )
                    }
                }
            }
        }
    }

    /**
     * The share button is shown and showDownload is true only when show_download is exactly true;
     * a null profile hides the button and sets it false. also runs on the nullable value, so the
     * null case is handled too.
     */
    fun updateRetryButton() {
        verifyViewModel?.lover.also {
            val visibility = if ((it?.show_download == true)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            showDownload = (it?.show_download == true)
            val displayStatus = visibility
            requireView().findViewById<Button>(R.id.retry_btn).visibility = displayStatus
        }
    }

    /**
     * Clearing the adapter runs PreviewAdapter.onDetachedFromRecyclerView, which releases the
     * player and unregisters its observer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val rvBFVideoList = requireView().findViewById<RecyclerView>(R.id.rv_bf_video_list)
        rvBFVideoList.adapter = null
    }

    /**
     * On each pause the current profile, possibly null, is handed to the change service and then
     * published through the profile LiveData.
     */
    override fun onPause() {
        super.onPause()
        // 更换当前的ai对象
        loadServer(this, ICreateChangeAIBoyFriend::class.java)
            .also {
                it.createChangeBF(
                    verifyViewModel?.lover
                )
                // postValue delivers the value to observers on the main thread later, not during
                // this call.
                loadServer(this, IAiBoyFriend::class.java).also { aiBoyFriendService ->
                    aiBoyFriendService.createBFLiveData().also { liveData ->
                        liveData.postValue(
                            verifyViewModel?.lover
                        )
                    }
                }
            }
    }

    /**
     * Marks the first page as current on every resume, which resumes the video whichever page is
     * showing; onStop sets it false, which pauses it.
     */
    override fun onResume() {
        super.onResume()
        atFirstPage.set(true)
    }

    override fun onStop() {
        super.onStop()
        atFirstPage.set(false)
    }
}
