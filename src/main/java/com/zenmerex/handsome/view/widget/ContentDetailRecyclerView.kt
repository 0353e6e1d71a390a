/*
 * A LoadMoreRecyclerView subclass that turns down focus requests: it logs the previously focused
 * rectangle and returns false. Touch events go to the parent unchanged.
 */
package com.zenmerex.handsome.view.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import com.zenmerex.ui.LoadMoreRecyclerView

class ContentDetailRecyclerView(context: Context, attributeSet: AttributeSet?) :
        LoadMoreRecyclerView(context, attributeSet) {
    var disallowIntercept = false
    /**
     * It returns false without calling super, so a focus request through this overload never gives
     * the list focus.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        Log.e("ContentDetailRecyclerViw...requestFocus", previouslyFocusedRect.toString())
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return super.onTouchEvent(ev)
    }

}
