/*
 * Claims vertical drags for this RelativeLayout instead of its children. After inflation it keeps
 * its first child when that child is a ViewPager2. Intercept handling stores the y of each down
 * event and, once a later event moves more than the touch slop vertically, intercepts, so the rest
 * of the gesture reaches this view's onTouchEvent.
 */
package com.zenmerex.dynamic.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class HomeDynamicViewPage2Container(
    context: Context,
    attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet) {
    //外层的viewpage2
    var mViewPager2: ViewPager2? = null
    var recyclerview: RecyclerView? = null
    override fun onFinishInflate() {
        super.onFinishInflate()
        // With no children there is nothing to capture, so mViewPager2 stays null.
        if (childCount == 0) {
            return
        }
        val child = getChildAt(0)
        if (child is ViewPager2) {
            mViewPager2 = child
        }
    }
    /**
     * Y of the latest ACTION_DOWN, compared against every later event of that gesture.
     */
    var fristEventY : Float = 0f
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        Log.e("HomeDynamicViewPage2Container",event.toString())
        if(event?.action == MotionEvent.ACTION_DOWN) {
            this.fristEventY = event.y
        } else {
            // Only vertical distance counts: slop 8 px, down at y=100, move at y=110 gives 10 > 8,
            // so the gesture is intercepted.
            val isDrag = Math.abs(event?.y!!.toFloat() - this.fristEventY) >ViewConfiguration.get(context).scaledTouchSlop
            Log.e("HomeDynamicViewPage2Container1",event.y.toString()+"  "+this.fristEventY+" "+ isDrag+"  "+ViewConfiguration.get(context).scaledTouchSlop)
            if(isDrag) {
                MotionEvent.obtain(event).also {
                    it.action = MotionEvent.ACTION_DOWN
                }.recycle()
                return isDrag
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev).also {
            Log.e("HomeDynamicViewPage2Container...dispatchTouchEvent",it.toString())
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.e("HomeDynamicViewPage2Container1...onTouchEvent",""+super.onTouchEvent(event)+" "+event)
        // Returning true on every event, down included, keeps the intercepted gesture's remaining
        // events coming to this view.
        return true
    }
}
