package com.zenmerex.ui.com.meteor.ui.cement

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

class MeteorGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    GridView(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Measure at full content height so all rows show inside a scrolling parent
        val expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST
        )

        // MAX_VALUE shr 2 is the largest size a MeasureSpec's 30-bit size field holds; AT_MOST
        // then yields the full content height.
        super.onMeasure(widthMeasureSpec, expandSpec)

    }
}
