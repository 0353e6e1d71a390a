package app.common.util

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Compound drawables of text views.
 */
object DrawableUtils {
    /** Shows the drawable resource at the end of the text, at its own size. */
    @JvmStatic
    fun setRightDrawable(context: Context, view: TextView, resId: Int) {
        val drawable = ContextCompat.getDrawable(context, resId)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
        view.setCompoundDrawables(null, null, drawable, null)
    }
}
