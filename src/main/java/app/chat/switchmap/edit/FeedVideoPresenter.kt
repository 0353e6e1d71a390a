package app.chat.switchmap.edit

import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.Observer
import app.chat.switchmap.FullContentController
import unnamed.setSize
import app.chat.switchmap.ExposureTracker as PlayerControl

/**
 * Presents a video content: the holder's player shows the cover, plays while the item is fully
 * visible and pauses when it leaves; the seek bar follows and moves the playback. Barrages are
 * sent at the current playback second, which is this presenter's id.
 */
class FeedVideoPresenter : ItemPresenter, ItemPresenter.IdProvider {
    private lateinit var controller: FullContentController

    /** Playback position (ms) to jump to when the video next starts; -1 for none. */
    private var pendingSeekMs = -1

    private var positionMs = 0L

    private val progressObserver = Observer<Pair<Long, Long>> { (position, duration) ->
        positionMs = position
        controller.currentHolder?.seekBar?.apply {
            max = duration.toInt()
            progress = position.toInt()
        }
    }

    fun setPendingSeekMs(ms: Int) {
        pendingSeekMs = ms
    }

    override fun bind(controller: FullContentController) {
        this.controller = controller
        val holder = controller.currentHolder!!
        // A holder may come from a picture item, which hides or shrinks these views.
        holder.imageView.visibility = View.GONE
        holder.coverIcon.visibility = View.GONE
        holder.playIcon.visibility = View.GONE
        holder.progressCircle.visibility = View.GONE
        holder.leftPanel.visibility = View.VISIBLE
        holder.videoContainer.setSize(-1f, -1f)
        holder.seekBar.setSize(0f, -2f)
        holder.videoController.setSource(controller.content.cover_url)
        holder.videoController.preload(controller.content.video_url)
        holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                holder.videoController.seekTo(seekBar.progress / 1000L)
            }
        })
        // Taps on the video reach the item view, whose click handler switches the display mode.
        holder.videoContainer.setOnClickListener { holder.itemView.performClick() }
    }

    override fun onAppearTotal() {
        val player = controller.currentHolder?.videoController ?: return
        player.play(controller.content.video_url)
        var startSec = 0L
        if (pendingSeekMs >= 0) {
            startSec = pendingSeekMs / 1000L
            player.seekTo(startSec)
            pendingSeekMs = -1
        }
        player.progressLiveData.observeForever(progressObserver)
        controller.barrageController?.seekTo(startSec)
    }

    override fun onDisappearTotal() {
        val player = controller.currentHolder?.videoController ?: return
        player.pause()
        player.progressLiveData.removeObserver(progressObserver)
    }

    override fun pause() {
        controller.currentHolder?.videoController?.pause()
    }

    override fun resume() {
        controller.currentHolder?.videoController?.resume()
    }

    override fun onAppear() {}

    override fun onDisappear() {}

    override fun preloadImage(controller: FullContentController) {}

    override fun updateState(state: PlayerControl.ExposureState) {
        controller.updateState(state)
    }

    override fun getExposureState(): PlayerControl.ExposureState = controller.getExposureState()

    override fun getId(): String = (positionMs / 1000).toString()

    override fun getIdProvider(): ItemPresenter.IdProvider = this
}
