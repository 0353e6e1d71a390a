/*
 * Flow layout whose measured height is capped at maxHeight after normal measuring; the default
 * Int.MAX_VALUE leaves it uncapped, and the width is never altered.
 */
package com.zenmerex.ui.com.meteor.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.internal.FlowLayout

@SuppressLint("RestrictedApi")
class WowFlowLayout(context: Context, attributeSet: AttributeSet) :
    FlowLayout(context, attributeSet) {
    var maxHeight = Int.MAX_VALUE
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredHeight > maxHeight) {
            setMeasuredDimension(measuredWidth, maxHeight)
        }
    }

}
