/*
 * Feeds the focus duration wheel from the index result's durations list and shows each entry
 * divided by 60 with integer division, so 1500 appears as 25.
 */
package com.syverio.aiboyfriend.view.a

import com.contrarywind.adapter.WheelAdapter
import com.syverio.aiboyfriend.model.FocusApi

class DurationWheelAdapter(val result: FocusApi.FocusIndexResult) : WheelAdapter<Int> {
    override fun getItemsCount(): Int {
        return result.durations.size
    }

    override fun getItem(index: Int): Int {
        return result.durations.get(index) / 60
    }

}
