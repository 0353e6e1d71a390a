/*
 * Shows a small progress indicator for the unfinished uploads of one task type, and hides both
 * itself and its parent when there are none. loadData subscribes to the upload provider's task
 * list. On each emission it drops finished tasks (state 2) and tasks of other types, then watches
 * each remaining task's state to update a done/total counter. Tapping the icon opens
 * UploadTaskManagerActivity with this fragment's own arguments.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.navigation.startVisibleActivityWithBundle
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.UploadTaskManagerActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider

class UploadTaskIndicateFragment : BaseTabOptionSimpleFragment() {
    override fun getLayoutId(): Int = R.layout.upload_task_indicate_view

    override fun initView(v: View) {
    }

    override fun loadData() {
        // Without arguments nothing is observed and the icon gets no click listener.
        val bundle = arguments ?: return
        val taskType = bundle.getInt("task_type")
        // Hidden until unfinished tasks of this type are reported
        view?.isGone = true
        (view?.parent as View).isGone = true
        loadServer(IUploadProvider::class.java).query().observe(this) {
            val serverList = it.filter { post ->
                post.state != 2 && post.type == taskType
            }
            if (serverList.isEmpty()) {
                view?.isGone = true
                (view?.parent as View).isGone = true
            } else {
                view?.isVisible = true
                (view?.parent as View).isVisible = true
            }
            var index = 0
            serverList.forEach { se ->
                se.stateChange.removeObservers(this)
                se.stateChange.observe(this) { po ->
                    if (po.state == 2) {
                        index++
                    }
                    // A state of -1 skips the display update, although a state of 2 has already
                    // been counted just above.
                    if (po.state == -1) {
                        return@observe
                    }
                    // The counter starts again at zero on each query emission. With 3 tasks, for
                    // example, the text reads 1/3 once one task reports state 2, and the indicator
                    // hides once all 3 have.
                    if (index == serverList.size) {
                        view?.isGone = true
                        (view?.parent as View).isGone = true
                    } else {
                        val text = "上传中\n($index/${serverList.size})"
                        requireView().findViewById<TextView>(R.id.upload_progress_tv).text = text
                    }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imageView8).setOnClickListener {
            arguments?.let {
                startVisibleActivityWithBundle(
                    UploadTaskManagerActivity::class.java, it
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
