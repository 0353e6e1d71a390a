/*
 * Hosts React Native content and forwards the vertical scrolling of the first ReactScrollView it
 * finds to a nested-scrolling parent as a NestedScrollingChild3. dispatchTouchEvent drives the
 * flow: on ACTION_DOWN it silences the scroll view's listener and starts a touch nested scroll. On
 * ACTION_UP or ACTION_CANCEL it stops that scroll and installs a listener that reports later
 * scroll changes as non-touch nested scrolls. The NestedScrollingChildHelper is created lazily and
 * shared by every dispatch method, and findScrollView caches its result in the public rnScrollView
 * field.
 */
package com.zenmerex.dynamic

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.NestedScrollingChild3
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import androidx.core.view.get
import com.facebook.react.views.scroll.ReactScrollView

class RNNestedScrollingContainerView : RelativeLayout, NestedScrollingChild3 {

    /**
     * Installed on ACTION_DOWN to replace the forwarding listener set on the previous ACTION_UP,
     * so scroll changes made under the finger are not reported twice to the parent.
     */
    object EmptyScrollChangeListener : View.OnScrollChangeListener {
        override fun onScrollChange(
            v: View?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
        }
    }

    private var childHelper: NestedScrollingChildHelper? = null
    private var velocityTracker: VelocityTracker? = null
    /**
     * Cleared at each ACTION_DOWN; nothing shown here reads it afterwards.
     */
    private val nestedOffset = intArrayOf(0, 0)
    /**
     * Passed as the offsetInWindow array in the non-touch dispatch calls.
     */
    private val consumedPair = intArrayOf(0, 0)
    /**
     * Passed as the consumed array in the non-touch dispatch calls and shared by all of them, so
     * each call overwrites it.
     */
    val mReusableIntPair = intArrayOf(0, 0)
    /**
     * Non-null only while an overscroll animation runs, which keeps a second one from starting
     * over it.
     */
    private var scrollAnim: ValueAnimator? = null
    var rnScrollView: ReactScrollView? = null

