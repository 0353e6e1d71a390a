/*
 * Plays one video inside a tab fragment, using a player built in setUpContent and a VideoViewModel
 * scoped to the activity. The player's progress LiveData feeds onChanged, which updates two seek
 * bars and a time label and writes the position into the view model's seek LiveData. A play-state
 * LiveData (1 pauses, 0 resumes) is set by onPause, onResume and the toggle button, and its
 * observer switches the icon and the player. While the user drags a bar the seeking flag makes
 * onChanged skip updates, and on release the player seeks and resumes. When the view is destroyed,
 * play time is reported before the observer is removed and the player released.
 */
package com.zenmerex.handsome.view.fragment.contentdefault

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.syverio.aiboyfriend.WowAudioPlayService
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.FullLandscapeVideoActivity
import com.zenmerex.router.content.Lists
import core.app.content.detail.VideoViewModel
import core.app.media.VideoPlayer
import core.app.media.player.VideoPlayerFactory
import app.analytics.GrowingIoHelper as StatisticsTracker
import core.app.startActivityWithCallback
import app.util.ResourceUtils as DimensionUtils
import core.helper.util.TimeUtils
import kotlinx.android.synthetic.main.video_layout.*
import unnamed.adjustSize

class VideoFragment : BaseTabOptionSimpleFragment(), Observer<Pair<Long, Long>> {

    private var player: VideoPlayer? = null

    private var viewModel: VideoViewModel? = null

    /**
     * While true, onChanged ignores playback progress so it does not overwrite the position the
     * user is dragging to.
     */
    private var seeking = false
    /**
     * Taken from the parsed lists in setUpContent and sent with the play-time event.
     */
    private var trackInfo: JsonElement? = null

    /**
     * The pair is (current position, total duration); both bars and the label follow the player
     * from here.
     */
    override fun onChanged(t: Pair<Long, Long>?) {
        if (simple_video_progressbar == null) return
        if (t == null) {
            return
        }
        if (seeking) {
            return
        }
        val totalProgress = t.second.toInt()
        // Snaps to the full length when current and total fall in the same whole second, e.g.
        // current 59400 and total 59900 both give 59, so the bar shows 59900 and looks finished.
        val currentProgress =
            (if (t.second.toInt() / 1000 == t.first.toInt() / 1000) t.second.toInt() else t.first.toInt())
        val currentTimeText = TimeUtils.formatTime(t.first)
        val totalTimeText = TimeUtils.formatTime(t.second)
        if (currentProgress > 1) {
            // hide the activity's guide view once playback is under way
            activity?.findViewById<View>(R.id.five_actions_guide_view)?.visibility = View.GONE
        }
        // Passes the raw position to anything else observing the view model's seek LiveData.
        viewModel?.seekLiveData()?.value = t.first
        simple_video_progressbar.max = totalProgress
        simple_video_progressbar.progress = currentProgress
        video_play_progress_tv.text = "$currentTimeText/$totalTimeText"
        video_procress_view.max = totalProgress
        video_procress_view.progress = currentProgress
    }

    override fun getLayoutId(): Int {
        return R.layout.video_layout
    }

    override fun onViewInflated(view: View) {

    }

    private fun reportPlayback(player: VideoPlayer?) {
        // Zero means nothing was played, so no event is sent.
        var totalPlay = player?.getFloat("play_time") ?: 0f
        if (totalPlay == 0f) {
            return
        }
        // the first 500 ms are not counted as play time
        totalPlay -= 500
        // For example, a play_time of 8000 becomes 7500, giving play_time 7.5, is_valid_play true
        // (7500 > 5000), and is_end_play true only if the known duration is below 7500.
        StatisticsTracker.track(
            "time_content",
            null,
            trackInfo,
            mapOf(
                "page_name" to StatisticsTracker.pageName(activity),
                "play_time" to totalPlay / 1000,
                "is_valid_play" to (totalPlay > 5 * 1000),
                "is_end_play" to ((player?.progressLiveData()?.value?.second
                    ?: 0L) < totalPlay)
            )
        )
    }

    fun getPlayer() = player

    fun setSeeking(seeking: Boolean) {
        this.seeking = seeking
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reporting comes before release because it reads play_time and the progress LiveData from
        // the player.
        reportPlayback(player)
        player?.progressLiveData()?.removeObserver(this)
        player?.pause()
        player?.release()
    }

