package com.syverio.aiboyfriend.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.Http
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.player.sleep.SleepController

/** The sleep page: its sounds and lines from the companion, the sounds panel and the light mode. */
class SleepViewModel : ViewModel() {
    private val showElements = MutableLiveData<Boolean>()
    private val mode = MutableLiveData(-1)
    private val playing = MutableLiveData(false)

    fun showAudioElements() = showElements

    /** -1 before any sound played, 0 light on, 1 light off. */
    fun sleepMode() = mode

    fun playingLiveData() = playing

    suspend fun loadAudioTypes(): List<AiBoyFriendApi.AudioType> {
        val index = Http.createService(AiBoyFriendApi::class.java).sleepIndex().data
        if (index != null) SleepController.audioGroup = index
        return SleepController.audioGroup?.audio_type.orEmpty()
    }

    suspend fun fetchAudioElements(type: Int): List<AiBoyFriendApi.AudioElement> {
        val list = Http.createService(AiBoyFriendApi::class.java).sleepAudioElements(type).data?.lists.orEmpty()
        SleepController.putElements(type, list)
        return list
    }

    fun tips() = SleepController.audioGroup?.tips

    fun offLightTips() = SleepController.audioGroup?.off_light_tips

    fun enterMusicUrl() = SleepController.audioGroup?.enter_music_url

    /** The sleep sounds' shared state, which outlives the page (the sounds play on without it). */
    companion object {
        fun selectAudioType(type: Int) = SleepController.selectAudioType(type)
        fun setPlayMode(mode: Int) = SleepController.setPlayMode(mode)
        fun findAudioElement(url: String?) = SleepController.findElement(url)
        fun timerFlow() = SleepController.timerFlow
        fun timerDuration() = SleepController.timerDuration
        fun reset() = SleepController.reset()
    }
}
