/*
 * Runs a timed focus session: it loads the focus index from the remote API, starts a new session
 * or resumes a saved one, counts down once per second, and reports success or failure back to the
 * API. The session phase is held in countDownFlow and the seconds left in countDownLiveData. While
 * the countdown runs, each tick that does not reach zero writes an RsStoreEntity to the restore
 * store. fetchFocusIndexFromRemote reads that entry back and resumes through startFocusWithAuto
 * while it is still valid. Audio goes through WowAudioPlayService, and the last voice played is
 * kept as JSON in the default store.
 */
package com.syverio.aiboyfriend.viewmodel

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.syverio.aiboyfriend.WowAudioPlayService
import com.syverio.aiboyfriend.model.FocusApi
import com.syverio.aiboyfriend.view.a.FocusActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.network.Http as ServiceRegistry
import app.image2.UserStore as StoreManager
import androidx.lifecycle.viewModelScope
import com.syverio.aiboyfriend.player.sleep.SleepController

class FocusViewModel : ViewModel() {

    val indexResult = MutableLiveData<FocusApi.FocusIndexResult>()
    val voiceLiveData = MutableLiveData<FocusApi.Voice?>()
    /**
     * Phase values set in this class: 0 when stopped, 1 when a countdown starts, 2 after doneFocus
     * and 3 after cancelFocus.
     */
    val countDownFlow = MutableStateFlow(0)
    /**
     * Seconds remaining; with a duration of 3 it shows 2, then 1, then 0.
     */
    val countDownLiveData = MutableLiveData<Int>(0)
    var focusDuration: Int = 0
    var doneResult: FocusApi.FocusDoneResult? = null
    var recordId: String? = null
    var target: FocusApi.Target? = null
    private var focusJob: Job? = null

    /**
     * Removing the restore entry stops the next index fetch from resuming this session; no API
     * call is made and audio keeps playing.
     */
    fun stopFocus(){
        focusJob?.cancel()
        countDownLiveData.value = 0
        countDownFlow.value = 0
        StoreManager.restoreStore()?.remove("key_focus_restore")
    }

    fun fetchFocusIndexFromRemote() {
        viewModelScope.launch {
            val result = ServiceRegistry.service(FocusApi::class.java).focusIndex()
            target = result.data?.targets?.firstOrNull()
            focusDuration = result.data?.default_duration ?: 0
            // Resume a focus session that was still running when it was last saved
            val entity = loadStoreEntity()
            if(entity?.isValid() == true){
                storeEntity = entity
                // The target is chosen again by comparing the saved targetId string; it becomes
                // null if no listed target matches.
                target = result.data?.targets?.firstOrNull { it.id.toString() == storeEntity?.targetId }
                focusDuration = entity.duration
                // Resuming starts before indexResult is published, so observers already see a
                // running countdown.
                startFocusWithAuto()
            }
            indexResult.value = result.data
            // Remember the first playable voice as the default audio
            val store = StoreManager.defaultStore()?.getString("KEY_FOCUS_PREVIOUS_AUDIO", "")
            if (store.isNullOrEmpty()) {
                val audio = result.data?.voices?.filter { !it.url.isNullOrEmpty() }?.firstOrNull()
                audio?.let {
                    StoreManager.defaultStore()?.putString("KEY_FOCUS_PREVIOUS_AUDIO", Gson().toJson(it))
                }
            }
        }
    }

    fun doneFocus() {
        viewModelScope.launch {
            // A missing recordId is sent as an empty string.
            val result = ServiceRegistry.service(FocusApi::class.java).focusDone(recordId ?: "")
            doneResult = result.data
            countDownFlow.value = 2
            resetPlayback()
        }
    }
    fun cancelFocus(){
        viewModelScope.launch {
            val result = ServiceRegistry.service(FocusApi::class.java).focusFail(recordId ?: "")
            doneResult = result.data
            countDownFlow.value = 3
            resetPlayback()
        }
    }

    fun createTarget(name: String) {
        viewModelScope.launch {
            val result = ServiceRegistry.service(FocusApi::class.java).focusCreate(name)
            if (result.ec == 0) {
                target = result.data?.first()
                // The list is changed on the current value, and the same object is then assigned
                // again so observers are notified.
                indexResult.value?.targets = result.data
                indexResult.value = indexResult.value
            }
        }
    }

    fun resetPlayback(){
        voiceLiveData.value = null
        storeEntity?.voice = null
        WowAudioPlayService.stopPlayback()
    }

