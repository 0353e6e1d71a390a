/*
 * Wraps one inflated activity_accompany_sleep tree and looks up each of its views by id while the
 * object is built. A screen calls inflate, shows root, then uses these fields with no more
 * lookups.
 */
package com.syverio.aiboyfriend.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.syverio.aiboyfriend.R

/** The views of activity_accompany_sleep, looked up once. */
class ActivityAccompanySleepBinding(val root: View) {
    /**
     * Every lookup runs in the constructor. If an id is missing from the layout, assigning the
     * null from findViewById to a non-null field throws right away, not at first use.
     */
    val lightBgIv: ImageView = root.findViewById(R.id.light_bg_iv)
    val onLightLottie: LottieAnimationView = root.findViewById(R.id.on_light_lottie)
    val offLightLottie: LottieAnimationView = root.findViewById(R.id.off_light_lottie)
    val offLightTipsTv: TextView = root.findViewById(R.id.off_light_tips_tv)
    val tipsTv: TextView = root.findViewById(R.id.tips_tv)
    val backBtn: View = root.findViewById(R.id.back_btn)
    val lightOnSwitch: LottieAnimationView = root.findViewById(R.id.light_on_switch)
    val lightOffSwitch: LottieAnimationView = root.findViewById(R.id.light_off_switch)
    val audioGroupContainer: LinearLayout = root.findViewById(R.id.audio_group_container)
    val playControlView: View = root.findViewById(R.id.play_control_view)

    companion object {
        // Inflates with no parent and attachToRoot false, so root has no layout params from a
        // parent until the caller attaches it.
        fun inflate(inflater: LayoutInflater) = ActivityAccompanySleepBinding(inflater.inflate(R.layout.activity_accompany_sleep, null, false))
    }
}
