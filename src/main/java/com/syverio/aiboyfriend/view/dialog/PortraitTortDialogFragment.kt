/*
 * Shows a centered dialog of fixed size that offers two options and passes the picked ChoiceResult
 * to an optional callback before closing. The companion's modify puts the name into the arguments,
 * where setupTitle reads it back for the title. modify shows the dialog only when no fragment with
 * the same tag is attached. Each option click sets choiceMade before invoking the callback, so
 * onDestroyView reports NONE only when the dialog goes away without a pick. The callback is a
 * plain field and is not kept in the arguments.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment

class PortraitTortDialogFragment : BaseDialogFragment() {

    // Set once the user picks an option, so that dismissing does not report NONE
    var choiceMade = false

    var callback: ((choice: ChoiceResult) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_portrait_tort_layout, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Clearing the decor padding lets the 296 by 345 dp size from the dimension resources
        // cover the whole dialog, and the size is applied again on every resume.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes?.apply {
            width = DimensionUtils.getPixels(R.dimen.dp_296)
            height = DimensionUtils.getPixels(R.dimen.dp_345)
            gravity = Gravity.CENTER
            dimAmount = 0.3f
            // Assigning the attributes back is what makes the window apply the changed size,
            // gravity and dim. Changing fields on the returned object does not push them to the
            // window.
            dialog?.window?.attributes = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle()
        setupClickListeners()
    }

    private fun setupTitle() {
        val nikeName = arguments?.getString("nike_name_key")
        // Without a name the layout's own title text stays, since the format string needs the name
        // as its argument.
        if (nikeName != null) {
            val title = requireView().findViewById<TextView>(R.id.tv_title)
            val content = DimensionUtils.getString(R.string.meteor_portrait_tort_title, nikeName)
            title.text = content
        }
    }


    private fun setupClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The close icon leaves choiceMade false, so this path ends with a NONE report from
            // onDestroyView.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_change_b_f).setOnClickListener {
            // The flag is set before the callback and the dismiss, so the later onDestroyView does
            // not add a NONE after CHANGE.
            choiceMade = true
            callback?.invoke(ChoiceResult.CHANGE)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_create_new_b_f).setOnClickListener {
            choiceMade = true
            callback?.invoke(ChoiceResult.CREATE)
            dismissAllowingStateLoss()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!choiceMade) {
            // This runs whenever the view is torn down, including recreation of the fragment, and
            // not only after the close icon.
            callback?.invoke(ChoiceResult.NONE)
        }
    }

    companion object {

        fun modify(
            fragmentManager: FragmentManager?,
            nikeName: String?,
            callback: ((choice: ChoiceResult) -> Unit)?
        ) {
            // A missing or destroyed manager drops the request silently, and the callback is never
            // called.
            if (fragmentManager == null || fragmentManager.isDestroyed) {
                return
            }
            val otherFragment =
                fragmentManager.findFragmentByTag("PortraitTortDialogFragment")
            // If a fragment with this tag is already attached, nothing new is shown and this
            // call's callback is dropped.
            if (otherFragment == null) {
                val dialog = PortraitTortDialogFragment()
                dialog.arguments = Bundle().apply { putString("nike_name_key", nikeName) }
                dialog.callback = callback
                dialog.showAllowingStateLoss(fragmentManager, "PortraitTortDialogFragment")
            }
        }

    }

    /**
     * value is a bare constructor parameter rather than a property, so instances do not expose the
     * number.
     */
    enum class ChoiceResult(value: Int) {

        NONE(0),

        CHANGE(1),

        CREATE(2)
    }


}
