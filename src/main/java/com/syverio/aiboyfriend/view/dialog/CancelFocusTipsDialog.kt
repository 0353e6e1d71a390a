/*
 * Asks the user to confirm cancelling a focus. The confirm button calls cancelFocus on the
 * FocusViewModel shared with the host activity and then dismisses. The other button only
 * dismisses. onResume turns the window into a fixed-size centered card that animates in with a
 * bottom-to-top style.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.viewmodel.FocusViewModel
import com.zenmerex.base.BaseDialogFragment

class CancelFocusTipsDialog : BaseDialogFragment() {
    var viewModel: FocusViewModel? =null
        private set


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoping the provider to the activity gives the same FocusViewModel instance the activity
        // holds. If activity is null, viewModel stays null and confirm only dismisses.
        viewModel = activity?.let { ViewModelProvider(it).get(FocusViewModel::class.java) }
        return inflater.inflate(
            R.layout.dialog_cancel_focus_tips,
            container,
            false
        ).apply {
            val createBtn = findViewById<TextView>(R.id.create_btn)
            val cancelBtn = findViewById<View>(R.id.cancle_btn)
            createBtn.setOnClickListener {
                viewModel?.cancelFocus()
                dismissAllowingStateLoss()
            }
            cancelBtn.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            val attributes = attributes
            // Width and height come from fixed dimens, so the card does not follow the content
            // size.
            attributes?.width = resources.getDimensionPixelOffset(R.dimen.dp_318)
            attributes?.height = resources.getDimensionPixelOffset(R.dimen.dp_213)
            attributes?.gravity = Gravity.CENTER
            attributes?.windowAnimations = com.zenmerex.base.R.style.BottomToTopAnim
            this@apply.attributes = attributes
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
