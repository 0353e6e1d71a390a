/*
 * Hosts two child screens, an IM fragment and a decision fragment, in overlapping containers and
 * switches between them with imVisible. loadData runs the setup in a fixed order: header margins,
 * heart animations, adding the IM fragment, click listeners, the title, and then the service
 * observers and back handler. Each observer handles a non-null LiveData value and then posts null
 * back, so a value is acted on once. updateTitle hides both containers and the header.
 * showContainerAfterDelay shows them again for the current mode, and it cancels any reveal still
 * pending. A back press finishes the activity in IM mode, and in decision mode it returns to IM.
 */
package com.syverio.aiboyfriend.view.fragment

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import app.util.AppUtils
import com.syverio.aiboyfriend.runOnFragment
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.syverio.aiboyfriend.buildUnityJson as buildBridgeMsg
import java.lang.ref.WeakReference

/**
 * IM还是做选择切换
 */
class AIBFSwitchImOrDecisionFragment : BaseTabOptionSimpleFragment() {

    /**
     * Passed to the IM fragment created in switchToImFragment, which invokes it with a Lover; a
     * null value drops those events.
     */
    var loverCallback: ((IAiBoyFriend.Lover) -> Unit)? = null
    /**
     * Overwritten by every updateTitle call, including with null; the private setter keeps outside
     * code from changing it without the title refresh.
     */
    var lover: IAiBoyFriend.Lover? = null
        private set
    /**
     * Holds the pending reveal coroutine so that a later showContainerAfterDelay call can cancel
     * an earlier one.
     */
    private var containerShowJob: Job? = null
    /**
     * True means IM mode; showContainerAfterDelay and handleBackLogic both branch on it.
     */
    var imVisible: Boolean = true
    /**
     * Both tags are looked up in childFragmentManager, so each child fragment is added only once.
     */
    val decisionFragmentTag = "AIBFBackGroundFragment_add_bf_decision_fragment"
    val imFragmentTag = "AIBFBackGroundFragment_add_bf_im_fragment"

    override fun getLayoutId(): Int {
        return R.layout.fragment_ai_bf_switch_im_or_decision_layout
    }

