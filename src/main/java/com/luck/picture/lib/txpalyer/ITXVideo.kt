/*
 * Declares a video player contract: attach a view to a container, start, preload, seek, pause,
 * resume or reset playback, and read or change the view's visibility and alpha.
 */
package com.luck.picture.lib.txpalyer

import android.view.ViewGroup

import com.tencent.rtmp.ui.TXCloudVideoView

interface ITXVideo {

    interface Factory<T> {
        fun create(value: T): ITXVideo
    }

    fun attach(container: ViewGroup)

    fun play(url: String)

    fun preload(url: String)

    fun seekTo(milliseconds: Long)

    fun resume()

    fun pause()

    fun reset()

    fun isPlaying(): Boolean

    fun fetchVideoView(): TXCloudVideoView?

    fun setVideoViewStatus(status: Boolean)

    fun fetchVideoViewStatus(): Boolean

    fun setVideoViewAlpha(alpha: Float)


}
