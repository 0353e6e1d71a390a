/*
 * Static helpers that style a TextView: one sets its text size in raw pixels, the other switches
 * it to a medium sans-serif typeface; a null view is ignored.
 */
package app.util

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

/** Shared [TextView] styling helpers. */
class TextStyles {
    companion object {
        fun applyTextSize(view: TextView?, size: Float) {
            view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }

        fun applyMediumTypeface(view: TextView?) {
            view?.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }
}
