package com.syverio.aiboyfriend.player.sleep

import com.syverio.aiboyfriend.WowAudioPlayService
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * What plays while falling asleep with the companion: the sounds on offer, the kind picked, the
 * light mode, and the timer that stops the sound.
 */
object SleepController {
    /** The sleep page's sounds and lines, once loaded. */
    var audioGroup: AiBoyFriendApi.SleepIndex? = null

    var currentTypeId = 1
        private set

    /** 0 light on, 1 light off. */
    var playMode = 0
        private set

    /** False while another page (focus) plays its own sound: then the timer is not offered. */
    var enabled = true
        private set

    private val elements = mutableMapOf<Int, List<AiBoyFriendApi.AudioElement>>()

    /** Seconds left on the timer; 0 when no timer runs. */
    val timerFlow = MutableStateFlow(0)

    /** The seconds the running timer was set to. */
    var timerDuration = 0
        private set

    private var timerJob: Job? = null

    fun audioGroup() = audioGroup

    fun currentTypeId() = currentTypeId

    fun selectAudioType(type: Int) {
        currentTypeId = type
    }

    fun setPlayMode(mode: Int) {
        playMode = mode
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun putElements(type: Int, list: List<AiBoyFriendApi.AudioElement>) {
        elements[type] = list
    }

    /** The sound playing from this url, in any kind loaded. */
    fun findElement(url: String?): AiBoyFriendApi.AudioElement? =
        elements.values.flatten().firstOrNull { it.audio_url == url }

    /** Stops the sound after seconds; 0 turns the timer off. */
    fun setSleepTime(seconds: Int) {
        timerJob?.cancel()
        timerJob = null
        timerDuration = seconds
        timerFlow.value = seconds
        if (seconds <= 0) return
        timerJob = GlobalScope.launch(Dispatchers.Main) {
            while (timerFlow.value > 0) {
                delay(1000)
                timerFlow.value = timerFlow.value - 1
            }
            timerJob = null
            WowAudioPlayService.stopPlayback()
        }
    }

    fun getRunningTask(): Job? = timerJob

    /** Back to nothing picked and no timer. */
    fun reset() {
        setSleepTime(0)
        currentTypeId = 1
        playMode = 0
    }

    /** Closed from the notification: the sound stops too. */
    fun close() {
        reset()
        WowAudioPlayService.stopPlayback()
    }
}
