package app.image2

import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LiveData

/** A video player shown in a container, behind a cover image until playback starts. */
interface VideoPlayer {
    /** (position, duration) of the playback, in milliseconds. */
    val progressLiveData: LiveData<Pair<Long, Long>>
    fun attach(container: ViewGroup)
    /** Shows [url] as the cover. */
    fun setSource(url: String)
    fun setSize(videoWidth: Int, videoHeight: Int)
    fun setScaleType(scaleType: ImageView.ScaleType)
    fun preload(url: String)
    fun play(url: String)
    fun isPlaying(): Boolean
    fun pause()
    fun resume()
    fun seekTo(position: Long)
    fun stop()
    /** A playback statistic by name, in seconds or a count. */
    fun getDuration(property: String): Float

    // Other names callers use for the same members.
    fun progressLiveData() = progressLiveData
    fun progress() = progressLiveData
    fun load(url: String) = setSource(url)
    fun setCover(url: String) = setSource(url)
    fun release() = stop()
    fun getFloat(property: String) = getDuration(property)
}