    /**
     * Creates the helper on first use and enables nested scrolling on it once, so the first
     * dispatch call works without any setup in the constructor.
     */
    private fun getScrollingChildHelper(): NestedScrollingChildHelper {
        if (childHelper != null) {
            return childHelper as NestedScrollingChildHelper
        }
        childHelper = NestedScrollingChildHelper(this)
        childHelper?.let {
            it.isNestedScrollingEnabled = true
            return it
        }
        return childHelper as NestedScrollingChildHelper
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child == null) return
        super.addView(child, index, params)
        // Content can be replaced after it is added, so the scroll view is looked up again on
        // every layout of the child, and nested scrolling is re-enabled on whatever is found.
        child.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                val rnScrollView = findScrollView(this@RNNestedScrollingContainerView)
                rnScrollView?.isNestedScrollingEnabled = true
            }
        })
    }

    /**
     * Depth-first search that also descends into each ReactScrollView it finds, so a later match
     * in traversal order replaces an earlier one. Only a match writes a value into rnScrollView. A
     * search that finds nothing returns whatever the field already held, and returns null only if
     * nothing was ever found.
     */
    fun findScrollView(viewGroup: ViewGroup): ReactScrollView? {
        try {
            val childCount = viewGroup.childCount
            for (i in 0 until childCount) {
                val child = viewGroup[i]
                if (child is ReactScrollView) {
                    rnScrollView = child
                }
                if (child is ViewGroup) {
                    rnScrollView = findScrollView(child)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return rnScrollView
    }


    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return getScrollingChildHelper().dispatchNestedPreScroll(
            dx,
            dy,
            consumed,
            offsetInWindow,
            type
        )
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int,
        consumed: IntArray
    ) {
        getScrollingChildHelper().dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow,
            type,
            consumed
        )
    }


    /**
     * This is the only constructor declared, the two-argument form that layout inflation calls.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs before super so the scroll view has nested scrolling enabled by the time it sees
        // this event.
        val rnScrollView = findScrollView(this)
        rnScrollView?.isNestedScrollingEnabled = true
        // The event goes to the children first, so the scroll view handles it before this view
        // starts or stops its own nested scroll.
        val handled = super.dispatchTouchEvent(ev)
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val rnScrollView = findScrollView(this)
                rnScrollView?.setOnScrollChangeListener(EmptyScrollChangeListener)
            }
            // Vertical axis only, touch type. It ends on ACTION_UP or ACTION_CANCEL.
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
            // Clears the window offset left over from the previous gesture.
            nestedOffset[0] = 0
            nestedOffset[1] = 0
            ev.y
            resetVelocityTracker()
        }
        if (ev?.action == MotionEvent.ACTION_MOVE) {
        }
        // 处理结束事件
        if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            // Only the touch-type nested scroll ends here; the listener below starts separate
            // non-touch scrolls for momentum and overscroll.
            stopNestedScroll(ViewCompat.TYPE_TOUCH)
            // Gives interception back to the ancestors once the gesture ends.
            requestDisallowInterceptTouchEvent(false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val rnScrollView = findScrollView(this)
                rnScrollView?.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                    override fun onScrollChange(
                        v: View?,
                        scrollX: Int,
                        scrollY: Int,
                        oldScrollX: Int,
                        oldScrollY: Int
                    ) {

                        Log.d("setOnScrollChangeListener", scrollY.toString())
                        // At or above the top, animate 0..400 over 200 ms. Each frame reports
                        // the negated change in step since the previous frame as unconsumed dy,
                        // so the frames add up to -400.
                        if (scrollY <= 0 && scrollAnim == null) {
                            scrollAnim = ValueAnimator.ofInt(0, 400)
                            scrollAnim?.duration = 200
                            startNestedScroll(
                                ViewCompat.SCROLL_AXIS_VERTICAL,
                                ViewCompat.TYPE_NON_TOUCH
                            )

                            var lastStep = 0
                            scrollAnim?.addUpdateListener { animation: ValueAnimator ->
                                val step = animation.animatedValue as Int
                                dispatchNestedScroll(
                                    0,
                                    0,
                                    0,
                                    -(step - lastStep),
                                    consumedPair,
                                    ViewCompat.TYPE_NON_TOUCH,
                                    mReusableIntPair
                                )
                                lastStep = step
                                Log.d("setOnScrollChangeListener1", scrollY.toString() + "")

                                if (step == 400) {
                                    // Clearing the field lets the next arrival at the top start a
                                    // new animation. The non-touch scroll stops only after the
                                    // final 400 step has been dispatched.
                                    scrollAnim = null
                                    stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
                                }
                            }
                            scrollAnim?.start()
                        }
                        // Offers the change from oldScrollY as pre-scroll dy. For example,
                        // scrollY 120 after 100 offers dy 20.
                        if (scrollY > 0) {
                            startNestedScroll(
                                ViewCompat.SCROLL_AXIS_VERTICAL,
                                ViewCompat.TYPE_NON_TOUCH
                            )
                            dispatchNestedPreScroll(
                                0,
                                scrollY - oldScrollY,
                                consumedPair,
                                mReusableIntPair,
                                ViewCompat.TYPE_NON_TOUCH
                            )
                        }
                    }
                })

            }

        }
        return handled
    }


    /**
     * Obtains a tracker once and reuses it, clearing the recorded samples on each new gesture
     * instead of obtaining a new one.
     */
    fun resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        } else {
            velocityTracker!!.clear()
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        val vc = ViewConfiguration.get(context)
        vc.scaledMaximumFlingVelocity
        vc.scaledMinimumFlingVelocity
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return getScrollingChildHelper().hasNestedScrollingParent(type)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return getScrollingChildHelper().startNestedScroll(axes, type)
    }

    override fun stopNestedScroll(type: Int) {
        getScrollingChildHelper().stopNestedScroll(type)
    }

    /**
     * This Boolean overload, unlike the seven-argument one above, returns whether the helper
     * dispatched anything to a parent. The listener uses the seven-argument form, which also fills
     * a consumed array.
     */
    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return getScrollingChildHelper().dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow,
            type
        )
    }
}
