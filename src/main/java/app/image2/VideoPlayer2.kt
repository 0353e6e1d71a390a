/*
 * Implements VideoPlayer on a TXVodPlayer, with a cover image shown over the video until playback
 * reports progress. attach must run first, because it creates the lateinit cover, view and player
 * that every other method uses. It also sets a disk cache under the app cache dir and registers
 * the event listener. preload opens the stream with autoplay off, so a later play resumes it
 * instead of restarting. The listener posts progress and duration pairs to progressLiveData and
 * records startup and rebuffering times, which getDuration reports in seconds.
 */
package app.image2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.zenmerex.adventive.WowTXCloudVideoView
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.bumptech.glide.Glide
import java.io.File

class VideoPlayer2 : VideoPlayer {
    private val progressData = MutableLiveData<Pair<Long, Long>>()

    /**
     * Last requested seek target in milliseconds; the listener reapplies it on event 2003 whenever
     * it is non-zero.
     */
    private var seekPosition = 0

    override val progressLiveData get() = progressData

    private var preloaded = false //媒体源是否已载入缓存

    /**
     * Resetting preloaded makes the next play call startPlay rather than resume; any exception is
     * only printed.
     */
    override fun stop() {
        try {
            player.stopPlay(true)
            videoView.onDestroy()
            Glide.with(coverImage).clear(coverImage)
            preloaded = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setSize(videoWidth: Int, videoHeight: Int) {

    }

    /**
     * Pairs the player's render mode with matching Glide scaling for the cover, so cover and video
     * are framed alike; any type other than FIT_CENTER gets center crop.
     */
    override fun setScaleType(scaleType: ImageView.ScaleType) {
        when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> {
                player.setRenderMode(0)//自动裁剪
                Glide.with(coverImage).load(coverUrl).centerCrop().into(coverImage)
            }
            ImageView.ScaleType.FIT_CENTER -> {
                player.setRenderMode(1)//完整视频
                coverImage.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(coverImage).load(coverUrl)
                    .fitCenter()
                    .into(coverImage)
            }

            else -> {
                player.setRenderMode(0)//自动裁剪,默认
                Glide.with(coverImage).load(coverUrl).centerCrop().into(coverImage)
            }
        }

    }

    override fun setSource(url: String) {
        player ?: return
        coverImage.visibility = View.VISIBLE
        coverUrl = url
        Glide.with(coverImage).load(url).into(coverImage)
    }

    override fun isPlaying() = player.isPlaying

    override fun pause() {
        player.pause()
    }

    override fun attach(container: ViewGroup) {
        // Returns early when this player's own view is already a child of the container, so
        // attaching twice to the same parent does not add a second set of views.
        for (i in 0 until container.childCount) {
            container.getChildAt(i).let {
                if (::videoView.isInitialized && it == videoView) {
                    return
                }
            }
        }
        coverImage = ImageView(container.context)
        videoView = WowTXCloudVideoView(container.context)
        player = TXVodPlayer(container.context)
        val cacheDir = container.context.cacheDir
        val videoCache = File(cacheDir.absolutePath + "/video")
        if (!videoCache.exists()) {
            videoCache.mkdir()
        }
        val config = TXVodPlayConfig()
        val cacheFolderPath: String? = cacheDir?.let { videoCache.absolutePath }
        if (cacheFolderPath != null) {
            config.setCacheFolderPath(cacheFolderPath)
        }
        // At most five items are cached in the video folder under the app cache dir.
        config.setMaxCacheItems(5)
        config.setCacheMp4ExtName("handsome")
        player.setConfig(config)

        player.enableHardwareDecode(true)
        player.setPlayerView(videoView)
        player.setLoop(true)
        player.setRenderMode(0)
        setupListener()

        container.addView(coverImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        container.requestLayout()
    }

    override fun play(url: String) {
        // The timing counters reset on every call, even when the early return below leaves the
        // current playback running.
        firstBufferDuration = 0
        bufferTimes = 0
        bufferStart = 0
        bufferDuration = 0
        started = false
        if (player.isPlaying) {
            return
        }
        startTime = System.currentTimeMillis()
        coverImage.visibility = View.VISIBLE
        // A preloaded stream is already open with autoplay off, so it is resumed; otherwise
        // startPlay opens the URL.
        if (preloaded) {
            player.setAutoPlay(true)
            resume()
        } else {
            player.setAutoPlay(true)
            player.startPlay(url)
        }
    }

    override fun preload(url: String) {
        player.setAutoPlay(false)
        player.startPlay(url)
        preloaded = true
    }

    override fun resume() {
        player.resume()
    }

    override fun seekTo(position: Long) {
        seeking = true
        seekPosition = position.toInt()
        player.seek(position.toInt())
        // Seeking to zero posts a zero position at once, keeping the last posted duration; nothing
        // is posted if no progress has been posted yet.
        if (position == 0L)
            progressData.value?.let { progressData.postValue(0L to it.second) }
    }

    private fun setupListener() {
        player.setVodListener(object : ITXVodPlayListener {
            var duration = 0L
            override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
                when (event) {
                    2003 -> {
                        // apply a seek position requested before playback was ready
                        if (seekPosition != 0) {
                            this@VideoPlayer2.player.seek(seekPosition)
                        }
                    }
                    2005 -> {
                        val progress = param!!.getInt("EVT_PLAY_PROGRESS_MS").toLong() //播放进度
                        duration = param.getInt("EVT_PLAY_DURATION_MS").toLong() //视频时长

                        // Progress is posted only while playing, so progress events that arrive
                        // while paused do not reach observers.
                        if (isPlaying()) {
                            progressData.postValue(progress to duration)
                        }
                        if (progress > 0) {
                            coverImage.visibility = View.GONE
                        }
                        // Until started is set, the first progress event records the time from
                        // play to first progress, and a later progress event closes a buffering
                        // interval opened by event 2007. Example: play at t=0 and first progress
                        // at t=800 give 800 ms; then a 2007 at t=2000 and progress at t=2300 add
                        // 300 ms to bufferDuration.
                        if (!started) {
                            if (firstBufferDuration == 0L) {
                                firstBufferDuration = System.currentTimeMillis() - startTime
                            } else if (bufferStart != 0L) {
                                if (bufferDuration == 0L) {
                                    // Closing the first interval sets the count to one, replacing
                                    // any 2007 events counted before it.
                                    bufferTimes = 1
                                }
                                bufferDuration += System.currentTimeMillis() - bufferStart
                                bufferStart = 0
                            }
                        }
                    }
                    2014 -> {
                        // A 2014 event after seekTo only clears the seeking flag; otherwise it
                        // marks playback started, which stops all buffer timing, and posts
                        // position zero with the last duration.
                        if (seeking) {
                            seeking = false
                        } else {
                            started = true
                            progressData.postValue(0L to duration)
                        }
                    }
                    2007 -> {
                        // buffering began before playback counted as started
                        if (!started) {
                            bufferTimes++
                            bufferStart = System.currentTimeMillis()
                        }
                    }
                }
            }

            override fun onNetStatus(txVodPlayer: TXVodPlayer?, status: Bundle?) {
            }
        })
    }

    private var firstBufferDuration = 0L
    private var bufferDuration = 0L
    private var startTime = 0L
    private var bufferStart = 0L
    private var bufferTimes = 0
    /**
     * Converts the stored milliseconds to seconds, so 1500 ms of first buffering gives 1.5.
     * buffer_times reads 0 until some buffering time has been recorded, and unknown names give 0.
     */
    override fun getDuration(property: String): Float {
        return when (property) {
            "first_buffer_duration" -> {
                firstBufferDuration / 1000f
            }
            "buffer_duration" -> {
                bufferDuration / 1000f
            }
            "buffer_times" -> {
                (if (bufferDuration == 0L) 0f else bufferTimes.toFloat())
            }
            else -> 0f
        }
    }

    private var started = false

    private lateinit var coverImage: ImageView
    private var coverUrl: String? = null
    private lateinit var player: TXVodPlayer
    private lateinit var videoView: TXCloudVideoView

    /**
     * Set by seekTo and cleared by the next 2014 event, so the listener can tell that this event
     * belongs to a seek.
     */
    var seeking = false
}
