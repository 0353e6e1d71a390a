/*
 * Shows a wheel picker of sleep-timer durations. Confirm sends the chosen duration to
 * SleepController, and cancel only closes the dialog. The dialog has no callback, so
 * SleepController is the only place the pick goes. The wheel reads its entries from TimeAdapter.
 * Confirm maps the selected index back through the same adapter. showSimple adds the dialog only
 * when no fragment with the class-name tag is attached.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.player.sleep.SleepController
import com.contrarywind.view.WheelView
import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment

class SleepTimerDialogFragment : BaseDialogFragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cancelTV = view.findViewById<View>(R.id.cancel_btn)
        val confirmTV = view.findViewById<View>(R.id.confirm_btn)
        val timesTV = view.findViewById<WheelView>(R.id.times_tv)
        val adapter = TimeAdapter()
        timesTV.adapter = adapter
        // The wheel is not cyclic, so scrolling stops at the first and last entries instead of
        // wrapping around.
        timesTV.setCyclic(false)
        timesTV.setItemsVisibleCount(3)
        cancelTV.setOnClickListener {
            dismissAllowingStateLoss()
        }
        confirmTV.setOnClickListener {
            // The wheel index is looked up in the adapter list. For example, index 3 gives "30",
            // which becomes 1800 seconds for the controller.
            val item = adapter.getItem(timesTV.currentItem)
            // Minutes to seconds; the first entry turns the timer off
            SleepController.setSleepTime(if (item == "不开启") 0 else item.toInt() * 60)
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_sleep_timer, container, false)
    }

    override fun onResume() {
        super.onResume()

        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes?.apply {
            // The dialog is sized to 318 by 213 dp from dimension resources and centered with a
            // light dim. The attributes are reapplied on every resume.
            width = DimensionUtils.getPixels(R.dimen.dp_318)
            height = DimensionUtils.getPixels(R.dimen.dp_213)
            gravity = Gravity.CENTER
            dimAmount = 0.3f
            dialog?.window?.attributes = this
        }
    }


    class TimeAdapter : com.contrarywind.adapter.WheelAdapter<String> {

        /**
         * The first entry is the off label. Every later entry must parse as an Int number of
         * minutes, because confirm calls toInt on any entry other than that label.
         */
        private val items = arrayListOf("不开启", "10", "20", "30", "60", "90")

        override fun getItemsCount(): Int {
            return items.size;
        }

        override fun getItem(index: Int): String {
            return items.get(index)
        }

    }

    companion object {

        fun showSimple(manager: FragmentManager?) {
            // A null or destroyed manager ends the call without showing anything.
            if (manager == null || manager.isDestroyed) {
                return
            }
            val otherFragment =
                manager.findFragmentByTag(SleepTimerDialogFragment::class.java.simpleName)
            // An already attached instance with the same tag means this call does nothing.
            if (otherFragment == null) {
                val dialog = SleepTimerDialogFragment()
                dialog.showAllowingStateLoss(
                    manager,
                    SleepTimerDialogFragment::class.java.simpleName
                )
            }
        }
    }
}
