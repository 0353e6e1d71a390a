/*
 * A vertical list that tells an enclosing collapsible header when to stay expanded or be released,
 * judged against how many grid cells fit on screen. At construction it stores that fit count in
 * showCount. A scroll listener and onTouchEvent then compare it with the number of attached
 * children. The header receives true through blockAppBarLayoutExpandedStatus when the list reaches
 * its top. It receives false when a gesture ends with an upward fling or at the bottom. A downward
 * drag at the top lets the parent intercept touches.
 */
package com.zenmerex.cloudalbum.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.instagram.GalleryView
import com.zenmerex.cloudalbum.R
import com.zenmerex.ui.LoadMoreRecyclerView
import app.util.AppContextHolder
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import app.log.DebugLog.logObject
import kotlin.math.abs

class CloudAlbumRecyclerView : LoadMoreRecyclerView, GalleryView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) : super(context, attrs, defStyle)


    val tg = "CloudAlbumRecyclerView"


    var showCount:Int=0

    init {
        // Computed once from screen size, so later size changes do not update it.
        showCount=calculateShowNum()
        isNestedScrollingEnabled = false
        addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Fires only when the first item sits at the top and more children are attached
                // than fit, e.g. showCount 12 with 16 children.
                if (isScrollTop()&&showCount<countChildren()){
                    blockAppBarLayoutExpandedStatus?.invoke(true)

                }

            }
        })
    }

    /**
     * Called with true from the scroll listener and with false from handleTouch when a gesture
     * ends.
     */
    var blockAppBarLayoutExpandedStatus: ((isKeep: Boolean) -> Unit)? = null

    var blockClampPreScrollOffset: (() -> Boolean?)? = null

    /**
     * True only when the first attached child is adapter position 0 and its top edge is not
     * scrolled above the view's top.
     */
    override fun isScrollTop(): Boolean {
        val firstChildView = getChildAt(0)
        var result = false
        if (firstChildView != null && findContainingViewHolder(firstChildView)?.adapterPosition == 0 && firstChildView.top >= 0) {
            result = true
        }
        return result
    }

    /**
     * The superclass scrolls first, then handleTouch only adds header handling; its result is
     * returned unchanged.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        val bool = super.onTouchEvent(e)
        handleTouch(e)
        return bool
    }


    private var velocityTracker: VelocityTracker? = null


    private var touchStartY2 = 0

    /**
     * 子视图数量
     */
    fun countChildren(): Int {
        return childCount
    }


    /**
     * 计算展示数量
     */
    fun calculateShowNum(): Int {
        // Treats each row as four square cells, each a quarter of the screen width.
        val shen = 1.0f * ResourceUtils.getScreenWidth() / 4

        // Height left after the status bar and three fixed dimensions. For example, 2340 - 80 -
        // 132 - 144 - 1125 = 859 pixels.
        val numHeight =
            ResourceUtils.getScreenHeight() - DensityUtils.getStatusBarHeight(AppContextHolder.getContext()) - ResourceUtils.getDimensionPixelSize(
                R.dimen.dp_44
            ) - ResourceUtils.getDimensionPixelSize(R.dimen.dp_48) - ResourceUtils.getDimensionPixelSize(R.dimen.dp_375)


        logObject("isExpandedEnable--height--$numHeight")

        // Whole rows times four. With width 1080, a cell is 270, and 859 / 270 truncates to 3
        // rows, giving 12.
        val showNum = (numHeight / shen).toInt() * 4

        logObject("isExpandedEnable--showNum--$showNum")

        return showNum
    }


    fun handleTouch(e: MotionEvent?) {

        // When every attached child fits, the header needs no gesture handling.
        if (showCount >= countChildren()) {
            return
        }

        if (e == null) {
            return
        }
        if (e.action == MotionEvent.ACTION_DOWN) {
            touchStartY2 = e.y.toInt()
            // Only clears an existing tracker, because a tracker is created on the first move.
            velocityTracker?.run {
                clear()
            }

        } else if (e.action == MotionEvent.ACTION_MOVE) {
            velocityTracker ?: let {
                velocityTracker = VelocityTracker.obtain()
            }
            velocityTracker?.addMovement(e)
            // Zero means no baseline yet, so the current y becomes the start.
            if (touchStartY2 == 0) {
                touchStartY2 = e.y.toInt()
            }
            val moveOffsetY = e.y.toInt() - touchStartY2
            // A positive offset means the finger moved down. At the top, the parent may intercept
            // to expand the header, and the baseline is left unchanged.
            if (moveOffsetY > 0 && isScrollTop()) {
                parent.requestDisallowInterceptTouchEvent(false)
                logObject("handleRvTouch---requestDisallowInterceptTouchEvent-")
                return
            }
            // Resetting the baseline makes each offset the delta since the previous move.
            touchStartY2 = e.y.toInt()
        } else if (e.action == MotionEvent.ACTION_CANCEL || e.action == MotionEvent.ACTION_UP) {

            velocityTracker ?: let {
                velocityTracker = VelocityTracker.obtain()
            }

            // Velocity in pixels per second. A new tracker with no movements yields 0.
            velocityTracker?.computeCurrentVelocity(1000)
            val yVelocity = velocityTracker?.yVelocity


            // Recycled and cleared so the next gesture obtains a fresh tracker.
            velocityTracker?.recycle()
            velocityTracker = null
            yVelocity?.let {

                // Negative velocity means the finger moved up. For example, -4000 is a fast fling
                // and releases the header.
                if (abs(yVelocity) >= 3500) {

                    if (yVelocity <= 0) {
                        blockAppBarLayoutExpandedStatus?.invoke(false)
                    }
                } else {
                    // A slower upward release, such as -1000, releases the header only when the
                    // list cannot scroll further down.
                    if (!canScrollVertically(1) && yVelocity <= 0) {
                        blockAppBarLayoutExpandedStatus?.invoke(false)
                    }
                }

            }
        }
    }
}
