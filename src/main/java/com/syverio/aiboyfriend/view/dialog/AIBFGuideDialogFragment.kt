/*
 * Shows a one-time full-screen guide overlay in one of two modes, picked by the "is_2d_bf_key"
 * argument. The static show checks shouldShowGuide, which reads a per-mode preference flag that
 * defaults to true. It adds the dialog only when the manager is alive and no fragment with the
 * same tag is attached. As soon as the view is created, the flag is cleared, so the guide counts
 * as seen even if the user never taps. The views are then toggled by mode, and taps dismiss the
 * dialog.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.view.fragment.AIBFCreateOrSelectFragment
import com.zenmerex.base.BaseDialogFragment

import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder
import app.image2.UserStore as PreferenceStore

class AIBFGuideDialogFragment : BaseDialogFragment() {

    private fun updateGuideViews() {
        // In 2d mode the change and guide texts are hidden and the 2d image and left click area
        // are shown. A missing or false argument selects the opposite layout.
        if (arguments?.getBoolean("is_2d_bf_key") == true) {
            view?.findViewById<TextView>(R.id.tv_bf_change)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_ai_bf_guide)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.iv_ai_bf_2d_guide)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.view_left_click)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.tv_bf_change)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_ai_bf_guide)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.iv_ai_bf_2d_guide)?.visibility = View.GONE
            view?.findViewById<View>(R.id.view_left_click)?.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        // Tapping change opens the create-or-select screen, clears the flag again and dismisses.
        // Dismissing with state loss allowed avoids an exception if the host state was already
        // saved.
        view?.findViewById<TextView>(R.id.tv_bf_change)?.setOnClickListener {
            AIBFCreateOrSelectFragment.start(null)
            saveGuideFlag()
            dismissAllowingStateLoss()
        }
        // Any touch on the full-screen area, starting with the first down event, clears the flag
        // and dismisses. Returning false leaves the event unconsumed, so the view still handles it
        // normally.
        view?.findViewById<View>(R.id.view_full_click)?.setOnTouchListener { v, event ->
            saveGuideFlag()
            dismissAllowingStateLoss()
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_ai_bf_guide_layout, container, false)
    }

    override fun onResume() {
        super.onResume()

        // This runs in onResume, when the dialog window exists. It removes decor padding, makes
        // the background transparent and sizes the window to the full width and real height with
        // 0.4 dim.
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(
                ContextCompat.getDrawable(AppContextHolder.appContext, R.color.transparent)
            )
            val windowParams: WindowManager.LayoutParams? = attributes
            windowParams?.width = DimensionUtils.getWidth()
            windowParams?.height = DimensionUtils.getRealHeight()
            windowParams?.gravity = Gravity.CENTER
            windowParams?.dimAmount = 0.4F
            // Assigning attributes back is what applies the edited params to the window.
            attributes = windowParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing the flag here means a single display is enough to suppress the guide on later
        // calls to show.
        saveGuideFlag()
        updateGuideViews()
        bindClickListeners()
    }

    private fun saveGuideFlag() {
        // Each mode has its own key, so seeing one mode's guide does not hide the other's.
        if (arguments?.getBoolean("is_2d_bf_key") == true) {
            PreferenceStore.getDefault()?.putBoolean("2d_bf_guide_key", false)
        } else {
            PreferenceStore.getDefault()?.putBoolean("old_bf_guide_key", false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "AIBFGuideDialogFragment"

        /**
         * @param is2d 是否是的2BF, true: 2d; false: old
         */
        fun shouldShowGuide(is2d: Boolean): Boolean {
            // A missing store or missing key yields true, so the guide shows by default.
            return if (is2d) {
                PreferenceStore.getDefault()?.getBoolean("2d_bf_guide_key", true) ?: true
            } else {
                PreferenceStore.getDefault()?.getBoolean("old_bf_guide_key", true) ?: true
            }
        }

        /**
         * @param is2d 是否是的2BF, true: 2d; false: old
         */
        fun show(fragmentManager: FragmentManager?, is2d: Boolean) {
            // A null or destroyed manager skips silently, and the tag lookup prevents stacking a
            // second copy.
            if (shouldShowGuide(is2d)
                && fragmentManager != null
                && !fragmentManager.isDestroyed
                && fragmentManager.findFragmentByTag(TAG) == null
            ) {
                val fragment = AIBFGuideDialogFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("is_2d_bf_key", is2d)
                    }
                }
                fragment.showAllowingStateLoss(fragmentManager, TAG)
            }
        }
    }
}
