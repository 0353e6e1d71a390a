/*
 * Builds and shows a one-off guide bubble anchored to a view. showPopup inflates a layout, sizes a
 * GuidePopup from dimension resources and wires an optional click callback on its content. It then
 * picks a placement from ShowLocation, computes x/y offsets with the calc helpers and shows the
 * window, mirroring each show call to VdsAgent with the same arguments. After showing, the content
 * gets immersive system-UI flags and the touch and focus flags are applied through update(), so
 * those steps must stay after the show calls.
 */
package app.ui.popup.impl

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.util.ResourceUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.ui.R
import unnamed.setRoundedCorners

/**
 * A PopupWindow subclass with no behaviour of its own; all setup happens in the companion's
 * showPopup.
 */
class GuidePopup(contentView: View?, width: Int, height: Int) : PopupWindow(contentView, width, height) {

    /**
     * Custom style of the guide popup; reading any of its values throws.
     */
    class GuideStyle {

        val height: Int get() = throw NullPointerException()
        val width: Int get() = throw NullPointerException()
        val offset: Int get() = throw NullPointerException()
        val layoutId: Int get() = throw NullPointerException()

    }

    /**
     * Holds the static helpers. UI_FLAGS combines layout-stable, hide-navigation and
     * immersive-sticky, and is set on the content view only after the window is shown.
     */
    companion object {
        // 设置全屏
        private val UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        /***
         * calc the guide popup [PopupWindow] show offset
         * @param [popupHeight] the height of pop which is shown.
         * @param [view] the view anchored to popup.
         * @return offset
         */
        fun calcVerticalOffset(popupHeight: Int, view: View): Int {
            // showAsDropDown measures y from the anchor's bottom edge, so this lifts the popup
            // until its centre meets the anchor's centre. Example: anchor 100, popup 44 gives
            // -(100 + (-56)/2) = -72, so the popup spans 28..72 inside the anchor's 0..100.
            return -(view.height + (popupHeight - view.height) / 2)
        }


        /***
         * calc the guide popup [PopupWindow] show offset
         * @param [popupWidth] the width of pop which is shown.
         * @param [tipArrowWidth] the arrow width in guide popup.
         * @param [view] the view anchored to popup.
         * @return offset
         */
        fun calcHorizontalOffset(popupWidth: Int, tipArrowWidth: Int, view: View): Int {
            // The result lines up the arrow, which sits tipArrowWidth from the popup's right edge,
            // with the anchor's horizontal centre. Example: popup 540, arrow 36, anchor 100 gives
            // -(540 - 36 - 50) = -454, so the anchor centre falls at 504 = 540 - 36 inside the
            // popup.
            return -(popupWidth - tipArrowWidth - view.width / 2)
        }

        /**
         * get view locations in screen
         * @param [view] the view
         * @return the location of the view on screen
         */
        fun getScreenLocation(view: View): IntArray {
            // getLocationOnScreen fills this as [x, y] of the view's top-left corner in screen
            // pixels.
            val locationViews = IntArray(2)
            view.getLocationOnScreen(locationViews)
            return locationViews
        }

        /**
         * show guide pop for [locationView] with specific [GuideStyle] and [callBack] .
         *
         * @param mShowLocation arrow location
         * @param [locationView] the view anchored to popup.
         *  @param [style] the pop style.
         *  @param [callBack] the call back which is invoked when pop clicked.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun showPopup(
            locationView: View,
            mShowLocation: ShowLocation,
            style: GuideStyle? = null,
            callBack: (() -> Unit)? = null
        ): PopupWindow {
            // 默认布局
            var mLayoutId = R.layout.meteor_common_pop_guide_layout
            // 默认宽度
            var width = ResourceUtils.getDimensionPixelSize(R.dimen.dp_270)
            // 默认高度
            var height =
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_44)
            // 默认箭头偏移
            var tipArrowOffset =
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_18)

            if (null != style) {
                if (style.layoutId > 0) mLayoutId = style.layoutId
                if (style.width > 0) width = style.width
                if (style.height > 0) height = style.height
                if (style.offset > 0) tipArrowOffset = style.offset
            }

            // The null parent means the layout root's own layout_* size attributes are not
            // applied, so the window size settings decide the size.
            val view: View =
                LayoutInflater.from(locationView.context).inflate(mLayoutId, null)
            // The default or style width and height are passed here, but both are replaced with
            // WRAP_CONTENT below. The numeric values are still what the offset math uses.
            val popupWindow = GuidePopup(view, width, height)
            popupWindow.setOnDismissListener(GuideDismissListener)
            val contentView = popupWindow.contentView
            // The callback is the only click reaction, so dismissal is left to whoever holds the
            // returned window.
            contentView.setOnClickListener { callBack?.invoke() }
            contentView.setRoundedCorners(
                ResourceUtils.getDimensionPixelSize(
                    R.dimen.dp_6
                ).toFloat()
            )
            // 设置菜单显示的布局
            popupWindow.contentView = view

            // 设置背景
            popupWindow.setBackgroundDrawable(ColorDrawable(0))
            // 设置弹窗宽度

            popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // 设置弹窗高度
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // Keeps the soft keyboard hidden while this focusable popup is on screen.
            popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN

            // Only placement differs per branch. WINDOW_CENTER is the only constant that reaches
            // else.
            when (mShowLocation) {
                ShowLocation.LEFT -> {
                    // 显示在，view控件 左边 纵向中间
                    val verticalOffset =
                        calcVerticalOffset(height, locationView)
                    // Gravity.LEFT aligns the popup with the anchor's left edge. The negative y
                    // offset centres it vertically on the anchor.
                    popupWindow.showAsDropDown(
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.LEFT
                    )
                    // Repeats the same show on VdsAgent with identical arguments. Any change to
                    // offsets or gravity must be made in both calls.
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.LEFT
                    )
                }
                ShowLocation.TOP -> {
                    // 显示在，view控件 顶部
                    val locationViews =
                        getScreenLocation(
                            locationView
                        )
                    // The arrow offset is used here so that the arrow points at the anchor's
                    // centre.
                    val horizontalOffset = calcHorizontalOffset(
                        width,
                        tipArrowOffset,
                        locationView
                    )

                    // Lifting by the anchor's full height moves the popup's top from the anchor's
                    // bottom edge up to its top edge.
                    val yOff = -locationView.height
                    popupWindow.showAsDropDown(
                        locationView,
                        horizontalOffset,
                        yOff,
                        Gravity.TOP
                    )
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        horizontalOffset,
                        yOff,
                        Gravity.TOP
                    )
                }
                ShowLocation.RIGHT -> {
                    // 显示在，view控件 右边 纵向中间
                    val verticalOffset =
                        calcVerticalOffset(
                            height,
                            locationView
                        )
                    popupWindow.showAsDropDown(
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.RIGHT
                    )
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.RIGHT
                    )
                }
                ShowLocation.BOTTOM -> {
                    // 显示在，view控件的 底部
                    val horizontalOffset = calcHorizontalOffset(
                        width,
                        tipArrowOffset,
                        locationView
                    )
                    // A y offset of 0 keeps the popup directly under the anchor, shifted left so
                    // that its arrow meets the anchor's centre.
                    popupWindow.showAsDropDown(
                        locationView,
                        horizontalOffset,
                        0,
                        Gravity.BOTTOM
                    )
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        horizontalOffset,
                        0,
                        Gravity.BOTTOM
                    )
                }
                else -> {
                    // 居中
                    popupWindow.showAtLocation(
                        locationView.rootView,
                        Gravity.CENTER,
                        0, 0
                    )
                    // The window is centred on the anchor's root view rather than on the anchor,
                    // so no offset helpers are needed.
                    VdsAgent.showAtLocation(
                        popupWindow,
                        locationView.rootView,
                        Gravity.CENTER,
                        0, 0
                    )
                }
            }

            // Set after showing, so it applies to the view already attached to the popup's window.
            with(view) {
                // 设置显示效果
                systemUiVisibility = UI_FLAGS
            }

            // 设置PopupWindow是否能响应外部点击事件
            popupWindow.isOutsideTouchable = false
            // 设置PopupWindow是否能响应点击事件
            popupWindow.isTouchable = true
            // 设置PopupWindow是否能获取焦点
            popupWindow.isFocusable = true
            // PopupWindow applies changes to the touch and focus flags of a showing window only
            // through update(), so this call must follow both the show and the setters.
            popupWindow.update()
            return popupWindow
        }

        /**
         * Registered on every guide popup; its onDismiss is empty, so dismissing runs no extra
         * work.
         */
        object GuideDismissListener : PopupWindow.OnDismissListener {
            override fun onDismiss() {

            }
        }


        /**
         * show the location of guide popup content and could be used to get offset of pop
         */
        enum class ShowLocation(value: Int) {
            /**
             * The Int arguments are constructor parameters, not properties, so they can't be read
             * back; callers choose a placement by constant.
             */
            TOP(1),
            LEFT(2),
            RIGHT(3),
            BOTTOM(4),
            WINDOW_CENTER(5)
        }
    }
}
