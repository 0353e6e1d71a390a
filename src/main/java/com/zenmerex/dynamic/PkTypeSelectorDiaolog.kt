/*
 * Shows a full-screen, rounded dialog with four radio buttons, each mapped to a numeric value (1,
 * 2, 4 or 8). Checking one writes a pair of its label and value into the PkViewModel shared with
 * the host activity. updateRadioGroup keeps only one button checked by hand: it unchecks the
 * others and swaps their end icons, then calls itself again from the listener with the button that
 * was just checked. The confirm and close buttons both only dismiss the dialog.
 */
package com.zenmerex.dynamic

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.base.BaseDialogFragment
import shared.app.publish.PkViewModel

class PkTypeSelectorDiaolog : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_pk_select_type, container, false)
        RoundCornerUtils.setRadius(view, resources.getDimension(R.dimen.dp_6))
        val radioButtons = mapOf(
            view.findViewById<RadioButton>(R.id.private_radiobutton) to 1, view.findViewById<RadioButton>(
            R.id.private_radiobutton2) to 2, view.findViewById<RadioButton>(
            R.id.private_radiobutton3) to 4, view.findViewById<RadioButton>(
            R.id.private_radiobutton4) to 8
        )
        // The view model comes from the activity, not the fragment, so pkType changes reach the
        // publish screen.
        val publishViewModel = ViewModelProvider(activity!!).get(PkViewModel::class.java)
        // Passing null as the kept button unchecks every option and gives each the unselected
        // icon.
        updateRadioGroup(radioButtons,publishViewModel,null)
        view.findViewById<View>(R.id.perform_btn).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            dismiss()

        }
        return view;
    }

    /**
     * Window attributes are set in onResume, once the dialog window exists, so the dialog fills
     * the screen with no decor padding.
     */
    override fun onResume() {
        super.onResume()

        val window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.windowAnimations = -1
        if (window != null && layoutParams != null) {
            window.attributes = layoutParams
        }

    }

    /**
     * Every button except the given one is unchecked and gets the unselected icon, and every
     * button gets a fresh listener. setBounds uses the drawable's minimum size, which
     * setCompoundDrawables needs in order to draw the icon.
     */
    fun updateRadioGroup(radioButtons: Map<RadioButton, Int>, viewModel: PkViewModel, button: CompoundButton?) {
        for (entry in radioButtons){
            if (button!=entry.key) {
                entry.key.setChecked(false)
                val drawable = resources.getDrawable(R.drawable.icon_priivate_un_select)
                drawable.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                entry.key.setCompoundDrawables(
                    null,
                    null,
                    drawable,
                    null
                )

            }
            // Unchecking by code fires this listener with isChecked false, which does nothing, so
            // the recursion stops after one pass.
            entry.key.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    val drawable = resources.getDrawable(R.drawable.icon_priivate_select)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    )
                    buttonView.setCompoundDrawables(
                        null,
                        null,
                        drawable,
                        null
                    )
                    // Stores the button's visible label together with its mapped value.
                    viewModel.pkType.value = Pair(buttonView.text.toString(), entry.value)
                    updateRadioGroup(radioButtons,viewModel,buttonView)
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
