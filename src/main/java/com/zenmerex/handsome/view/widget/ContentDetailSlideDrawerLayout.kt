/*
 * Extends DrawerLayout so the right drawer can be dragged open from anywhere on the screen, while
 * chosen child views keep their own touches. After inflation, reflection reaches into
 * DrawerLayout's private right ViewDragHelper and its callback. The peek runnable becomes a no-op,
 * the minimum drawer margin becomes zero, the edge size widens to the screen width and the touch
 * slop is set from a 35dp dimension. When a touch arrives, onInterceptTouchEvent first checks the
 * ids in disallowEventViews. It declines to intercept if the touch lands inside one of those
 * views.
 */
package com.zenmerex.handsome.view.widget

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout
import app.util.getDimensionPixelSize as dimension
import app.util.screenWidth
import com.zenmerex.router.R
import java.lang.reflect.Field

class ContentDetailSlideDrawerLayout(context: Context, attributeSet: AttributeSet?) : DrawerLayout(context, attributeSet) {

    lateinit var rightDragger: ViewDragHelper

    /**
     * Overwrites the private mTouchSlop of DrawerLayout's right ViewDragHelper. If mRightDragger
     * cannot be found or read, the null-safe calls leave everything unchanged.
     */
    fun setRightDraggerTouchSlop(touchSlop: Int) {
        var field: Field? = null
        try {
            field = DrawerLayout::class.java.getDeclaredField("mRightDragger")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
        field?.isAccessible = true
        var viewDragHelper: ViewDragHelper? = null
        try {
            viewDragHelper = field?.get(this) as ViewDragHelper?
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        field = viewDragHelper?.javaClass?.getDeclaredField("mTouchSlop")
        field?.isAccessible = true
        field?.setInt(viewDragHelper, touchSlop)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        try {
            val rightDraggerField = DrawerLayout::class.java.getDeclaredField("mRightDragger")
            rightDraggerField.isAccessible = true
            // Kept for later use. If any lookup in this block throws, the remaining steps are
            // skipped and the exception is only printed.
            rightDragger =
                rightDraggerField.get(this) as ViewDragHelper

            val callback = DrawerLayout::class.java.getDeclaredField("mRightCallback")
            callback.isAccessible = true
            val viewDragHelperCallback =
                callback.get(this) as ViewDragHelper.Callback
            val field = viewDragHelperCallback.javaClass.getDeclaredField("mPeekRunnable")
            field.isAccessible = true
            // With the peek runnable replaced, the callback's delayed peek step runs nothing.
            field[viewDragHelperCallback] = NoOpRunnable()
            val marginField = DrawerLayout::class.java.getDeclaredField("mMinDrawerMargin")
            marginField.isAccessible = true
            // A zero minimum margin lets the opened drawer reach the full width.
            marginField[this] = 0

        } catch (e: Exception) {
            e.printStackTrace()
        }
        var field: Field? = null
        try {
            field = DrawerLayout::class.java.getDeclaredField("mRightDragger")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        field?.isAccessible = true
        var dragger: ViewDragHelper? = null
        try {
            dragger = field?.get(this) as ViewDragHelper?
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            field = dragger?.let {
                it::class.java.getDeclaredField("mEdgeSize")
            }

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
            field = null
        }
        field?.isAccessible = true
        try {
            field?.getInt(dragger)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            // An edge size equal to the screen width makes every x count as the right edge. On a
            // 1080px screen, a touch at x=100 can still start the drag.
            field?.setInt(dragger, screenWidth())
            //超出35dp开始触发inercept
            setRightDraggerTouchSlop(R.dimen.dp_35.dimension())
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    private class NoOpRunnable : Runnable {
        override fun run() {

        }
    }

    var disallowEventViews = mutableListOf<Int>()
    var rect = Rect()
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        disallowEventViews.forEach {
            findViewById<View>(it)?.let {
                it.getGlobalVisibleRect(rect)
                val offset = Point()
                getGlobalVisibleRect(Rect(), offset)
                // Subtracting this layout's global offset turns the child's screen rectangle into
                // local coordinates, which match ev.x and ev.y. For example, a child at global
                // (0,300)-(1080,600) inside a layout at global (0,100) becomes (0,200)-(1080,500),
                // so a touch at y=250 is refused.
                rect.offset(-offset.x, -offset.y)
            }
            if (rect.contains(ev?.x?.toInt() ?: 0, ev?.y?.toInt() ?: 0)) {
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
