/*
 * A drawer layout that opens the right drawer on a leftward swipe started anywhere over the
 * content, not only at the edge. After inflation, reflection on DrawerLayout's private fields
 * fetches the right-side ViewDragHelper, makes the callback's peek runnable do nothing and sets
 * the minimum drawer margin to 0. Any failure is printed, leaving rightDragger uninitialised.
 * While silideTag is set, both interception and touch handling pass events to handleSlideTouch,
 * and setDrawerLockMode sets silideTag unless the mode is LOCKED_CLOSED.
 */
package com.zenmerex.handsome.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout

class FullSlideDrawerLayout(context: Context, attrs: AttributeSet?) :
    DrawerLayout(context, attrs) {

    lateinit var rightDragger: ViewDragHelper

    var silideTag = false
    private var slideOpened = false
    private var startX = 0f
    private var startY = 0f

    override fun onFinishInflate() {
        super.onFinishInflate()

        try {
            val pRightDraggerField = DrawerLayout::class.java.getDeclaredField("mRightDragger")
            pRightDraggerField.isAccessible = true
            rightDragger = pRightDraggerField.get(this) as ViewDragHelper

            val pRightCallbackField =
                DrawerLayout::class.java.getDeclaredField("mRightCallback")
            pRightCallbackField.isAccessible = true
            val rightCallback = pRightCallbackField.get(this) as ViewDragHelper.Callback

            val pPeekRunnableField =
                rightCallback.javaClass.getDeclaredField("mPeekRunnable")
            pPeekRunnableField.isAccessible = true
            pPeekRunnableField.set(rightCallback, NoOpPeekRunnable)

            val pMinDrawerMarginField =
                DrawerLayout::class.java.getDeclaredField("mMinDrawerMargin")
            pMinDrawerMarginField.isAccessible = true
            pMinDrawerMarginField.set(this, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (silideTag) {
            handleSlideTouch(ev)
        }
        // Once the swipe has opened the drawer, the rest of the gesture is intercepted away from
        // the children; slideOpened resets on the next ACTION_DOWN.
        return if (slideOpened) {
            slideOpened
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.e("onKeyDown", "$keyCode $event")
        return super.onKeyDown(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (silideTag) {
            handleSlideTouch(event)
        }
        return super.onTouchEvent(event)
    }

    override fun setDrawerLockMode(lockMode: Int) {
        super.setDrawerLockMode(lockMode)
        silideTag = lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED

    }

    fun handleSlideTouch(event: MotionEvent?) {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                slideOpened = false
            }
            else -> {
                // Skips the check when reflection failed, because touchSlop comes from the
                // reflected helper.
                if (!::rightDragger.isInitialized) return
                val disX = event.x - startX

                // Example: with touchSlop 16, a move 20 px left and 5 px vertically opens the
                // drawer once; 20 px left with 30 px vertical does not.
                if (disX <= -rightDragger.touchSlop) {
                    val disY = Math.abs(event.y - startY)
                    if (disY < rightDragger.touchSlop && !slideOpened) {
                        openDrawer(Gravity.RIGHT)
                        slideOpened = true
                    }
                }
            }
        }
    }

    /**
     * Assigned to the callback's peek field, so the delayed edge peek does nothing.
     */
    object NoOpPeekRunnable : Runnable {
        override fun run(): Unit {}
    }

}
