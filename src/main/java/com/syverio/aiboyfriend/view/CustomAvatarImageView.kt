/*
 * A text view that draws as its superclass does, then switches itself to a software layer on every
 * draw, so later frames render without hardware acceleration.
 */
package com.syverio.aiboyfriend.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class CustomAvatarImageView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attributeSet, defStyleAttr) {

    var mPaint: Paint? = null

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Runs after each draw, so the first frame still uses the view's earlier layer type.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

}
