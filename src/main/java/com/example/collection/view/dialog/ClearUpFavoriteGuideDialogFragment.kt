/*
 * Shows a full-screen guide dialog that plays a Lottie animation once and then records that the
 * guide has been seen. showIfNeeded reads the clear_up_status flag from the current UserStore and
 * checks the fragment tag before showing. Once the view is created, either the end of the
 * animation or a tap on the root layout goes through dismissGuide to markClearedAndDismiss. That
 * method stores the flag as true and then dismisses the dialog. onResume stretches the window to
 * fill the screen with no dimming.
 */
package com.example.collection.view.dialog

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.example.collection.R
import com.zenmerex.base.BaseDialogFragment
import app.image2.UserStore
import java.lang.ref.WeakReference

class ClearUpFavoriteGuideDialogFragment : BaseDialogFragment() {

    companion object {

        fun showIfNeeded(mActivity: FragmentActivity) {
            // If there is no current store, the result is null rather than true, so the guide is
            // still shown; only a stored true skips it.
            val clearUpStatus = UserStore.getCurrentStore()?.getBoolean("clear_up_status", false)
            if (clearUpStatus == true) return
            if (!mActivity.isFinishing) {
                val fm = mActivity.supportFragmentManager
                // The tag lookup stops a second copy from being stacked when this runs again
                // before the first copy is dismissed.
                if (fm != null && fm.findFragmentByTag("ClearUpFavoriteGuideDialogFragment") == null) {
                    ClearUpFavoriteGuideDialogFragment().showAllowingStateLoss(
                        fm, "ClearUpFavoriteGuideDialogFragment"
                    )
                }
            }
        }

        /**
         * The animation listener and the click handler both dismiss through this one path.
         */
        private fun dismissGuide(fragment: ClearUpFavoriteGuideDialogFragment) {
            fragment.markClearedAndDismiss()
        }
    }

    // Holds the fragment weakly so the running animation does not keep it alive
    class WeakAnimatorListener(private val fragmentRef: WeakReference<ClearUpFavoriteGuideDialogFragment>) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            // If the fragment has already been collected, the end of the animation does nothing.
            fragmentRef.get()?.let { fragment ->
                dismissGuide(fragment)
            }
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

    }

    /**
     * The flag is written before the isAdded check, so it is saved even when no dismiss happens.
     */
    fun markClearedAndDismiss() {
        UserStore.getCurrentStore()?.putBoolean("clear_up_status", true)
        if (isAdded) dismissAllowingStateLoss()
    }

    private fun playGuideAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.lav_guide_animation).apply {
            setAnimation(R.raw.single_click)
            // A repeat count of zero plays the animation once, so onAnimationEnd fires and
            // dismisses the guide.
            repeatCount = 0
            playAnimation()
            addAnimatorListener(WeakAnimatorListener(WeakReference(this@ClearUpFavoriteGuideDialogFragment)))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_clear_up_favorite_guide_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // MATCH_PARENT with the decor padding cleared makes the dialog cover the whole screen, and
        // a dimAmount of 0 leaves the content behind it undimmed.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes = dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
            dimAmount = 0f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView is valid here because onCreateView has already returned the inflated layout.
        playGuideAnimation()
        requireView().findViewById<ConstraintLayout>(R.id.cl_clean_up_guide).setOnClickListener {
            dismissGuide(this@ClearUpFavoriteGuideDialogFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
