package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView

/**
 * Static forms of small view settings.
 */
object ViewUtils {
    /** Shows an icon (an arrow to a next level, say) at the end of a text; null removes it. */
    @JvmStatic
    fun setSelectIcon(context: Context, view: TextView, icon: Drawable?) {
        icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        view.setCompoundDrawablesRelative(null, null, icon, null)
    }
}
