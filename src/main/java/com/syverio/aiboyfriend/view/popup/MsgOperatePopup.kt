/*
 * Builds a small horizontal menu in a new PopupWindow each time show is called, with one button
 * for each allowed operation, copy before delete. A tap closes the popup before passing the
 * operation to the callback. When both flags are false, the popup still shows, but it is empty.
 */
package com.syverio.aiboyfriend.view.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.syverio.aiboyfriend.R

/** The menu a held chat message opens: copy and delete, as asked for. */
class MsgOperatePopup(
    private val context: Context,
    private val canCopy: Boolean,
    private val canDelete: Boolean,
    private val callback: (Operation) -> Unit
) {
    enum class Operation { COPY, DELETE }

    /** Shows the menu over anchor, at the height y (in parent) where the finger went down. */
    fun show(y: Float, parent: View, anchor: View) {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.parseColor("#CC000000"))
        }
        // The last argument makes the popup focusable, so a touch outside it or the back key
        // closes it.
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        listOfNotNull(
            if (canCopy) Operation.COPY to R.string.ai_bf_msg_copy else null,
            if (canDelete) Operation.DELETE to R.string.ai_bf_delete else null
        ).forEach { (operation, text) ->
            content.addView(TextView(context).apply {
                setText(text)
                setTextColor(Color.WHITE)
                setPadding(36, 20, 36, 20)
                setOnClickListener {
                    // Dismissed before the callback, so whatever the callback does runs with this
                    // menu already gone.
                    popup.dismiss()
                    callback(operation)
                }
            })
        }
        val location = IntArray(2)
        parent.getLocationInWindow(location)
        // y is added to the parent's top in the window. For example, a parent at window y 200 and
        // a press at 150 put the menu's top at 350, centred across the window.
        popup.showAtLocation(anchor, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, location[1] + y.toInt())
    }
}
