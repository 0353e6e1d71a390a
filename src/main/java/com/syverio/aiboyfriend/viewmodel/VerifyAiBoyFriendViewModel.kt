package com.syverio.aiboyfriend.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.Http
import app.util.AppContextHolder
import app.util.ResourceUtils
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.R
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The steps of GenerateAiBoyFriendActivity, shared by its pages: the look is generated (a job
 * makes candidates from a star or a style, or a photo is given), the companion is created from
 * the pick, then given a character, then shown.
 */
class VerifyAiBoyFriendViewModel : ViewModel() {
    /** The activity's page: 1 generate, 2 character start, 3 character test, 4 show, 5 done. */
    val pageStep = MutableLiveData(1)

    /** The candidate job: 3 its looks are ready, 2 it failed. */
    val jobState = MutableLiveData<Int>()

    /** How the look is made, as GenerateAiBoyFriendActivity was started: 1 star, 2 style, 4 photo, 5 two photos. */
    var generateType = 0

    /** The create_type the companion is created with. */
    var createType = 0

    var job: AiBoyFriendApi.Job? = null

    /** The look picked from the job's candidates. */
    var headImage: String? = null

    var lover: IAiBoyFriend.Lover? = null

    /** Set when a companion was created, and when its character was given. */
    val loverGenerated = MutableLiveData(false)
    val loverChanged = MutableLiveData(false)

    /** Below the status bar and the back button. */
    val topOffset: Int
        get() = ResourceUtils.getStatusBarHeight(AppContextHolder.getContext()) + ResourceUtils.getDimensionPixelSize(R.dimen.dp_44)

    val screenWidth: Int
        get() = ResourceUtils.getScreenWidth()

    /**
     * Asks for looks made from the star, style or photo (of the given way, the activity's by
     * default); jobState tells when they are ready.
     */
    fun generate(targetId: String, type: Int = generateType) {
        createType = type
        viewModelScope.launch {
            val api = Http.createService(AiBoyFriendApi::class.java)
            val created = api.createJob(type, targetId)
            val jobId = created.data?.job_id
            if (created.ec != 0 || jobId == null) {
                jobState.value = 2
                return@launch
            }
            var info = api.checkJobInfo(jobId).data?.job
            while (info != null && !info.done) {
                delay(1000)
                info = api.checkJobInfo(jobId).data?.job
            }
            job = info
            jobState.value = if (info?.state == 4 && !info.candidates.isNullOrEmpty()) 3 else 2
        }
    }

    /** The companion was created: it is reported, and its character comes next. */
    fun finishCreate() {
        loverGenerated.value = true
        pageStep.value = 2
    }

    /** The character was given: the companion is reported again, and shown. */
    fun finishEditing() {
        loverChanged.value = true
        pageStep.value = 4
    }

    fun submit() {
        pageStep.value = 5
    }
}