    fun playVoice(audio: FocusApi.Voice) {
        voiceLiveData.value = audio
        storeEntity?.voice = audio
        // Sleep control is turned off whenever a voice is chosen, even one with no url.
        SleepController.setEnabled(false)
        if (!audio.url.isNullOrEmpty()) {
            // The lambda reads voiceLiveData each time it runs, so a later voice change is
            // reflected; a null voice falls back to the fixed title and an empty cover.
            WowAudioPlayService.urlProvider = {
                val name = voiceLiveData.value?.name ?: "男友陪你专注中..."
                val cover = voiceLiveData.value?.cover ?: ""
                Triple(name, cover, "男友陪你专注中...")
            }
            WowAudioPlayService.activityClass = FocusActivity::class.java
            WowAudioPlayService.startPlayback(listOf(audio.url), audio.url)
            StoreManager.defaultStore()?.putString("KEY_FOCUS_PREVIOUS_AUDIO", Gson().toJson(audio))
        }
    }
    var storeEntity:RsStoreEntity? = null
    fun startFocusWithManual() {
        focusJob = viewModelScope.launch {
            val api = ServiceRegistry.service(FocusApi::class.java)
            val result = api.focusStart(target?.id ?: 0, focusDuration)
            result.data?.let {
                // record_id is read only when data is a JSON object; otherwise recordId is set to
                // the empty string.
                recordId = if (it.isJsonObject) it.asJsonObject.get("record_id").asString else ""
            }
            // The entity is created before playVoice below, so the restored default voice is
            // stored in it.
            storeEntity = RsStoreEntity()
            if (voiceLiveData.value == null) {
                val store = StoreManager.defaultStore()?.getString("KEY_FOCUS_PREVIOUS_AUDIO", "")
                if (!store.isNullOrEmpty()) {
                    val audio = Gson().fromJson<FocusApi.Voice>(store, FocusApi.Voice::class.java)
                    playVoice(audio)
                }
            }
            startCountDown()
        }
    }

    fun startFocusWithAuto() {
        focusJob = viewModelScope.launch {
            recordId = storeEntity?.recordId
            val time = System.currentTimeMillis()
            // Seconds elapsed since the session was last saved
            val duration = (time - (storeEntity?.startTime ?: 0L)) / 1000
            // Worked example: a saved countDown of 600, saved 30 seconds ago, resumes at 570. A
            // result of zero or less runs no ticks.
            val countDown = (storeEntity?.countDown ?: 0) - duration.toInt()
            storeEntity?.voice?.let { playVoice(it) }
            startCountDown(countDown)
        }
    }

    /**
     * Runs inside the caller's coroutine, so cancelling focusJob stops it at the next delay.
     */
    suspend fun startCountDown(duration: Int = focusDuration){
        countDownFlow.value = 1
        for (i in 0 until duration) {
            countDownLiveData.value = duration - i - 1
            delay(1000)
            // With a duration of 3, the values 2 and 1 are saved, and 0 triggers doneFocus, which
            // starts its own coroutine.
            if (countDownLiveData.value == 0) {
                doneFocus()
            } else {
                // Save progress so the session can be restored later
                storeEntity?.let {
                    // recordId stays empty when the start call returned no record.
                    it.recordId = recordId ?: ""
                    it.duration = focusDuration
                    // startTime holds the time of the latest save, so on resume the elapsed time
                    // is measured from that save.
                    it.startTime = System.currentTimeMillis()
                    it.countDown = countDownLiveData.value ?: 0
                    it.targetId = target?.id.toString()
                }
                StoreManager.restoreStore()?.putString("key_focus_restore", gson.toJson(storeEntity))
            }
        }
    }

    companion object {
        var gson = Gson()

        /**
         * Returns null when no entry is stored or the stored string is empty.
         */
        fun loadStoreEntity(): RsStoreEntity? {
            val storeData = StoreManager.restoreStore()?.getString("key_focus_restore", "")
            if (storeData.isNullOrEmpty()) return null
            return gson.fromJson<RsStoreEntity>(
                storeData, RsStoreEntity::class.java
            )
        }
    }

    @Keep
    class RsStoreEntity {
        var recordId: String = ""
        var duration: Int = 0
        var startTime: Long = 0
        var countDown: Int = 0
        var voice: FocusApi.Voice? = null
        var targetId: String = ""
        /**
         * True while the milliseconds since the last save do not exceed the remaining countdown;
         * for example, 570 seconds left and saved 100 seconds ago gives 100000 ≤ 570000.
         */
        fun isValid():Boolean{
            return System.currentTimeMillis() - startTime <= countDown * 1000
        }
    }
}
