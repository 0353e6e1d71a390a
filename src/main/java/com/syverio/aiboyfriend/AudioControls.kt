package com.syverio.aiboyfriend

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.util.WeakHashMap

/**
 * Each value the LiveData hands over is an event for the wrapped observer; the null that a
 * consumer leaves behind is passed over.
 */
class SingleEventObserver<T>(private val observer: Observer<T>) : Observer<T> {
    override fun onChanged(value: T) {
        if (value != null) observer.onChanged(value)
    }
}

/** The job that keeps a view in step with the player; a view rebound gets a new one. */
private val playerJobs = WeakHashMap<View, Job>()

private fun View.followPlayer(scope: CoroutineScope, render: () -> Unit) {
    playerJobs.remove(this)?.cancel()
    playerJobs[this] = scope.launch {
        WowAudioPlayService.playState.combine(WowAudioPlayService.currentUrl) { _, _ -> Unit }.collect { render() }
    }
}

/** The player's play/pause button: its icon follows what plays, and a tap pauses or resumes it. */
fun ImageView.setPlayPauseIcon(scope: CoroutineScope, playRes: Int, pauseRes: Int) {
    followPlayer(scope) { setImageResource(if (WowAudioPlayService.isPlaying()) pauseRes else playRes) }
    setOnClickListener {
        if (WowAudioPlayService.isPlaying()) WowAudioPlayService.pausePlayback() else WowAudioPlayService.resumePlayback()
    }
}

/**
 * A sound's cover: a play or pause mark over it tells whether that sound plays, and a tap plays it
 * (the sounds of its group coming next) or pauses it.
 */
fun ImageView.setupAudioCover(scope: CoroutineScope, playRes: Int, pauseRes: Int, url: String, group: List<String>) {
    followPlayer(scope) {
        foreground = ContextCompat.getDrawable(context, if (WowAudioPlayService.isPlaying(url)) pauseRes else playRes)
    }
    setOnClickListener {
        when {
            WowAudioPlayService.isPlaying(url) -> WowAudioPlayService.pausePlayback()
            WowAudioPlayService.isPaused(url) -> WowAudioPlayService.resumePlayback()
            else -> WowAudioPlayService.startPlayback(group, url)
        }
    }
}
