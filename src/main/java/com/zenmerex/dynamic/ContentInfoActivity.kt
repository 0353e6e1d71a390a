/*
 * Shows a swipeable pager of image and video items, each described by a JSON string passed in the
 * launching intent, with an "n/total" indicator, a download button for images and per-page video
 * controls. onCreate parses the extras into ContentAdapter, jumps to the starting page and
 * registers a page callback that calls selectPage and refreshes the indicator. The adapter keeps
 * the set of currently bound holders, so selectPage can pause the previous player and start the
 * one at the new position. Each holder owns its own player, which onBindViewHolder preloads and
 * wires to a seek bar, a play toggle and a fullscreen button. Image holders load into a zoomable
 * PhotoView instead, and onDestroy pauses and rewinds only the holder last made current.
 */
package com.zenmerex.dynamic

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.luck.picture.lib.photoview.PhotoView
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.content.IContent
import com.zenmerex.router.loadServer
import com.zenmerex.share.helper.DownloadHelper
import app.image2.ImageLoader as GlideApp
import app.image2.VideoPlayer
import app.image2.PlayerFactory as VideoPlayerProvider
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.ResourceUtils as UIUtils
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class ContentInfoActivity: BaseToolbarActivity(){

    /**
     * Assigned in onCreate and read again in onDestroy, so onCreate must have completed before
     * onDestroy touches it.
     */
    lateinit var simpleAdapter: ContentAdapter

    override fun getToolbarConfig(): BaseToolbar {
        // Takes the toolbar built by the base class and only overrides its background colour to
        // white.
        return (super.getToolbarConfig() as CustomToolbar).apply { this.backgroundColor = Color.WHITE }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_info)
        // The "react_model_params" extra is required: each entry must be a JSON object string, and
        // the list order becomes the page order.
        val contentModelJsons = intent.getStringArrayListExtra("react_model_params").map { JSONObject(it) }
        simpleAdapter = ContentAdapter(contentModelJsons)
        val viewPager = findViewById<ViewPager2>(R.id.content_viewpage)
        viewPager.adapter = simpleAdapter
        findViewById<ImageView>(R.id.back_btn).setOnClickListener { finish() }
        // Zero-based start page, defaulting to the first page; the indicator shows it one-based,
        // so position 2 of 5 items reads "3/5".
        val curPos = intent.getIntExtra("position", 0)
        val indicateView = findViewById<TextView>(R.id.indicate_tv)
        indicateView.text = "${curPos + 1}/${intent.getStringArrayListExtra("react_model_params").size}"

        // Jumps without animation so the pager opens directly on the requested page.
        findViewById<ViewPager2>(R.id.content_viewpage).setCurrentItem(curPos, false)
        findViewById<ViewPager2>(R.id.content_viewpage)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Switches playback and the download button to the newly shown page before the
                    // label is updated.
                    simpleAdapter.selectPage(position)
                    val indicateView = findViewById<TextView>(R.id.indicate_tv)
                    indicateView.text = "${position + 1}/${intent.getStringArrayListExtra("react_model_params").size}"
                }
            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the holder made current by selectPage is stopped; any other holder's player is left
        // as it is.
        simpleAdapter.currentHolder?.let {
            it.player.pause()
            it.player.seekTo(0)
        }
    }
    inner class ContentAdapter : RecyclerView.Adapter<ContentAdapter.MediaViewHolder> {

        /**
         * Holds only holders that are currently bound, because onBindViewHolder adds them and
         * onViewRecycled removes them, so selectPage searches just the live pages.
         */
        private val holders = mutableSetOf<MediaViewHolder>()

        /**
         * Holder of the page last selected; it stays null until selectPage has found a bound
         * holder at the selected position.
         */
        var currentHolder:MediaViewHolder? = null

        /**
         * Pausing also clears the toggle's selected state, so its icon shows the paused look.
         */
        private fun pauseVideo(holder: MediaViewHolder) {
            holder.player.pause()
            holder.triggerButton?.isSelected = false
        }

        /**
         * Starts from the beginning rather than resuming, and marks the toggle as playing.
         */
        private fun playVideo(holder: MediaViewHolder) {
            holder.player.seekTo(0)
            holder.player.resume()
            holder.triggerButton?.isSelected = true
        }


        /**
         * Pauses the previous current player first, then makes any bound holder whose
         * adapterPosition matches the current one. If that holder has a videoUrl, it plays from
         * that URL, and image holders have videoUrl cleared so they never play. If no bound holder
         * matches yet, currentHolder keeps the old, already paused holder.
         */
        fun selectPage(position: Int) {
            currentHolder?.player?.pause()
            holders.filter {
                it.adapterPosition == position
            }.forEach {
                currentHolder = it
                it.videoUrl?.also {
                    currentHolder!!.player.play(it)
                }

            }
            // The download button is an activity-wide view, so each selection shows it and rebinds
            // its click to this page's image_url, or hides it for other types.
            if (datas[position].optString("type") == "image") {
                findViewById<ImageView>(R.id.download_btn).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.download_btn)
                    .setOnClickListener {
                        val url = datas[position].optString("image_url")
                        DownloadHelper.downLoadMultiMedia(url)
                    }
            }else {
                findViewById<ImageView>(R.id.download_btn).visibility = View.GONE
            }
        }

        val datas = mutableListOf<JSONObject>()

        /**
         * Copies the given list, so later changes to the caller's list do not affect the adapter.
         */
        constructor(datas:List<JSONObject>):super() {
            this.datas.addAll(datas)
        }

        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            // Registering on every bind keeps the holder findable by selectPage until it is
            // recycled; the set ignores duplicates.
            holders.add(holder)
            // Shared by the seek bar listener and the fullscreen click of this bind: it holds the
            // last seek bar progress.
            var videoPausePos = 0
            val vw = datas[position].optInt("width")
            val vh = datas[position].optInt("height")
            if (datas[position].optString("type") == "video") {
                val videoUrl = datas[position].optString("video_url")
                holder.videoUrl = videoUrl
                // Expects "duration" as a numeric string in seconds, scaled to milliseconds; for
                // example "12.5" becomes 12500.0.
                val duration = datas[position].optString("duration").toDouble() * 1000
                holder.photoView.visibility = View.GONE
                holder.videoContainer.visibility = View.VISIBLE
                holder.controllerContainer.visibility = View.VISIBLE
                holder.triggerButton.visibility = View.VISIBLE
                holder.progressText.visibility = View.VISIBLE
                holder.durationText.visibility = View.VISIBLE
                holder.fullscreenButton.visibility = View.VISIBLE
                holder.progressBar.visibility = View.VISIBLE

                holder.progressBar?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener {

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        videoPausePos = progress
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        // The stored progress is divided by 1000 before seeking, so progress 15000
                        // seeks to 15.
                        holder.player.seekTo(videoPausePos.toLong() / 1000)
                        holder.player.resume()
                    }

                })

                holder.fullscreenButton?.setOnClickListener {
                    // Looks up the IContent service, passes it the URL, the duration in
                    // milliseconds and the last seek bar progress, then pauses this page's inline
                    // player.
                    val virtualService = loadServer(this@ContentAdapter, IContent::class.java)
                    virtualService.skipFullVideoPage(Bundle().apply {
                        this.putString("video_url",videoUrl)
                        this.putLong("duration", duration.toLong())
                        this.putLong("video_progress", videoPausePos.toLong())
                    })
                    pauseVideo(holder)
                }
                // Overrides the VISIBLE set above: fullscreen is offered only for landscape media,
                // for example 1920x1080, and hidden when width is not greater than height,
                // including when both are missing and read as 0.
                holder.fullscreenButton?.visibility = if (vw > vh) View.VISIBLE else View.GONE
                holder.player?.preload(videoUrl)
                holder?.triggerButton?.isSelected = true
                val format = SimpleDateFormat("mm:ss")
                // UTC keeps the formatter from adding the local zone offset, so a millisecond
                // count reads as elapsed time; 75000 formats as "01:15".
                format.timeZone = TimeZone.getTimeZone("UTC")
                // A recycled holder is bound again with the same player, so old observers are
                // dropped before adding one; otherwise several observers would update the same
                // views.
                holder.player.progressLiveData()?.removeObservers(holder.itemView.context as LifecycleOwner)
                holder.player.progressLiveData()?.observe(holder.itemView.context as LifecycleOwner, object :Observer<Pair<Long, Long>> {
                    override fun onChanged(pair: Pair<Long, Long>) {
                        val max = pair.second.toInt()
                        // The first value of the pair is shown as the position and the second as
                        // the total. When both fall in the same whole second the bar snaps to the
                        // maximum, so 9600 of 9999 shows a full bar.
                        val progress = if (pair.second.toInt() / 1000 == pair.first.toInt() / 1000) pair.second.toInt() else pair.first.toInt()
                        holder.progressBar.max = max
                        holder.progressBar.progress = progress
                        // The outer it is the total and the inner it is the position, so
                        // progressText gets the position and durationText gets "/" plus the total.
                        Date(pair.second).let {
                            Date(pair.first).let {
                                holder.progressText.text = format.format(it)
                            }
                            holder.durationText.text = "/"+format.format(it)
                        }
                    }
                })
                holder.triggerButton?.setOnClickListener {
                    // Playing from the toggle goes through playVideo, which restarts at zero
                    // rather than at the paused point.
                    if (holder.player.isPlaying()) pauseVideo(holder)
                    else playVideo(holder)
                }
                holder.player.setScaleType(ImageView.ScaleType.FIT_CENTER)
                // Hides the shared download button while a video page binds; selectPage shows it
                // again when an image page is selected.
                findViewById<ImageView>(R.id.download_btn).visibility = View.GONE
            }
            if (datas[position].optString("type") == "image") {
                // Clearing the URL stops selectPage from starting this holder's player after it
                // was reused for an image.
                holder.videoUrl = null
                holder.videoContainer.visibility = View.GONE
                holder.controllerContainer.visibility = View.GONE
                holder.triggerButton.visibility = View.GONE
                holder.progressText.visibility = View.GONE
                holder.durationText.visibility = View.GONE
                holder.fullscreenButton.visibility = View.GONE
                holder.progressBar.visibility = View.GONE
                holder.photoView.visibility = View.VISIBLE
                // Two fingers zoom the image; with one finger the pager may only swipe when the image sits at an edge or is not zoomed
                holder.photoView.setOnTouchListener(object :View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (event.pointerCount == 2) findViewById<ViewPager2>(R.id.content_viewpage)?.isUserInputEnabled = false
                        // The pager may swipe only when PhotoView has a display rect and the image
                        // touches the right screen edge, touches the left edge, or is at scale 1.
                        if (event.pointerCount == 1) findViewById<ViewPager2>(R.id.content_viewpage)?.isUserInputEnabled = (holder.photoView.displayRect != null && (holder.photoView.displayRect.right == UIUtils.getScreenWidth().toFloat() || holder.photoView.displayRect.left == 0f || holder.photoView.scale == 1f))
                        // The event is still passed to PhotoView's attacher, so zooming and
                        // panning keep working whatever the pager setting.
                        return holder.photoView.attacher.onTouch(v,event)
                    }
                })
                val realImage = datas[position].optString("image_url")
                // The cover image loads as a thumbnail request and shows until the full image_url
                // has loaded into the same view.
                val thumb = GlideApp.with(holder.itemView.context)
                        .load(datas[position].optString("cover_url"))
                GlideApp.with(holder.itemView.context)
                    .load(realImage)
                    .thumbnail(thumb)
                    .into(holder.photoView)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
            return MediaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_content_info, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Dropping the holder here keeps selectPage from picking a view that no longer shows a
         * page.
         */
        override fun onViewRecycled(holder: MediaViewHolder) {
            super.onViewRecycled(holder)
            holders.remove(holder)
        }

        /**
         * Holds one page's views plus a player of its own, so every bound page can preload its
         * video independently.
         */
        inner class MediaViewHolder:RecyclerView.ViewHolder {

            val photoView: PhotoView
            val videoContainer: RelativeLayout
            val controllerContainer: View
            val triggerButton: ImageView
            val progressText: TextView
            val durationText: TextView
            val fullscreenButton: ImageView
            val progressBar: SeekBar
            val player: VideoPlayer
            var videoUrl:String? = null
            constructor(itemView: View):super(itemView) {
                photoView = itemView.findViewById(R.id.source_picture_iv)
                videoContainer = itemView.findViewById(R.id.video_container_fl)
                controllerContainer = itemView.findViewById(R.id.video_controller_container)
                triggerButton = itemView.findViewById(R.id.video_trigger_btn)
                progressText = itemView.findViewById(R.id.video_play_progress_tv)
                durationText = itemView.findViewById(R.id.video_play_duration_tv)
                fullscreenButton = itemView.findViewById(R.id.video_full_trigger_btn)
                progressBar = itemView.findViewById(R.id.video_procress_view)
                // The player is attached to the video container once, at creation, and is reused
                // across every later bind of this holder.
                player = VideoPlayerProvider.Builder().build(null).apply {
                    this.attach(videoContainer)
                }
            }

        }

    }
}
