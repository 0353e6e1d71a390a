/*
 * Draws the ring in two passes with one stroke paint: a full circle in firstColor, then an arc in
 * secondColor whose sweep follows progress. Setting progress clamps it and redraws.
 */
package com.zenmerex.ui.cement.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top: firstColor is the track, secondColor the part done (progress of 100). */
class MeteorCircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var firstColor = Color.LTGRAY
    var secondColor = Color.WHITE
    var progress = 0
        set(value) {
            // With the clamp, 150 stores 100 and -5 stores 0.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        paint.strokeWidth = width / 10f
        // Insetting by half the stroke keeps the ring inside the view: width 200 gives a stroke of
        // 20 and an oval from 10 to 190.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        paint.color = firstColor
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = secondColor
        // -90° is the top; at 3.6° per unit, progress 25 sweeps 90°.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
