/*
 * Shows a two-option sort menu as a drop-down from an anchor view and reports the chosen option to
 * the caller. The static show method inflates the layout, sizes the window, attaches one listener
 * per option and displays the window shifted sideways. Each listener dismisses the window first
 * and then passes its fixed index, 0 or 1, to the optional callback. Unlike ContentFilterPopup, it
 * takes no current selection and highlights no entry.
 */
package app.chat.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import app.util.ResourceUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.yalantis.ucrop.R
import unnamed.setRoundedCorners

class SortPopup(contentView: View?, width: Int, height: Int) :
    PopupWindow(contentView, width, height) {

    companion object {
        /**
         * Returns the window already displayed, so the caller can dismiss it.
         */
        fun show(lacationView: View, callback: ((Int) -> Unit)?): PopupWindow {
            val context = lacationView.context
            val contentView = LayoutInflater.from(context).inflate(R.layout.popup_sort, null)
            val popupWindow = SortPopup(
                contentView,
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_94),
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_109)
            )

            popupWindow.setOnDismissListener(SortDismissListener())
            contentView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))

            contentView.findViewById<View>(R.id.tvSortFirst)
                .setOnClickListener(SortFirstClickListener(popupWindow, callback))
            contentView.findViewById<View>(R.id.tvSortSecond)
                .setOnClickListener(SortSecondClickListener(popupWindow, callback))
            popupWindow.contentView = contentView

            // 透明背景
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // 设置允许在外点击消失
            popupWindow.isOutsideTouchable = true
            popupWindow.isTouchable = true
            // 设置可以获取焦点
            popupWindow.isFocusable = true

            // 作为下拉视图显示
            val xOffset = ResourceUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.dp_110)
            // With Gravity.LEFT, xOffset is counted from the anchor's left edge; for example, with
            // a 1080 px screen and dp_110 at 330 px, xOffset is 750 px, so an anchor starting at x
            // 0 puts the popup's left edge at 750 px.
            popupWindow.showAsDropDown(
                lacationView,
                xOffset,
                0,
                Gravity.LEFT
            )
            // Receives the same anchor, offsets and gravity as the showAsDropDown call above.
            VdsAgent.showAsDropDown(popupWindow, lacationView, xOffset, 0, Gravity.LEFT)

            return popupWindow
        }

        /**
         * No-op listener; dismissal has no side effect here.
         */
        class SortDismissListener : PopupWindow.OnDismissListener {
            override fun onDismiss() {

            }
        }

        /**
         * The window closes before the callback runs, and a null callback means the choice is
         * dropped silently.
         */
        class SortFirstClickListener(private val popupWindow: SortPopup, private val callback: ((Int) -> Unit)?) : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                popupWindow.dismiss()
                callback?.invoke(0)
            }
        }

        class SortSecondClickListener(private val popupWindow: SortPopup, private val callback: ((Int) -> Unit)?) : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                popupWindow.dismiss()
                callback?.invoke(1)
            }
        }
    }
}