    override fun onPause() {
        // Setting 1 makes the play-state observer pause the player and show the play icon.
        viewModel?.playStateLiveData()?.value = 1
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.playStateLiveData()?.value = 0
        // Resumes directly as well as through the state observer, which also receives the 0 set
        // above.
        if (player != null && !player!!.isPlaying()) {
            player?.resume()
        }
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun setUpContent() {
        // Scoped to the activity, so other callers using the same activity get this same instance.
        var viewModel = ViewModelProvider(activity!!).get(VideoViewModel::class.java)
        val lists =
            Gson().fromJson(arguments?.getString("lists"), Lists::class.java)
        trackInfo = lists?.track_info
        val aspectRatio = viewModel.getAspectRatio(lists)
        this.viewModel = viewModel
        // Sizes the container to the screen width and the list's aspect ratio before the player is
        // attached to it.
        video_container_fl.adjustSize(DimensionUtils.getScreenWidth(), aspectRatio)
        player = VideoPlayerFactory().create(null).apply {
            attach(video_container_fl)
        }
        player?.load(lists?.first_frame_url!!)
        player?.setScaleType(ImageView.ScaleType.FIT_CENTER)
        player?.play(lists?.video_url ?: "")
        // The fragment is both the lifecycle owner and the observer, so onChanged stops when the
        // fragment's lifecycle ends.
        player?.progressLiveData()?.observe(this, this)
        viewModel?.playStateLiveData()?.observe(this) {
            if (it == 1) {
                video_trigger_btn.setImageResource(R.mipmap.ic_video_play)
                getPlayer()?.pause()
            } else if (it == 0) {
                video_trigger_btn.setImageResource(R.mipmap.ic_video_stop)
                getPlayer()?.resume()
            }
        }
        // The button only changes the state; the observer above does the actual pause or resume
        // and icon change.
        video_trigger_btn.setOnClickListener {
            if (getPlayer()?.isPlaying() == true) {
                viewModel?.playStateLiveData()?.value = 1
            } else {
                viewModel?.playStateLiveData()?.value = 0
            }
        }
        video_full_trigger_btn.setOnClickListener {
            startActivityWithCallback(
                FullLandscapeVideoActivity::class.java, Bundle().apply {
                    putString("video_url", lists?.video_url ?: "")
                    putLong("duration", (lists?.duration ?: 0f).toLong())
                    // Passes the current bar position so the landscape activity can continue from
                    // there.
                    putLong("video_progress", simple_video_progressbar.progress.toLong())
                    putString("key_desc", lists?.description)
                    putString("contentid", lists?.id)
                    putString("skip_trace_info", lists?.trace_info)
                }
            ) { }
        }
        // A tap toggles the controller, and the thin progress bar is shown only while the
        // controller is hidden.
        view?.setOnClickListener {
            video_controller_container.visibility =
                if (video_controller_container.visibility == View.GONE) View.VISIBLE else View.GONE
            // Reads the visibility just set on the line above, so the two views always end up
            // opposite.
            simple_video_progressbar.visibility =
                if (video_controller_container.visibility != View.GONE) View.GONE else View.VISIBLE
            StatisticsTracker.trackClick(
                "tap_content",
                activity!!,
                lists?.track_info
            )
        }
        simple_video_progressbar.setOnSeekBarChangeListener(ThumbSeekListener())
        video_procress_view.setOnSeekBarChangeListener(ProgressSeekListener())
        WowAudioPlayService.setUrlProvider()
    }

    /**
     * Shows a thumb icon only while the user drags, then makes it transparent again.
     */
    inner class ThumbSeekListener : ProgressSeekListener() {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            super.onStartTrackingTouch(seekBar)
            seekBar?.thumb = DimensionUtils.getDrawable(R.mipmap.fakeintelligence_video_seek_icon)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            super.onStopTrackingTouch(seekBar)
            seekBar?.thumb = ColorDrawable(Color.TRANSPARENT)
        }
    }

    open inner class ProgressSeekListener : SeekBar.OnSeekBarChangeListener {
        /**
         * Last value reported by the bar, used when the drag ends.
         */
        private var progress: Int = 0

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            this.progress = progress
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            setSeeking(true)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // The bar value is divided by 1000 before seeking, e.g. 30500 seeks to 30; the seeking
            // flag is cleared only after resume so progress updates start again.
            getPlayer()?.seekTo(progress / 1000L)
            getPlayer()?.resume()
            setSeeking(false)
        }
    }

}
