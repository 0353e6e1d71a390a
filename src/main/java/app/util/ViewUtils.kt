package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import unnamed.setRoundedCorners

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

    /** Rounds a view's corners by radius (px). */
    @JvmStatic
    fun setCornerRadius(view: View?, radius: Int) = view.setRoundedCorners(radius)

    @JvmStatic
    fun setRoundCorner(view: View?, radius: Int) = view.setRoundedCorners(radius)

    /** Gives a view a light grey background with round corners of radius (px). */
    @JvmStatic
    fun setRoundedBackground(view: View, radius: Int) {
        view.background = GradientDrawable().apply {
            setColor(0xFFF2F2F2.toInt())
            cornerRadius = radius.toFloat()
        }
    }

    /** Shows a drawable (a badge, say) at the end of a text; null removes it. */
    @JvmStatic
    fun setTextDrawable(context: Context, view: TextView, drawable: Drawable?) = setSelectIcon(context, view, drawable)

    @JvmStatic
    fun setOnClick(view: View, onClick: (View) -> Unit) = view.setOnClickListener(onClick)

    @JvmStatic
    fun setHeight(view: View, height: Int) {
        view.layoutParams = view.layoutParams.apply { this.height = height }
    }

    @JvmStatic
    fun setTopMargin(view: View, margin: Int) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin = margin; view.layoutParams = it }
    }

    @JvmStatic fun setMarginTop(view: View, margin: Int) = setTopMargin(view, margin)

    @JvmStatic
    fun setStartMargin(view: View, margin: Int) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.marginStart = margin; view.layoutParams = it }
    }

    /** Moves a view down (px) from where its layout puts it, by its top padding. */
    @JvmStatic
    fun offsetTop(view: View, offset: Int) = view.setPadding(view.paddingLeft, view.paddingTop + offset, view.paddingRight, view.paddingBottom)

    /** Shifts a view up or down (px) without changing its layout. */
    @JvmStatic
    fun setTopOffset(view: View, offset: Float) {
        view.translationY = offset
    }
    @JvmStatic fun setDrawable(view: TextView, icon: Drawable?) = setSelectIcon(view.context, view, icon)
}
