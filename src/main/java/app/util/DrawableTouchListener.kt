package app.util

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.widget.TextView

/**
 * Tells a callback when a touch ends on the left or right compound drawable of a text field
 * (a clear button drawn at its end, say).
 */
@SuppressLint("ClickableViewAccessibility")
class DrawableTouchListener(view: TextView, callback: DrawableClickCallback) {
    interface DrawableClickCallback {
        fun onRightDrawableClick(editText: android.view.View, drawable: Drawable)
        fun onLeftDrawableClick(editText: android.view.View, drawable: Drawable)
    }

    init {
        view.setOnTouchListener { v, event ->
            if (event.action != MotionEvent.ACTION_UP) return@setOnTouchListener false
            val (left, _, right, _) = view.compoundDrawables
            when {
                right != null && event.x >= view.width - view.paddingRight - right.bounds.width() -> {
                    callback.onRightDrawableClick(v, right)
                    true
                }
                left != null && event.x <= view.paddingLeft + left.bounds.width() -> {
                    callback.onLeftDrawableClick(v, left)
                    true
                }
                else -> false
            }
        }
    }
}
