/*
 * Wraps a Tencent VOD player and its render view behind the ITXVideo contract. attach must run
 * first: it creates the view and the player, sets up caching and looping, registers the event
 * listener and adds the view to the container. Until then the other methods do nothing, because
 * every player and view call goes through a null-safe call. play and preload then start a URL with
 * or without autoplay, while seekTo, pause, resume and reset act on that same player.
 * Playback-begin events are passed to blockPlayFirstFrame, and the other handled events are only
 * logged.
 */
package com.luck.picture.lib.txpalyer

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.isVisible

import com.growingio.android.sdk.autoburry.VdsAgent
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

import app.log.log

import java.io.File

class ITXVideoImp : ITXVideo {

    private var videoView: TXCloudVideoView? = null
    private var player: TXVodPlayer? = null

    /**
     * Read each time a playback-begin event arrives, so it can be replaced between plays; when it
     * is null, nothing runs.
     */
    var blockPlayFirstFrame: ((() -> Unit)?) = null

    /**
     * Becomes true on any seekTo call; this class never sets it back, so callers read or reset it.
     */
    var seekPositionTag: Boolean = false


    /**
     * Registers one listener on the current player; attach calls this after creating each new
     * player, so every player gets its own listener.
     */
    private fun schedulePlayProgress() {
        player?.setVodListener(object : ITXVodPlayListener {
            override fun onPlayEvent(vodPlayer: TXVodPlayer?, event: Int, param: Bundle?) {

                when (event) {
                    TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                        //视频播放进度
                        //the play progress
                        isPlaying()
                        "schedulePlayProgress----PLAY_EVT_PLAY_PROGRESS".log()
                    }
                    TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {
                        //接收到首帧回调
                        //called when received the first frame
                        "schedulePlayProgress----PLAY_EVT_RCV_FIRST_I_FRAME".log()
                    }
                    TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                        //播放开始
                        //playback started
                        blockPlayFirstFrame?.invoke()
                        Unit
                    }
                    TXLiveConstants.PLAY_EVT_PLAY_LOADING -> {
                        //加载动画开始
                        //Start loading
                        "schedulePlayProgress----PLAY_EVT_PLAY_LOADING".log()

                    }
                    TXLiveConstants.PLAY_EVT_VOD_LOADING_END -> {
                        //加载动画结束
                        //End loading
                        "schedulePlayProgress----PLAY_EVT_VOD_LOADING_END".log()
                    }
                    else -> {

                    }
                }
            }

            // Network statistics are ignored.
            override fun onNetStatus(vodPlayer: TXVodPlayer?, status: Bundle?) {}
        })
    }

    override fun attach(container: ViewGroup) {
        val count = container.childCount

        // If this instance's view is already a child of this container, the method returns before
        // creating a second view and player.
        for (i in 0 until count) {
            val view = container.getChildAt(i)
            if (view == videoView) {
                return
            }
        }

        // A new view and player replace any held from an earlier attach to another container.
        videoView = TXCloudVideoView(container.context)
        this.player = TXVodPlayer(container.context)

        val dir = container.context.cacheDir
        // Cached videos go into a video subfolder of the app cache directory; mkdir creates only
        // this last level.
        val videoCache = File(dir.absolutePath + "/video")
        if (!videoCache.exists()) {
            videoCache.mkdir()
        }
        val config = TXVodPlayConfig()
        if (dir != null) {
            config.setCacheFolderPath(videoCache.absolutePath)
        }
        // The player's cache keeps at most five items, and cached MP4 files get this custom
        // extension name.
        config.maxCacheItems = 5
        config.setCacheMp4ExtName("handsome");
        player?.setConfig(config)
        // stopPlay(true) halts any playback and clears the last rendered image before the view is
        // bound.
        player?.stopPlay(true)
        player?.enableHardwareDecode(true)
        player?.setPlayerView(videoView)
        // With looping on, a video restarts when it ends; RENDER_MODE_ADJUST_RESOLUTION fits the
        // frame inside the view while keeping its aspect ratio.
        player?.isLoop=true
        player?.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        schedulePlayProgress()
        // The view fills the container, centered.
        container.addView(videoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        container.requestLayout()
    }


    override fun play(url: String) {
        // A video that is playing is stopped and its last frame cleared so the new URL starts on a
        // blank view; otherwise startPlay is called directly.
        if (isPlaying()) {
            player?.stopPlay(true)
            videoView?.clearLastFrame(true)
        }
        player?.apply {
            setAutoPlay(true)
            startPlay(url)
        }
    }

    /**
     * Loads the URL without starting it, so it buffers but stays paused; the seek to one second is
     * issued before startPlay, and a later resume starts playback.
     */
    override fun preload(url: String) {
        player?.apply {
            setAutoPlay(false)
            seek(1)
            startPlay(url)
        }

    }

    /**
     * For example, seekTo(2500) sets the flag and seeks to 2 seconds, because integer division
     * drops the 500 ms remainder.
     */
    override fun seekTo(milliseconds: Long) {
        seekPositionTag = true
        // The player seeks in seconds, so the position is converted to whole seconds.
        player?.seek((milliseconds / 1000).toInt())
    }

    override fun resume() {
        // resume is sent only when the player is not playing, so calling it during playback does
        // nothing.
        if (!isPlaying())
            player?.resume()
    }

    override fun pause() {
        player?.pause()
    }

    /**
     * Stops playback and tears down the view through onDestroy; the player and view references
     * stay set, and exceptions are printed rather than thrown.
     */
    override fun reset() {
        try {
            player?.stopPlay(true)
            videoView?.apply {
                clearLastFrame(true)
                clearAnimation()
                onDestroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false before attach, when no player exists.
     */
    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    override fun fetchVideoView(): TXCloudVideoView? {
        return videoView
    }

    /**
     * true shows the view, while false hides it as GONE so it takes no layout space; the same
     * visibility is also reported to the GrowingIO VdsAgent hook.
     */
    override fun setVideoViewStatus(status: Boolean) {
        videoView?.let {
            val visibility = if (status) View.VISIBLE else View.GONE
            it.visibility = visibility
            VdsAgent.onSetViewVisibility(it, visibility)
        }
    }

    /**
     * Returns false when no view exists yet, otherwise whether its visibility is VISIBLE.
     */
    override fun fetchVideoViewStatus(): Boolean {
        return videoView?.isVisible ?: false
    }

    override fun setVideoViewAlpha(alpha: Float) {
        videoView?.alpha = alpha
    }
}
