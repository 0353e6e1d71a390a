/*
 * A nested scroll view that sizes itself to its first child's height, capped at max_height (half
 * the screen height by default). It asks its parent not to intercept touches only when that child
 * is taller than the cap, so the parent keeps handling gestures while everything fits.
 */
package com.zenmerex.handsome.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import app.util.ResourceUtils

class AutoFitScrollView : NestedScrollView {

    var max_height: Int = ResourceUtils.getScreenHeight() / 2

    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, set: AttributeSet?) : super(context!!, set)
    constructor(context: Context?, set: AttributeSet?, int: Int) :
            super(context!!, set, int)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        //设置是不是拦截触摸事件
        if (childCount > 0) parent.requestDisallowInterceptTouchEvent(getChildAt(0).height > max_height)

        return super.dispatchTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // 通过子布局的高度来设置自身高度，最高不超过max_height。
        val child = getChildAt(0)
        child.measure(widthMeasureSpec, heightMeasureSpec)
        //读取子布局高度
        val childMeasuredHeight = child.measuredHeight

        // 设置应用widgt尺寸
        this.setMeasuredDimension(child.measuredWidth, Math.min(childMeasuredHeight, max_height))
    }

}
