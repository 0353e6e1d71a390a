/*
 * Shows a dialog where the user picks one of four PK types from radio buttons, each mapped to a
 * flag of 1, 2, 4 or 8. On creation it builds that map, then calls dispatchCheck with no button,
 * which unchecks every button, shows the unselected icon and attaches a listener to each. When a
 * button becomes checked, its listener swaps in the selected icon, posts the title and flag to the
 * activity-scoped view model, and calls dispatchCheck again with that button so only it stays
 * checked. onResume stretches the window to fill the screen.
 */
package com.zenmerex.dynamic.view.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.dynamic.R
import app.dynamic.detail.DynamicPublishViewModel
import unnamed.setRoundedCorners

class PkTypeSelectorDiaolog : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //设置布局资源
        val view = inflater.inflate(R.layout.dialog_pk_select_type, container, false)
        view.setRoundedCorners(resources.getDimension(R.dimen.dp_6))

        // Each option button is mapped to its PK type flag
        val radioMap: Map<RadioButton, Int> = mapOf(
            Pair(
                view.findViewById<RadioButton>(R.id.private_radiobutton),
                1
            ),
            Pair(
                view.findViewById<RadioButton>(R.id.private_radiobutton2),
                2
            ),
            Pair(
                view.findViewById<RadioButton>(R.id.private_radiobutton3),
                4
            ),
            Pair(
                view.findViewById<RadioButton>(R.id.private_radiobutton4),
                8
            )
        )
        // Scoping to the activity shares the view model with the screen that reads tagCount; the
        // !! throws if the fragment is not attached.
        val launcherViewModel =
            ViewModelProvider(activity!!).get(DynamicPublishViewModel::class.java)
        dispatchCheck(radioMap, launcherViewModel, null)

        view.findViewById<View>(R.id.perform_btn).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.close_btn).setOnClickListener { dismiss() }
        return view
    }

    /**
     * A null button resets every entry; a non-null button is left untouched while all others are
     * unchecked and given the unselected icon.
     */
    fun dispatchCheck(
        radioMap: Map<RadioButton, Int>,
        launcherViewModel: DynamicPublishViewModel,
        button: CompoundButton?
    ) {
        for (entry in radioMap) {
            if (button != entry.key) {
                // Unchecking fires the old listener with isChecked false, which does nothing, so
                // this cannot recurse.
                entry.key.setChecked(false)
                val extraTopicIcon: Drawable = resources
                    .getDrawable(R.drawable.icon_priivate_un_select)
                // setCompoundDrawables draws nothing without bounds, so they are set to the icon's
                // own size.
                extraTopicIcon.setBounds(
                    0,
                    0,
                    extraTopicIcon.minimumWidth,
                    extraTopicIcon.minimumHeight
                )
                entry.key.setCompoundDrawables(null, null, extraTopicIcon, null)
            }
            // Each call replaces every button's listener with a fresh one holding the latest
            // selected button.
            entry.key.setOnCheckedChangeListener(
                PkTypeSelectorDiaolog.CheckedChangeListener(
                    launcherViewModel,
                    radioMap,
                    button,
                    entry,
                    this@PkTypeSelectorDiaolog
                )
            )
        }
    }

    class CheckedChangeListener(
        private val launcherViewModel: DynamicPublishViewModel,
        private val radioMap: Map<RadioButton, Int>,
        private val button: CompoundButton?,
        private val entry: Map.Entry<RadioButton, Int>,
        private val diaolog: PkTypeSelectorDiaolog

    ) : CompoundButton.OnCheckedChangeListener {


        /**
         * Only a change to checked acts; the unchecks caused by dispatchCheck are ignored.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

            if (isChecked) {
                val extraTopicIcon: Drawable = diaolog.resources
                    .getDrawable(R.drawable.icon_priivate_select)
                extraTopicIcon.setBounds(
                    0,
                    0,
                    extraTopicIcon.minimumWidth,
                    extraTopicIcon.minimumHeight
                )
                buttonView.setCompoundDrawables(null, null, extraTopicIcon, null)
                val title = buttonView.text.toString()

                // Picking the third button posts its text paired with 4.
                launcherViewModel.tagCount.value = Pair(title, entry.value)
                diaolog.dispatchCheck(radioMap, launcherViewModel, buttonView)
            }

        }
    }


    override fun onResume() {
        super.onResume()
        val dialog = dialog
        val window = dialog?.window
        val decorView = window?.decorView
        // Clearing the decor padding lets the MATCH_PARENT size below reach the screen edges.
        decorView?.setPadding(0, 0, 0, 0)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.CENTER
        params?.windowAnimations = -1
        window?.attributes = params
    }

}
