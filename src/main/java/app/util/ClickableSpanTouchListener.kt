/*
 * Turns taps on a TextView into clicks on its ClickableSpans. The touch point is shifted by
 * padding and scroll into text coordinates, then mapped through the layout to a character offset.
 * The spans at that offset are looked up on a spannable copy of the text.
 */
package app.util

import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Touch listener for a [TextView] that dispatches clicks to the [ClickableSpan]
 * under the touch point; touches on a span are consumed.
 */
object ClickableSpanTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        var handled = false
        val widget = v as TextView
        val text = widget.text
        val buffer = Spannable.Factory.getInstance().newSpannable(text)
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val spans: Array<ClickableSpan> = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (spans.isNotEmpty()) {
                // Only UP fires the first span's onClick. A DOWN over a span is still reported as
                // handled, so the gesture stays with this listener.
                if (event.action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget)
                }
                handled = true
            }
        }
        return handled
    }
}
