package com.galravan.mmutil.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off, and that tells whether a finger is dragging it.
 */
class BugFixViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var scrollable = true

    /** True from the moment a drag moves the pages until the pager settles. */
    var isBeingDragged = false
        private set

    fun isDragging() = isBeingDragged

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                isBeingDragged = state == SCROLL_STATE_DRAGGING
            }
        })
    }

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        scrollable && runCatching { super.onInterceptTouchEvent(ev) }.getOrDefault(false)

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        scrollable && runCatching { super.onTouchEvent(ev) }.getOrDefault(false)
}
