/*
 * Dialog fragment that shows a title and a description read from its arguments under key_title and
 * key_desc. Tapping the area that holds the title dismisses it.
 */
package com.zenmerex.im.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.im.R

class GroupInfoDescDialog: BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.view_topic_content_detail, container, false)
        // Removes the window title area before the view is shown; with no dialog attached the call
        // is skipped.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val mainTitle = view.findViewById<TextView>(R.id.topic_name_tv)
        mainTitle.text = arguments?.getString("key_title")
        val desc = view.findViewById<TextView>(R.id.tiopic_content_tv)
        // A missing argument leaves that text view empty.
        desc.text = arguments?.getString("key_desc")
        (mainTitle.parent as View).setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
