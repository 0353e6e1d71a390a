/*
 * Gives every item in the RecyclerView a top offset equal to the dp_20 dimension in pixels,
 * keeping the base class's other edges.
 */
package com.zenmerex.im.view.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils
import com.zenmerex.im.R

class SpacingItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_20)
    }
}
