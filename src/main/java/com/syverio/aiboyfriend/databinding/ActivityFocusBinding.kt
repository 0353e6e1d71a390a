/*
 * Builds the focus screen's view holder from one inflated activity_focus root, finding each view
 * once by id in the constructor. Callers use inflate, show root, and then reach every control
 * through the fields.
 */
package com.syverio.aiboyfriend.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.view.a.FocusProgressWheel

/** The views of activity_focus, looked up once. */
class ActivityFocusBinding(val root: View) {
    val backButton: View = root.findViewById(R.id.back_button)
    val rewardText: TextView = root.findViewById(R.id.reward_text)
    val statisticsText: TextView = root.findViewById(R.id.statistics_text)
    /**
     * The field types fix the widget classes. If the view at progress_wheel or duration_wheel is
     * of another class, building the binding fails with a ClassCastException.
     */
    val progressWheel: FocusProgressWheel = root.findViewById(R.id.progress_wheel)
    val coverImage: ImageView = root.findViewById(R.id.cover_image)
    val tipsToggle: ImageView = root.findViewById(R.id.tips_toggle)
    val tipsText: TextView = root.findViewById(R.id.tips_text)
    val runningLayout: View = root.findViewById(R.id.running_layout)
    val targetName: TextView = root.findViewById(R.id.target_name)
    val cancelButton: View = root.findViewById(R.id.cancel_button)
    val targetContainer: LinearLayout = root.findViewById(R.id.target_container)
    val actionLayout: View = root.findViewById(R.id.action_layout)
    val durationWheel: WheelView = root.findViewById(R.id.duration_wheel)
    val audioPanel: View = root.findViewById(R.id.audio_panel)
    val startButton: View = root.findViewById(R.id.start_button)

    companion object {
        // The view is inflated without a parent, so the caller attaches root, for instance through
        // setContentView.
        fun inflate(inflater: LayoutInflater) = ActivityFocusBinding(inflater.inflate(R.layout.activity_focus, null, false))
    }
}
