/*
 * Runs a picture pager that turns itself. start builds an adapter whose pages the loader creates
 * and binds, adds one dot per image, and posts the turn runnable, which advances the pager and
 * reposts itself every delayTime ms. Page changes repaint the dots through the pager's listener.
 * Detaching from the window cancels the pending turn. Images and the loader belong before start,
 * since its adapter and dots are built from them.
 */
package com.zenmerex.ui.banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.factory.ViewFactory
import app.listener.IndexListener

/**
 * A carousel of pictures: the image loader makes and fills each page, the pages turn by themselves
 * every delay ms once started, dots show the current page, and a tap reports the page's index.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private val dots = LinearLayout(context)
    private var images: List<Any> = emptyList()
    private var imageLoader: ViewFactory<View>? = null
    private var indexListener: IndexListener? = null
    private var delayTime = 3000L
    private val turn = object : Runnable {
        override fun run() {
            // Wraps to the first page after the last: with three images, page 2 goes to (2+1)%3 =
            // 0. With one image or none the pager stays where it is.
            if (images.size > 1) pager.currentItem = (pager.currentItem + 1) % images.size
            // Reposts itself whatever the count, reading delayTime anew each time, so the loop
            // runs until removeCallbacks.
            postDelayed(this, delayTime)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the pager, so the FrameLayout draws the dots over the pages, 8dp above the
        // bottom.
        addView(dots, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply { bottomMargin = dp(8) })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = markDot(position)
        })
    }

    /** 0 hides the dots; any other style shows them. */
    fun setIndicatorStyle(style: Int) {
        dots.visibility = if (style == 0) View.GONE else View.VISIBLE
    }

    /** Where the dots sit: 5 left, 6 center, 7 right. */
    fun setIndicatorGravity(gravity: Int) {
        dots.gravity = when (gravity) {
            5 -> Gravity.START
            7 -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
    }

    fun setDelayTime(millis: Int) {
        delayTime = millis.toLong()
    }

    fun setImages(list: List<Any>) {
        images = list
    }

    /**
     * The cast lets each page that createView makes go back into bindView; every page bound here
     * comes from the same loader's createView.
     */
    @Suppress("UNCHECKED_CAST")
    fun setImageLoader(loader: ViewFactory<out View>) {
        imageLoader = loader as ViewFactory<View>
    }

    fun setOnIndexListener(listener: IndexListener) {
        indexListener = listener
    }

    /** Shows the pages from the first and starts turning them. */
    fun start() {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches a page to its key.
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = imageLoader!!.createView(context)
                imageLoader!!.bindView(context, images[position], page)
                // Each page keeps its own position for the tap. The listener is read at tap time,
                // so one set after start still gets the taps.
                page.setOnClickListener { indexListener?.onIndex(position) }
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        dots.removeAllViews()
        repeat(images.size) { dots.addView(View(context), LinearLayout.LayoutParams(dp(6), dp(6)).apply { setMargins(dp(3), 0, dp(3), 0) }) }
        // Marks the first dot at once, matching the adapter starting at page 0.
        markDot(0)
        // Clearing any pending turn first keeps a second start from running two loops at once.
        removeCallbacks(turn)
        postDelayed(turn, delayTime)
    }

    private fun markDot(position: Int) {
        for (i in 0 until dots.childCount) {
            dots.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // The selected dot is opaque white; the others are white at alpha 0x80, about half
                // transparent.
                setColor(if (i == position) Color.WHITE else Color.argb(0x80, 0xFF, 0xFF, 0xFF))
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels the pending turn so no post keeps running after the view leaves the window.
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    /**
     * Converts dp to pixels, truncated: at density 2.75, dp(6) is 16.5 and becomes 16.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
