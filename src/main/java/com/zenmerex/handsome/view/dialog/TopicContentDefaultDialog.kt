/*
 * Shows a topic's title and description, taken from the "key_title" and "key_desc" arguments, in a
 * dialog with no title bar. Tapping the container around the title dismisses it.
 */
package com.zenmerex.handsome.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.handsome.R

class TopicContentDefaultDialog : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_content_dialog, container, false)
        // This call comes before the dialog's content view is set, which is the point at which
        // window features must be requested.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val topicName = layout.findViewById<TextView>(R.id.topic_name_tv)
        // If an argument is missing the text is set to null, which a TextView shows as empty.
        topicName.text = arguments?.getString("key_title")
        val topicContent = layout.findViewById<TextView>(R.id.tiopic_content_tv)
        topicContent.text = arguments?.getString("key_desc")

        // The listener goes on the title's parent, cast to View, so taps anywhere in that
        // container close the dialog.
        layout.findViewById<TextView>(R.id.topic_name_tv).parent.run {
            (this as View).setOnClickListener {
                dismiss()
            }
        }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
