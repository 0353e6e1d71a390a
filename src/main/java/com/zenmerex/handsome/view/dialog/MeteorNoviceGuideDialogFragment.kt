/*
 * Shows a full-screen, undimmed onboarding overlay that walks the user through three one-time
 * steps, each remembered as a boolean flag in the default MMKV store. Callers use the companion:
 * showGuideIfNeeded checks that some flag is still unset and that the fragment manager has not
 * saved its state, then shows the fragment under TAG unless one is already attached. When its view
 * is created, the fragment picks the first unset step and writes that step's flag before showing
 * it. A step is either a one-shot Lottie clip with a hint text or the "similar" panel with a timed
 * close. A tap on the root layout, the clip ending and the timer all close it through
 * dismissGuide, so each showing advances the sequence by one step.
 */
package com.zenmerex.handsome.view.dialog

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.log.DebugLog as Logger
import com.zenmerex.base.dialog.core.DialogBuilder as FragmentBuilder
import com.airbnb.lottie.LottieAnimationView
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.handsome.R
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MeteorNoviceGuideDialogFragment : BaseDialogFragment() {

    val layoutId: Int
        get() = R.layout.meteor_layout_novice_guide

    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        // Inflated without a parent, so the root's XML layout params are not applied; the
        // full-screen size comes from the window settings in onStart instead.
        val contentView = LayoutInflater.from(activity).inflate(layoutId, null)
        builder?.setCustomView(contentView)
        return builder!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity, R.style.SDL_DialogNoDimStyle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a clip that is still running once the view is being torn down.
        stopAnimation()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // Transparent background plus MATCH_PARENT in both directions makes the overlay cover
            // the whole screen; the dialog window already exists by onStart.
            it.setBackgroundDrawable(ResourceUtils.getDrawable(R.color.transparent))
            it.attributes = it.attributes.apply {
                gravity = Gravity.CENTER
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindow()
        // If all three flags are already set, nothing is played and the overlay stays up until the
        // user taps it.
        showNextGuide()
        setupClickListener()
    }

    private fun dismissGuide() {
        // dismissGuide can be reached from a tap, the clip's end and the 3-second timer; this
        // check ignores calls that arrive once the fragment is no longer attached.
        if (isAdded) {
            stopAnimation()
            dismissAllowingStateLoss()
        }
    }

    private fun stopAnimation() {
        // The view is looked up on each call; a null view means there is nothing to stop.
        view?.findViewById<LottieAnimationView>(R.id.lav_novice_guide_animation)?.let {
            if (it.isAnimating) {
                it.cancelAnimation()
            }
        }
    }

    private fun setupWindow() {
        dialog?.window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog?.setOnShowListener {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                StatusBarUtils.setFullScreen(window)
            }
        }
    }

    private fun setupClickListener() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_novice_guide)
            .setOnClickListener {
                dismissGuide()
            }
    }

    private fun playGuideAnimation(rawResId: Int) {
        setSimilarMode(false)
        setHintText(rawResId)
        requireView().findViewById<LottieAnimationView>(R.id.lav_novice_guide_animation).apply {
            setAnimation(rawResId)
            // Zero repeats means the clip plays once, so onAnimationEnd fires after a single pass
            // and closes the guide.
            repeatCount = 0
            playAnimation()
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    dismissGuide()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private fun setHintText(rawResId: Int) {
        // Picks the hint by clip resource; any other id leaves the text as it is in the layout.
        when (rawResId) {
            R.raw.single_click -> {
                requireView().findViewById<TextView>(R.id.tv_novice_guide_hint).text = ResourceUtils.getString(R.string.meteor_novice_guide_click_hint)
            }
            R.raw.left_slide -> {
                requireView().findViewById<TextView>(R.id.tv_novice_guide_hint).text = ResourceUtils.getString(R.string.meteor_novice_guide_left_slide)
            }
        }
    }

    private fun scheduleAutoDismiss() {
        scope.launch {
            // The similar panel has no clip whose end could close it, so it closes after 3000 ms
            // instead.
            delay(3000)
            dismissGuide()
        }
    }

    private fun setSimilarMode(isSimilar: Boolean) {
        // The clip-and-hint pair and the cl_similar panel are mutually exclusive: exactly one of
        // them is visible.
        if (isSimilar) {
            requireView().findViewById<LottieAnimationView>(R.id.lav_novice_guide_animation).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_novice_guide_hint).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_similar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.lav_novice_guide_animation).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_novice_guide_hint).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_similar).visibility = View.GONE
        }
    }

    /**
     * Steps run in a fixed order (click, then similar, then slide), and each flag is written
     * before its step plays, so a step closed early is never repeated. From a fresh store, the
     * first showing plays single_click, the second shows the similar panel and the third plays
     * left_slide; after that shouldShowGuide returns false.
     */
    private fun showNextGuide() {
        Logger.logObject("触发新手引导--登录状态")
        if (!readFlag(REQUEST_VIEW_CLICK_IMAGE_KEY)) {
            Logger.logObject("handleViewShow------非登入状态---开始click")
            writeFlag(REQUEST_VIEW_CLICK_IMAGE_KEY)
            playGuideAnimation(R.raw.single_click)
        } else if (!readFlag(REQUEST_VIEW_SIMILAR_IMAGE_KEY)) {
            Logger.logObject("handleViewShow------非登入状态---开始similar")
            showSimilarGuide()
        } else if (!readFlag(REQUEST_VIEW_SLIDE_KEY)) {
            Logger.logObject("handleViewShow------非登入状态---开始click")
            writeFlag(REQUEST_VIEW_SLIDE_KEY)
            playGuideAnimation(R.raw.left_slide)
        }
    }

    private fun showSimilarGuide() {
        // Rechecks the flag so a direct call cannot show the panel twice; when reached from
        // showNextGuide, the flag is always still unset.
        if (!readFlag(REQUEST_VIEW_SIMILAR_IMAGE_KEY)) {
            writeFlag(REQUEST_VIEW_SIMILAR_IMAGE_KEY)
            setSimilarMode(true)
            scheduleAutoDismiss()
        }
    }

    companion object {
        /**
         * These keys are only ever set to true here and are never reset.
         */
        private const val REQUEST_VIEW_CLICK_IMAGE_KEY = "novice_guide_click_key"
        private const val REQUEST_VIEW_SIMILAR_IMAGE_KEY = "novice_guide_similar_key"
        private const val REQUEST_VIEW_SLIDE_KEY = "novice_guide_slide_key"
        private const val TAG = "MeteorNoviceGuideDialogFragment"

        fun createBuilder(ctx: Context, fm: FragmentManager): GuideBuilder {
            return GuideBuilder(ctx, fm, MeteorNoviceGuideDialogFragment::class.java)
        }

        /**
         * True while at least one of the three steps has not been shown yet.
         */
        fun shouldShowGuide(): Boolean {
            return !readFlag(REQUEST_VIEW_CLICK_IMAGE_KEY) || !readFlag(REQUEST_VIEW_SIMILAR_IMAGE_KEY) || !readFlag(REQUEST_VIEW_SLIDE_KEY)
        }

        fun dismissGuideDialog(activity: FragmentActivity?) {
            activity?.let {
                if (!it.isFinishing) {
                    val fragmentManager = it.supportFragmentManager
                    // Finds only an instance shown under TAG, which is the tag showGuideIfNeeded
                    // uses.
                    val existingFragment = fragmentManager.findFragmentByTag(TAG)
                    if (existingFragment is MeteorNoviceGuideDialogFragment) {
                        existingFragment.dismissAllowingStateLoss()
                    }
                }
            }
        }

        private fun readFlag(key: String): Boolean {
            // A missing key reads as false, meaning the step has not been shown yet.
            return MMKV.defaultMMKV().decodeBool(key, false)
        }

        private fun writeFlag(key: String) {
            MMKV.defaultMMKV().encode(key, true)
        }

        /** Not on a screen that has stopped (a closing picture detail hides its last picture as it goes). */
        fun showGuideIfNeeded(activity: FragmentActivity?) {
            // Skipped once the fragment manager has saved its state, so no show transaction is
            // started at that point.
            if (shouldShowGuide() && activity != null && !activity.supportFragmentManager.isStateSaved) {
                showGuideWithTag(activity, TAG)
            }
        }

        private fun showGuideWithTag(activity: FragmentActivity, tag: String) {
            val fragmentManager = activity.supportFragmentManager
            val existingFragment = fragmentManager.findFragmentByTag(tag)
            // Prevents stacking a second overlay when showGuideIfNeeded runs again while one is
            // still attached under the same tag.
            if (existingFragment == null) {
                val builder = MeteorNoviceGuideDialogFragment.createBuilder(activity, fragmentManager)
                builder.show(tag)
            }
        }
    }

    /**
     * Passes an empty argument bundle, since the guide reads no arguments; build returns this same
     * builder typed as GuideBuilder.
     */
    class GuideBuilder(ctx: Context, fm: FragmentManager, cls: Class<*>) : FragmentBuilder(ctx, fm, cls) {
        override fun buildArguments(): Bundle {
            return Bundle()
        }

        override fun build(): GuideBuilder {
            return self()
        }

        fun self() = this
    }
}