    override fun initView(view: View) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read on attach so that lover is set before loadData builds the child fragments and the
        // title from it.
        lover = arguments?.getParcelable("key_bf_love_info")
    }

    /**
     * updateTitle runs after switchToImFragment and hides the containers it just showed, then
     * schedules their reveal after 0 or intimacyDelay ms.
     */
    override fun loadData() {
        adjustHeaderMargins()
        startHeartAnimation()
        switchToImFragment()
        bindClickListeners()
        updateTitle(lover)
        observeCocosInit()
        registerBackCallback()
        observeLiveData()
    }

    private fun observeLiveData() {
        loadServer<IAiBoyFriend>().fetchNoClickViewShow()
            .observe(this, Observer {
                // Null is skipped because the observer itself posts null after handling, which
                // fires this observer again.
                if (it != null) {
                    AppUtils.log("AIBFSwitchImOrDecisionFragment--fetchNoClickViewShow----------it--$it")
                    view?.findViewById<View>(R.id.view_click_area)?.isVisible = it
                    // Clearing the value stops a later observer from receiving this stale flag,
                    // since LiveData redelivers its last value.
                    loadServer<IAiBoyFriend>().fetchNoClickViewShow().postValue(null)
                }
            })
        //观察亲密度
        loadServer<IAiBoyFriend>().fetchIntimacyInfo()
            .observe(this, Observer {
                if (it != null) {
                    // Waits 500 ms before storing the info; updateTitle with it also hides the
                    // containers and schedules their reveal again.
                    AppUtils.viewModelScope(viewModel).launch {
                        delay(500)
                        intimacyInfo = it
                        updateTitle(lover, it)
                    }
                    loadServer<IAiBoyFriend>().fetchIntimacyInfo().postValue(null)
                }
            })
    }

    /**
     * 开始爱心动画
     */
    private fun startHeartAnimation() {
        // Both hearts get the same setup: the beat animation, endless repeat, playback and alpha
        // 0.8.
        view?.findViewById<LottieAnimationView>(R.id.lav_heart_left)?.let {
            it.setAnimation(R.raw.ai_bf_beat)
        }
        view?.findViewById<LottieAnimationView>(R.id.lav_heart_left)?.repeatCount =
            LottieDrawable.INFINITE
        view?.findViewById<LottieAnimationView>(R.id.lav_heart_left)?.playAnimation()
        view?.findViewById<LottieAnimationView>(R.id.lav_heart_left)?.alpha = 0.8f

        view?.findViewById<LottieAnimationView>(R.id.lav_heart_right)?.let {
            it.setAnimation(R.raw.ai_bf_beat)
        }
        view?.findViewById<LottieAnimationView>(R.id.lav_heart_right)?.repeatCount =
            LottieDrawable.INFINITE
        view?.findViewById<LottieAnimationView>(R.id.lav_heart_right)?.playAnimation()
        view?.findViewById<LottieAnimationView>(R.id.lav_heart_right)?.alpha = 0.8f
    }

    /**
     * 显示或隐藏亲密度顶部引导动画
     */
    fun showIntimacyTopGuide(show: Boolean) {
        // Showing sets the animation, loops it and plays it; hiding cancels it before the view is
        // hidden.
        if (show) {
            view?.findViewById<LottieAnimationView>(R.id.lav_intimacy_top_lottie)?.isVisible = true
            view?.findViewById<LottieAnimationView>(R.id.lav_intimacy_top_lottie)
                ?.setAnimation(R.raw.lottie_intimacy_top_guide)
            view?.findViewById<LottieAnimationView>(R.id.lav_intimacy_top_lottie)?.repeatCount =
                LottieDrawable.INFINITE
            view?.findViewById<LottieAnimationView>(R.id.lav_intimacy_top_lottie)?.playAnimation()
        } else {
            view?.findViewById<LottieAnimationView>(R.id.lav_intimacy_top_lottie)?.cancelAnimation()
            view?.findViewById<LottieAnimationView>(R.id.lav_intimacy_top_lottie)?.isVisible = false
        }
    }

    /**
     * Delay in ms used when the lover is 2D, for example is_2d true schedules the reveal 6000 ms
     * out.
     */
    private var intimacyDelay = 6000
    private fun observeCocosInit() {
        loadServer<IAiBoyFriend>().fetchCocos2dInitSuccess()
            .observe(this) { flag ->
                if (flag == true) {
                    // A successful Cocos init reveals at once and cancels a pending 6000 ms reveal
                    // from hideAllContainers.
                    showContainerAfterDelay(0)
                    //置空
                    loadServer<IAiBoyFriend>().fetchCocos2dInitSuccess().postValue(null)
                }
            }
    }

    /**
     * 延迟指定时间后按当前模式展示IM或选择容器
     */
    private fun showContainerAfterDelay(delayTime: Long) {
        if (containerShowJob != null && containerShowJob?.isCancelled == false) {
            containerShowJob?.cancel()
        }
        // Runs on the view model's scope, not the view's lifecycle, so views are reached with safe
        // calls and childFragmentManager only after the isAdded check.
        containerShowJob = AppUtils.viewModelScope(viewModel).launch {
            delay(delayTime)
            AppUtils.log("handleContainerViewShow--delayTime--$delayTime")
            if (imVisible) {
                view?.findViewById<FrameLayout>(R.id.fl_bf_im_container)?.isVisible = true
                view?.findViewById<FrameLayout>(R.id.fl_bf_decision_container)?.isVisible = false
                if (isAdded) {
                    // When IM mode is revealed, the existing IM fragment is told to
                    // handleClearWindowsOrImRecover.
                    val imFragment = childFragmentManager.findFragmentByTag(imFragmentTag)
                    (imFragment as? AIBFIMFragment)?.handleClearWindowsOrImRecover()
                }
            } else {
                view?.findViewById<FrameLayout>(R.id.fl_bf_im_container)?.isVisible = false
                view?.findViewById<FrameLayout>(R.id.fl_bf_decision_container)?.isVisible = true

            }
            // The header is shown again in both modes, undoing hideAllContainers.
            view?.findViewById<View>(R.id.cl_header)?.isVisible = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var backPressHandler: BackPressHandler? = null

    /**
     * Removes the previous handler before adding a new one, so only one of these callbacks is
     * registered. Tying it to viewLifecycleOwner removes it when the view is destroyed.
     */
    private fun registerBackCallback() {
        backPressHandler?.remove()
        val handler = BackPressHandler(WeakReference(this))
        backPressHandler = handler
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, handler)
    }

    //返回监听的静态内部类
    class BackPressHandler(reference: WeakReference<AIBFSwitchImOrDecisionFragment>) :
        OnBackPressedCallback(true) {
        /**
         * The weak reference lets the dispatcher keep this callback without keeping a strong
         * reference to the fragment.
         */
        private var fragmentRef: WeakReference<AIBFSwitchImOrDecisionFragment>? = reference

        /**
         * Enabled from construction, so it takes every back press while registered. It does
         * nothing once the fragment is gone or detached.
         */
        override fun handleOnBackPressed() {
            val fragment = fragmentRef?.get()
            if (fragment != null && fragment.isAdded) {
                fragment.handleBackLogic()
            }
        }
    }

    /**
     * In decision mode, the decision fragment is finished first and the said-message cancel and
     * interaction restart are posted before switching to IM. The camera mode goes to Cocos 400 ms
     * later.
     */
    private fun handleBackLogic() {
        if (imVisible) {
            activity?.finish()
        } else {
            (childFragmentManager.findFragmentByTag(decisionFragmentTag) as? AIBFMakeDecisionFragment)?.finishDecision()
            loadServer<IAiBoyFriend>().fetchCancelBFSaidMsg().postValue(true)
            loadServer<IAiBoyFriend>().restartDelayInteractTask().postValue(true)
            switchToImFragment()
            // 发送信息到cocos
            AppUtils.viewModelScope(viewModel).launch {
                delay(400)
                sendCameraMode()
            }
        }
    }

    /**
     * The IM fragment is added only on the first call. commitAllowingStateLoss lets the add run
     * even after state is saved.
     */
    fun switchToImFragment() = runOnFragment {
        imVisible = true
        // The change button is shown only in IM mode and hidden again in switchToDecisionFragment.
        view?.findViewById<TextView>(R.id.tv_bf_change)?.isVisible = true
        if (childFragmentManager.findFragmentByTag(imFragmentTag) == null) {
            val fragment = AiBoyFriendInitializer.createIMFragment(lover) {
                loverCallback?.invoke(it)
            }

            childFragmentManager.beginTransaction()
                .add(R.id.fl_bf_im_container, fragment, imFragmentTag)
                .commitAllowingStateLoss()
            requireView().findViewById<FrameLayout>(R.id.fl_bf_im_container).isVisible = false
            requireView().findViewById<FrameLayout>(R.id.fl_bf_decision_container).isVisible = true
        }
        // Both paths end with the IM container shown and the decision container hidden.
        requireView().findViewById<FrameLayout>(R.id.fl_bf_im_container).isVisible = true
        requireView().findViewById<FrameLayout>(R.id.fl_bf_decision_container).isVisible = false
    }


    /**
     * The first call adds the decision fragment with the current lover. Later calls reuse it and
     * pass the lover through handleChangeLover.
     */
    fun switchToDecisionFragment() = runOnFragment {
        imVisible = false
        view?.findViewById<TextView>(R.id.tv_bf_change)?.isVisible = false
        val decisionFragment =
            childFragmentManager.findFragmentByTag(decisionFragmentTag)
        if (decisionFragment == null) {
            val fragment = AiBoyFriendInitializer.createMakeDecisionFragment(lover)
            childFragmentManager.beginTransaction()
                .add(R.id.fl_bf_decision_container, fragment, decisionFragmentTag)
                .commitAllowingStateLoss()
        } else {
            (decisionFragment as? AIBFMakeDecisionFragment)?.handleChangeLover(lover)
        }
        requireView().findViewById<FrameLayout>(R.id.fl_bf_im_container).isVisible = false
        requireView().findViewById<FrameLayout>(R.id.fl_bf_decision_container).isVisible = true
    }


    private fun bindClickListeners() {
        view?.findViewById<ImageView>(R.id.icon_back)?.setOnClickListener {
            handleBackLogic()
        }
        // Opens AIBFCreateOrSelectFragment with null, restarts the interaction timer and tracks
        // the click_qh event.
        view?.findViewById<TextView>(R.id.tv_bf_change)?.setOnClickListener {
            AIBFCreateOrSelectFragment.start(null)
            // 交互重新计时
            loadServer<IAiBoyFriend>().restartDelayInteractTask().postValue(true)
            StatisticsTracker.trackPage(
                "click_qh",
                null,
                null,
                mapOf(
                    "page_name" to "home_ai"
                )
            )
        }
        view?.findViewById<View>(R.id.view_title_click_area)?.setOnClickListener {
            onIntimacyClick()
        }
        // The empty listener makes the overlay clickable, so it swallows taps while
        // fetchNoClickViewShow keeps it visible.
        view?.findViewById<View>(R.id.view_click_area)?.setOnClickListener { }
    }

    /**
     * Set by the intimacy observer after its 500 ms delay, and read by onIntimacyClick.
     */
    var intimacyInfo: IAiBoyFriend.IntimacyInfo? = null
    private fun onIntimacyClick() {
        // Leaves without navigating when there is no info, or when the stage or goto is an empty
        // string. A null goto also returns, through the elvis at the dispatch call.
        if (intimacyInfo == null) {
            return
        }
        if (intimacyInfo != null && intimacyInfo?.intimacy_stage?.isEmpty() == true) {
            return
        }
        if (intimacyInfo != null && intimacyInfo?.intimacy_goto?.isEmpty() == true) {
            return
        }
        SchemeDispatcher.dispatch(intimacyInfo?.intimacy_goto ?: return)
        // Only after a dispatch does it track click_lalc1 and report the intimacy_top dot.
        StatisticsTracker.trackPage(
            "click_lalc1",
            null,
            null,
            mapOf(
                "page_name" to "home_ai"
            )
        )
        reportIntimacyDot("intimacy_top")
    }

    private fun sendCameraMode() {
        // Builds a setCameraMode message with value 0 and posts it paired with 1 to the Cocos
        // bridge LiveData.
        val jsonStrFromBridge = buildBridgeMsg("setCameraMode", 0)
        loadServer<IAiBoyFriend>().cocos2dH5JsBridgeData()
            .postValue(Pair(1, jsonStrFromBridge))
    }

    /**
     * The header is pinned to the root's top with a margin of the status bar height. The IM
     * container gets that height plus dp_22, for example 72 px and 66 px give 138 px. Reassigning
     * layoutParams makes the views lay out again with the new margins.
     */
    private fun adjustHeaderMargins() {
        (view?.findViewById<View>(R.id.cl_header)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topToTop = requireView().findViewById<ConstraintLayout>(R.id.ai_bf_switch_im_decision_root).id
        }?.topMargin = StatusBarUtils
            .getStatusBarHeight(context)

        view?.findViewById<View>(R.id.cl_header)?.layoutParams = ((view?.findViewById<View>(
            R.id.cl_header
        )?.layoutParams as? ConstraintLayout.LayoutParams))
        (view?.findViewById<FrameLayout>(R.id.fl_bf_im_container)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topToTop = requireView().findViewById<ConstraintLayout>(R.id.ai_bf_switch_im_decision_root).id
        }?.topMargin = StatusBarUtils
            .getStatusBarHeight(context) + DimensionUtils.getPx(R.dimen.dp_22)
        view?.findViewById<FrameLayout>(R.id.fl_bf_im_container)?.layoutParams =
            ((view?.findViewById<FrameLayout>(R.id.fl_bf_im_container)?.layoutParams as? ConstraintLayout.LayoutParams))
    }

    /**
     * With a null lover the title is left untouched, but the containers are still hidden and their
     * reveal is still scheduled.
     */
    fun updateTitle(lover: IAiBoyFriend.Lover?, info: IAiBoyFriend.IntimacyInfo? = null) {
        this.lover = lover
        lover?.let { infoBean ->
            view?.findViewById<ConstraintLayout>(R.id.cl_title_container)?.isVisible = true
            view?.findViewById<TextView>(R.id.tv_title)?.let { textView ->
                var titleStr = ""
                // 亲密度阶段和跳转都不是空串时展示亲密度状态
                if (info != null && info.intimacy_stage?.isEmpty() != true && info.intimacy_goto?.isEmpty() != true) {
                    requireView().findViewById<TextView>(R.id.tv_lover_state).isVisible = true
                    requireView().findViewById<TextView>(R.id.tv_lover_state).text =
                        info.intimacy_stage
                    // This format is used when both checks pass, and a null stage or goto passes
                    // them too, because isEmpty() != true holds for null.
                    titleStr = DimensionUtils.formatRes(
                        R.string.meteor_ai_bf_title_format,
                        infoBean.nickname,
                        infoBean.companion_days
                    )
                } else {
                    // Without usable intimacy info the state label is hidden and the days-together
                    // format is used instead.
                    requireView().findViewById<TextView>(R.id.tv_lover_state).isVisible = false
                    titleStr = DimensionUtils.formatRes(
                        R.string.meteor_together_spend_days,
                        infoBean.nickname,
                        infoBean.companion_days
                    )
                }
                textView.text = titleStr
            }
        }
        // Runs on every call, including the delayed one from the intimacy observer, so each title
        // update hides and re-reveals the containers.
        hideAllContainers()
    }

    private fun hideAllContainers() {
        view?.findViewById<FrameLayout>(R.id.fl_bf_im_container)?.isVisible = false
        view?.findViewById<FrameLayout>(R.id.fl_bf_decision_container)?.isVisible = false
        view?.findViewById<View>(R.id.cl_header)?.isVisible = false
        // A 2D lover waits intimacyDelay, so 6000 ms. A non-2D lover, is_2d null, or a null lover
        // reveals at once, unless a Cocos init signal comes first.
        showContainerAfterDelay(if (lover?.is_2d == true) intimacyDelay.toLong() else 0)
    }

    fun reportIntimacyDot(key: String) {
        // The JSON is posted with 50005 as the pair's first value. If getGson() returns null, the
        // second value is empty.
        val dot50005Msg = AiBoyFriendApi.Dot50005Msg(false, key)
        loadServer<IAiBoyFriend>().fetchPostMsg50005()
            .postValue(Pair(50005, ServiceRegistry.getGson()?.toJson(dot50005Msg).orEmpty()))

    }

}
