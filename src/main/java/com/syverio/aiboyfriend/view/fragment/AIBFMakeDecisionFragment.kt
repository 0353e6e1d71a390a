/*
 * Runs a decision-question panel for the companion character. The view model reports a chosen
 * question, and the fragment fetches its answer from AiBoyFriendApi and shows it in
 * AIBFDecisionAnswerDialogFragment. For a lover flagged is_2d with a play script, the panel slides
 * off screen and the script is posted for playback. The answer then waits for a delay computed
 * from the script text, unless a tap or a false no-click signal shows it sooner. The include_view
 * tag records "cls" (hidden) or "recover" (shown), so each slide and its camera-mode bridge
 * message happen once per state change.
 */
package com.syverio.aiboyfriend.view.fragment

import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.syverio.aiboyfriend.AiBoyFriendManager as AppConfig
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.AIBFDecisionAnswerDialogFragment
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import com.syverio.aiboyfriend.viewmodel.MakeDecisionViewModel
import app.util.AppUtils
import app.network.Http as ServiceRegistry
import app.util.getColor
import app.util.getDimensionPixelSize
import kotlinx.android.synthetic.main.fragment_make_decision_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.syverio.aiboyfriend.buildUnityJson as buildBridgeMessage

class AIBFMakeDecisionFragment : BaseTabOptionListV2Fragment<MakeDecisionViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_make_decision_layout

    /**
     * Holds the single pending answer display. showAnswer cancels the previous job before storing
     * a new one, so a later call (a tap, or the no-click signal) replaces a longer scheduled wait.
     */
    private var decisionJob: Job? = null
    /**
     * Cleared when a new question's answer is being fetched and set by finishDecision. showAnswer
     * checks it after its delay, so a panel finished during the wait does not open the dialog.
     */
    var isFinished = false

    /**
     * Decides whether showDecisionQuestion takes the 2d script path. It is read from the fragment
     * arguments on attach and replaced by handleChangeLover.
     */
    var lover: IAiBoyFriend.Lover? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the arguments or the key are missing, which sends every answer down the
        // immediate, non-2d path.
        lover = arguments?.getParcelable("key_bf_love_info")
    }

    override fun getViewModelClass() = MakeDecisionViewModel::class.java

    override fun loadData() {
        super.loadData()
        configureOverScroll()
        bindClickListeners()
        setupViewModelCallbacks()
        setupContainerStyle()
        // A zero duration makes the panel snap to its resting position and marks it "recover"
        // before any question arrives.
        scheduleRecover(0L)
    }

    private fun configureOverScroll() {
        getRecyclerView().run {
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    private fun bindClickListeners() {
        // Closing returns the parent to the IM fragment, sends camera mode 0 with 1 as the Pair's
        // first value, and restarts the delayed interaction task.
        iv_close_make_decision?.setOnClickListener {
            // 回IM
            (parentFragment as? AIBFSwitchImOrDecisionFragment)?.switchToImFragment()
            sendCameraModeOffPending()
            // 重新开始ui主动交互任务
            loadServer(IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        }

        // The no-op listener consumes taps on this view, so they don't reach the views beneath it.
        view_all_not_click?.setOnClickListener(NoOpClickListener)
    }

    private fun setupViewModelCallbacks() {
        viewModel.setOnCancelCallback {
            viewModel?.reset()
        }
        // 显示决策信息
        viewModel.setOnDecisionCallback { isInterrupted, decisionQuestion ->
            showDecisionQuestion(isInterrupted, decisionQuestion)
            loadServer(IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        }
        viewModel.setOnCloseCallback {
            viewModel.reset()
        }
    }

    private fun setupContainerStyle() {
        getRecyclerView().run {
            isVerticalFadingEdgeEnabled = true
            setBackgroundColor(R.color.transparent.getColor())
            fadingEdgeLength = R.dimen.dp_10.getDimensionPixelSize()
        }
    }

    /**
     * Posted to the include view's queue. The "recover" tag guard means repeated calls animate and
     * send camera-off only once, until hideIncludeView changes the tag.
     */
    private fun recoverIncludeView(delay: Long = 500) {
        include_view?.post {
            if (include_view?.tag != "recover") {
                cl_make_decision?.run {
                    // Here delay is the animation duration in milliseconds, not a wait, so
                    // scheduleRecover(0) gives an instant jump.
                    animate()?.setDuration(delay)?.translationX(0f)
                        ?.setInterpolator(DecelerateInterpolator())
                }
                include_view?.tag = "recover"
                sendCameraModeOff()
            }
        }
    }

    /**
     * Mirror of recoverIncludeView: it slides the panel right by twice the include view's width
     * (e.g. 720 px wide gives 1440 px) and sends camera mode on once per hide.
     */
    private fun hideIncludeView() {
        val includeView = include_view
        if (includeView.tag != "cls") {
            include_view?.let {
                cl_make_decision.run {
                    animate()?.setDuration(500)?.translationX(it.width * 2f)
                        ?.setInterpolator(DecelerateInterpolator())
                }
                it.tag = "cls"
                sendCameraModeOn()
            }
        }
    }

    /**
     * Same setCameraMode 0 message as sendCameraModeOff, posted with 1 instead of 2 as the Pair's
     * first value; only the close button uses it.
     */
    private fun sendCameraModeOffPending() {
        buildBridgeMessage(
            "setCameraMode",
            0
        ).also { message ->
            loadServer(IAiBoyFriend::class.java).cocos2dH5JsBridgeData()
                .postValue(Pair(1, message))
        }
    }

    private fun sendCameraModeOff() {
        buildBridgeMessage(
            "setCameraMode",
            0
        ).also { message ->
            loadServer(IAiBoyFriend::class.java).cocos2dH5JsBridgeData()
                .postValue(Pair(2, message))
        }
    }

    fun sendCameraModeOn() {
        buildBridgeMessage(
            "setCameraMode",
            1
        ).also { message ->
            loadServer(IAiBoyFriend::class.java).cocos2dH5JsBridgeData()
                .postValue(Pair(2, message))
        }
    }

    /**
     * isDelayed is false when the dialog chains to the next question, so that follow-up answer
     * skips script playback.
     */
    private fun showDecisionQuestion(
        isInterrupted: Boolean,
        decisionQuestion: AiBoyFriendApi.DecisionQuestion?,
        isDelayed: Boolean = true
    ) {
        decisionQuestion?.let { question ->
            val questionId = question.question_id
            AppUtils.viewModelScope(viewModel).launch {
                isFinished = false
                // A null response or null data counts as a failure. One retry is made, and if it
                // also yields null, nothing is shown.
                var aiBModel = ServiceRegistry.service(AiBoyFriendApi::class.java)
                    .makeDecision(questionId)?.data
                if (aiBModel == null) {
                    // 首次获取失败时再请求一次
                    aiBModel = ServiceRegistry.service(AiBoyFriendApi::class.java)
                        .makeDecision(questionId)?.data
                }
                aiBModel?.let { info ->
                    val lover = this@AIBFMakeDecisionFragment.lover
                    // A non-2d lover, or no lover at all, skips script playback and gets the
                    // answer with no delay.
                    if (lover?.is_2d != true) {
                        showAnswer(isInterrupted, info.answer, question, 0L)
                        return@launch
                    }
                    // Stays 0 when a 2d lover's answer has no play_script, so the answer appears
                    // immediately.
                    var delayTime = 0L
                    info.play_script?.run {
                        if (!isDelayed) {
                            showAnswer(isInterrupted, info.answer, question, delayTime)
                            return@launch
                        }
                        // Hiding first and then waiting 500 ms lets the 500 ms slide-out finish
                        // before the script is posted.
                        hideIncludeView()
                        delay(500L)

                        this@launch.loadServer(IAiBoyFriend::class.java).fetchActionScriptLiveData()
                            .postValue(info.play_script)
                        val scriptText = text
                        // Without text, the script's intervalMs is used. Otherwise the delay is
                        // length times the per-character delay, doubled: 12 characters at 50 give
                        // 12*50*2 = 1200 ms, before the dismiss margin is added.
                        delayTime = if (scriptText == null || scriptText.isEmpty()) {
                            intervalMs.toLong()
                        } else {
                            (scriptText.length * AppConfig.aiBFMsgTxtDelayTime) * 2
                        }
                        delayTime += AppConfig.aiBFShowTxtDelayTimeDismiss
                        // 显示点击移除不掉的background
                        this@launch.loadServer(IAiBoyFriend::class.java).fetchNoClickViewShow()
                            .observe(this@AIBFMakeDecisionFragment) {
                                if (false == it) {
                                    AppUtils.log("AIBFMakeDecisionFragment--fetchNoClickViewShow----------it--$it")
                                    showAnswer(
                                        isInterrupted,
                                        info.answer,
                                        question,
                                        0
                                    )
                                }
                            }

                        // A full-screen catcher shown during playback: a tap cancels the
                        // character's current speech and shows the answer immediately. showAnswer
                        // hides it again.
                        view_click_all_.run {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                this@launch.loadServer(IAiBoyFriend::class.java).fetchCancelBFSaidMsg()
                                    .postValue(true)
                                showAnswer(
                                    isInterrupted,
                                    info.answer,
                                    question,
                                    0
                                )
                            }
                        }
                    }
                    // Schedules the answer after the computed delay; the observer or the tap above
                    // can replace this job earlier.
                    showAnswer(isInterrupted, info.answer, question, delayTime)
                }
            }
        }
    }

    private fun showAnswer(
        isInterrupted: Boolean,
        answer: AiBoyFriendApi.DecisionAnswer,
        decisionQuestion: AiBoyFriendApi.DecisionQuestion,
        delayTime: Long
    ) {
        decisionJob?.run {
            if (!this.isCancelled) {
                this.cancel()
            }
        }
        decisionJob = AppUtils.viewModelScope(viewModel).launch {
            delay(delayTime)
            // Whichever path scheduled the job, the click catcher and the no-click observer are
            // torn down here, after the delay.
            view_click_all_.visibility = View.GONE
            loadServer(IAiBoyFriend::class.java).fetchNoClickViewShow()
                .removeObservers(this@AIBFMakeDecisionFragment)
            if (isFinished) {
                return@launch
            }
            AIBFDecisionAnswerDialogFragment.show(
                childFragmentManager,
                answer,
                decisionQuestion
            ) { isExposure, question ->
                if (isExposure) {
                    showDecisionQuestion(isInterrupted, question, false)
                } else {
                    if (isInterrupted) {
                        viewModel.reset()
                    }
                    recoverIncludeView()
                }
            }
        }
    }

    /**
     * Restores the panel, sets isFinished, cancels any pending answer and dismisses an open answer
     * dialog.
     */
    fun finishDecision() {
        scheduleRecover(0)
        isFinished = true
        decisionJob?.run {
            if (!this.isCancelled) {
                this.cancel()
            }
        }
        AIBFDecisionAnswerDialogFragment.dismiss(childFragmentManager)

    }

    private fun scheduleRecover(delay: Long) {
        AppUtils.viewModelScope(viewModel).launch {
            recoverIncludeView(delay)
        }
    }

    /**
     * Replaces the lover used for the 2d check on the next question, resets the view model and
     * restores the panel.
     */
    fun handleChangeLover(lover: IAiBoyFriend.Lover?) {
        this@AIBFMakeDecisionFragment.lover = lover
        AppUtils.log("handleChangeLover--curLover--${ServiceRegistry.gson()?.toJson(lover)}")
        viewModel.reset()
        scheduleRecover(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) = Unit
    }
}
