/*
 * Shows a three-option filter menu as a drop-down under an anchor view and marks the current
 * choice in bold. The static show method inflates the layout, sizes the window and bolds the entry
 * at selectedIndex through setSelectedStyle. It then attaches one click listener per option. Each
 * listener bolds its own entry, dismisses the window and then passes its fixed index (0, 1 or 2)
 * to the caller's optional callback. setSelectedStyle needs the inflated root to be a ViewGroup
 * whose direct children are all TextViews.
 */
package app.chat.widget

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.util.ResourceUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.yalantis.ucrop.R
import unnamed.setRoundedCorners

class ContentFilterPopup(contentView: View?, width: Int, height: Int) :
    PopupWindow(contentView, width, height) {

    companion object {
        /**
         * Returns the window already on screen, so the caller can keep it and dismiss it later;
         * selectedIndex must lie in 0 until the root's child count, or the TextView cast in
         * setSelectedStyle throws.
         */
        fun show(lacationView: View, selectedIndex: Int, callback: ((Int) -> Unit)?): PopupWindow {
            val context = lacationView.context
            val contentView =
                LayoutInflater.from(context).inflate(R.layout.popup_content_filter, null)
            val popupWindow = ContentFilterPopup(
                contentView,
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_100),
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_120)
            )

            popupWindow.setOnDismissListener(FilterDismissListener())
            contentView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))

            // The cast throws ClassCastException if the layout root is not a ViewGroup.
            setSelectedStyle(contentView as ViewGroup, selectedIndex)

            // The listeners reuse indices 0, 1 and 2 as child positions, so the bolded entry is
            // whichever child sits at that position in the layout.
            contentView.findViewById<View>(R.id.tvFirst)
                .setOnClickListener(FilterFirstClickListener(popupWindow, callback, contentView))
            contentView.findViewById<View>(R.id.tvSecond)
                .setOnClickListener(FilterSecondClickListener(popupWindow, callback, contentView))
            contentView.findViewById<View>(R.id.tvThird)
                .setOnClickListener(FilterThirdClickListener(popupWindow, callback, contentView))
            popupWindow.contentView = contentView

            // 透明背景
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // 设置允许在外点击消失
            popupWindow.isOutsideTouchable = true
            popupWindow.isTouchable = true
            // 设置可以获取焦点
            popupWindow.isFocusable = true

            // 作为下拉视图显示
            val yOffset = ResourceUtils.getDimensionPixelSize(R.dimen.dp_8)
            // With Gravity.RIGHT the popup's right edge lines up with the anchor's right edge, and
            // yOffset moves it down by dp_8.
            popupWindow.showAsDropDown(
                lacationView,
                0,
                yOffset,
                Gravity.RIGHT
            )
            // Receives the same anchor, offsets and gravity as the showAsDropDown call above.
            VdsAgent.showAsDropDown(popupWindow, lacationView, 0, yOffset, Gravity.RIGHT)

            return popupWindow
        }

        /**
         * No-op listener; dismissing the window triggers nothing else.
         */
        class FilterDismissListener : PopupWindow.OnDismissListener {
            override fun onDismiss() {

            }
        }

        /**
         * Styling happens before dismiss, and the callback runs only after the window is closed; a
         * null callback means the selection is not reported.
         */
        class FilterFirstClickListener(private val popupWindow: ContentFilterPopup, private val callback: ((Int) -> Unit)?, private val contentView: ViewGroup) : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                setSelectedStyle(contentView, 0)
                popupWindow.dismiss()
                callback?.invoke(0)
            }
        }

        class FilterSecondClickListener(private val popupWindow: ContentFilterPopup, private val callback: ((Int) -> Unit)?, private val contentView: ViewGroup) : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                setSelectedStyle(contentView, 1)
                popupWindow.dismiss()
                callback?.invoke(1)
            }
        }

        class FilterThirdClickListener(private val popupWindow: ContentFilterPopup, private val callback: ((Int) -> Unit)?, private val contentView: ViewGroup) : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                setSelectedStyle(contentView, 2)
                popupWindow.dismiss()
                callback?.invoke(2)
            }
        }

        /**
         * Resetting every child first leaves exactly one bold entry; for example, with 3 children
         * and selectedIndex 1, children 0 to 2 go NORMAL and then child 1 goes BOLD.
         */
        private fun setSelectedStyle(root: ViewGroup, selectedIndex: Int) {
            // Reset all
            for (i in 0 until root.childCount) {
                val tv = root.getChildAt(i) as TextView
                tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            // Set selected
            val tv = root.getChildAt(selectedIndex) as TextView
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
    }
}
