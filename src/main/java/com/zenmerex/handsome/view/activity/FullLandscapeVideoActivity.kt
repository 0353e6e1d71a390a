/*
 * Plays a video full screen in landscape, starting from the position and duration passed in the
 * intent, and keeps a seek bar, time labels and a play/pause button in step with the player. The
 * player's progress live data drives the bar and labels unless the user is dragging, and the seek
 * bar listener seeks the player when a drag ends. dispatchTouchEvent turns horizontal swipes
 * anywhere on the screen into seek bar drags by moving the event's x onto the bar. The lifecycle
 * callbacks pause, resume and stop the lateinit videoView, which onCreate assigns before any of
 * them run.
 */
package com.zenmerex.handsome.view.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import app.util.DateUtils2
import app.util.StatusBarUtils
import app.toolbar.BaseToolbar
import app.chat.switchmap.edit.FeedVideoPresenter
import app.image2.PlayerFactory
import app.image2.VideoPlayer

import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs

class FullLandscapeVideoActivity : BaseToolbarActivity() {

  lateinit var videoView: VideoPlayer
  var progressListener: FeedVideoPresenter? = null

  override fun getToolbarConfig(): BaseToolbar {
    return super.getToolbarConfig().apply {
      layoutRes = -1
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
    StatusBarUtils.setFullscreenLayoutFlags(window)
    StatusBarUtils.setNavigationBarColor(this, Color.BLACK)
    setContentView(R.layout.layout_full_landscape_video)

    val videoUrl = intent.getStringExtra("video_url")
    val progress = intent.getLongExtra("video_progress", 0L)
    val duration = intent.getLongExtra("duration", 0L)

    intent.getStringExtra("key_desc")?.let { init ->
      findViewById<TextView>(R.id.title_tv).text = init.replace("\n", ",")
    }

    videoView = PlayerFactory.DefaultPlayerFactory().createPlayer(null).also {
      it.attach(findViewById<RelativeLayout>(R.id.video_container_fl))
    }
    findViewById<FrameLayout>(R.id.top_navigation_container).setOnClickListener {
      finish()
    }

    val videoProcessView = findViewById<SeekBar>(R.id.video_procress_view1)

    // With the default duration of 0 the bar has max 0 until the first progress update sets max at
    // 109.
    videoProcessView.max = duration.toInt()

    // The extra is divided by 1000 before seeking, so 65000 becomes seekTo(65); the drag release
    // at 98 divides the bar value the same way.
    videoView.seekTo(progress.toInt() / 1000L)
    videoView.resume()
    videoView.setScaleType(ImageView.ScaleType.FIT_CENTER)
    videoView.play(videoUrl)

    // Shared by the seek bar listener and the progress observer: while it is true the observer
    // leaves the bar alone, so the thumb does not jump under the finger.
    var isTouch = false
    videoProcessView?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

      private var position = 0

      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Recorded on every change, including the ones the observer sets, so a release seeks to
        // the last value seen.
        position = progress

        progressListener?.setPendingSeekMs(progress)
        findViewById<ImageView>(R.id.video_trigger_btn).isSelected = true
      }

      override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isTouch = true
      }

