/*
 * Shows a bottom-anchored dialog listing report reasons and hands the picked reason to
 * onReportSelected. Its arguments may supply the title under "report_title" and the reason list
 * under "post_all". Tapping a row dismisses the dialog before the callback runs, while the cancel
 * button only dismisses.
 */
package com.zenmerex.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.util.ResourceUtils

class ReportDialog : DialogFragment() {

    private var titleView: TextView? = null

    /**
     * These defaults are replaced in onCreateView by the "post_all" argument when it is given.
     */
    var reportReasons: java.util.ArrayList<String> = arrayListOf("不友善内容", "造谣", "违法违规", "广告内容", "搬运抄袭", "虚假互动数据", "色情低俗")

    override fun getTheme(): Int {
        return R.style.SDL_DialogStyle
    }

    /**
     * Receives the chosen reason string; when null, a tap only dismisses the dialog.
     */
    var onReportSelected: ((String) -> Unit)? = null

    /**
     * Depends on titleView, which is set in onCreateView, so it is called from onViewCreated;
     * called earlier it changes nothing.
     */
    fun setTitleFromArguments() {
        arguments?.getString("report_title")?.let {
            titleView?.text = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.view_report, viewGroup, false)
        titleView = view.findViewById(R.id.tv_dialog_title)
        val reportListView = view.findViewById<ListView>(R.id.report_lv)
        // The argument list is copied into a new ArrayList, and both the adapter and the click
        // handler index this same list, so positions match.
        arguments?.getStringArrayList("post_all")?.let { reportReasons = ArrayList(it) }
        reportListView.adapter = ArrayAdapter(context, R.layout.item_report, R.id.report_content_tv, reportReasons)
        view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        reportListView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            onReportSelected?.invoke(reportReasons[position])
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Applied in onResume, once the dialog window exists: no decor padding, a transparent
        // background, full width, a fixed dp_400 height and bottom gravity.
        dialog?.window?.let {
            val view = it.decorView
            view?.setPadding(0, 0, 0, 0)
            it.setBackgroundDrawable(activity?.let { it1 ->
                ContextCompat.getDrawable(it1,
                        R.color.transparent)
            })
            val lp: WindowManager.LayoutParams? = it.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = ResourceUtils.dimens(R.dimen.dp_400)
            lp?.gravity = Gravity.BOTTOM
            it.attributes = lp
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setTitleFromArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