      override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isTouch = false
        videoView.seekTo(position / 1000L)
        videoView.resume()
      }
    })

    videoView.progressLiveData?.observe(this) { pair ->
      reportSkip(pair)

      // reportSkip runs before this check, so play reporting continues during a drag.
      if (isTouch) {
        return@observe
      }
      videoProcessView?.max = pair.second.toInt()
      // When position and duration fall in the same whole second, the bar is set to the full
      // duration so it reaches the end; for example, position 59800 and duration 59950 both give
      // 59, so progress becomes 59950.
      videoProcessView?.progress = ((if (pair.second.toInt() / 1000 == pair.first.toInt() / 1000) {
        pair.second
      } else {
        pair.first
      }).toInt())
      findViewById<TextView>(R.id.video_play_progress_tv).text = pair.first.formatTime()
      findViewById<TextView>(R.id.video_duration_tv).text = " / " + pair.second.formatTime()
    }
    findViewById<ImageView>(R.id.video_trigger_btn).isSelected = true

    findViewById<ImageView>(R.id.video_trigger_btn).setOnClickListener { view ->
      if (videoView.isPlaying()) {
        videoView.pause()
        view.isSelected = false
      } else {
        videoView.resume()
        view.isSelected = true
      }
    }

    findViewById<RelativeLayout>(R.id.video_controller_container).setOnClickListener {
      // Each child's visibility is flipped on its own, so children that start hidden show up when
      // the others hide.
      for (index in 0 until findViewById<RelativeLayout>(R.id.video_controller_container).childCount) {
        findViewById<RelativeLayout>(R.id.video_controller_container).getChildAt(index).visibility =
          if (
          findViewById<RelativeLayout>(R.id.video_controller_container).getChildAt(index).visibility
          ==
          View.GONE
          ) {
            View.VISIBLE
          } else {
            View.GONE
          }
      }
    }

    scope.launch {
      delay(150L)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    videoView.stop()
    this.progressListener = null
  }

  override fun onPause() {
    super.onPause()
    videoView.pause()
  }

  override fun onResume() {
    super.onResume()
    videoView.resume()
  }

  private fun reportSkip(progress: Pair<Long, Long>) {
    // Reports only when the intent carries a skip_src extra; the other extras may be null.
    intent?.getStringExtra("skip_src")?.let {
      BuriedPointULManager.checkPlayEnd(
        src = it,
        targetId = intent?.getStringExtra("contentid"),
        mPair = progress,
        traceInfo = intent?.getStringExtra("skip_trace_info")
      )
    }
  }

  private fun Long.formatTime(): String {
    val videoTime = DateUtils2.formatElapsed(this)
    return videoTime
  }

  private var touchDownX = 0F
  private var seekStartX = 0F
  private var isSeekDragging = false

  // Horizontal drags anywhere on the screen are forwarded to the seek bar.
  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

    // ACTION_DOWN always falls through to the default dispatch at the end, so buttons still get
    // the start of a tap.
    when (ev?.action) {
      MotionEvent.ACTION_DOWN -> {
        touchDownX = ev.x
        isSeekDragging = false
        // Thumb position in pixels as progress / max × width; for example, progress 30000, max
        // 120000 and width 800 give 200.
        seekStartX = findViewById<SeekBar>(R.id.video_procress_view1).progress * 1F / findViewById<SeekBar>(R.id.video_procress_view1).max * findViewById<SeekBar>(R.id.video_procress_view1).measuredWidth
      }

      else -> {
        findViewById<LinearLayout>(R.id.center_show_time_container)?.apply {
          // The centre time overlay shows while a gesture moves and hides on release or cancel.
          visibility = if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            View.GONE
          } else {
            View.VISIBLE
          }
        }

        findViewById<TextView>(R.id.cur_time_tv).text =
          (findViewById<SeekBar>(R.id.video_procress_view1).progress * 1L).formatTime()
        findViewById<TextView>(R.id.total_time_tv).text =
          (findViewById<SeekBar>(R.id.video_procress_view1).max * 1L).formatTime()

        val moveX = ev?.x?.minus(touchDownX) ?: 0F

        // Movement within touch slop before a drag has started falls through to normal dispatch,
        // so taps still reach the buttons.
        if (isSeekDragging || abs(moveX) > ViewConfiguration.get(this@FullLandscapeVideoActivity).scaledTouchSlop) {
          isSeekDragging = true
          // The event's x is moved to the thumb's start plus the finger's travel, so 200 plus a 50
          // pixel swipe puts the touch at 250 on the bar.
          ev?.setLocation(seekStartX + moveX, ev.y)

          findViewById<SeekBar>(R.id.video_procress_view1).dispatchTouchEvent(ev)

          // Returning true consumes the event, so views under the finger do not also react to the
          // swipe.
          return true
        }
      }
    }

    return super.dispatchTouchEvent(ev)
  }
}
