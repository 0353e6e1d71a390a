/*
 * Shows an invisible popup window, zero pixels wide and full height, over an activity's anchor
 * view and infers the soft keyboard's state from how far the window's visible frame shrinks. On
 * each global layout pass it compares the current frame bottom with the largest bottom seen since
 * the last screen-height change. When that gap crosses a quarter of the screen, it flips a flag
 * and notifies registered listeners once per transition. The popup is shown through a post on the
 * anchor view, and only when the context is a FragmentActivity.
 */
package app.keyboard

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import app.util.ResourceUtils

class KeyboardStatePopupWindow(
    val context: Context,
    anchorView: View
) : PopupWindow(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Last reported state; listeners fire only when it changes, so repeated layout passes with the
     * keyboard up send no duplicate events.
     */
    private var keyboardVisible: Boolean = false
    private var maxVisibleBottom:Int = 0
    /**
     * Starts at 0, so the first layout pass always resets maxVisibleBottom.
     */
    private var lastScreenHeightDp: Int = 0
    private val listeners: MutableList<OnKeyboardStateListener> = arrayListOf()

    init {
        val bodyView = View(context).apply {
            contentView = this
        }
        // Zero width with full height spans the screen vertically without covering content.
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        // Together with INPUT_METHOD_NEEDED, this lets the keyboard resize this window, which
        // shrinks the frame read in onGlobalLayout.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        bodyView.viewTreeObserver.addOnGlobalLayoutListener(this)
        if (context is FragmentActivity) {
            if (!context.isFinishing())
                // Posted so the anchor can be attached before showing; the finishing check is
                // repeated because the activity may finish before the runnable runs.
                anchorView.post(object : Runnable {
                    override fun run() {
                        try {
                            if (!(context as FragmentActivity).isFinishing()) {
                                showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0)
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
        }
    }

    /**
     * Climbs parents until one is not a View, returning the topmost view of this hierarchy.
     */
    fun findRootView(curView: View): View {
        if (curView.parent is View) {
            return findRootView(curView.parent as View)
        }
        return curView
    }

    fun addOnKeyboardStateListener(listener: OnKeyboardStateListener) {
        listeners.add(listener)
    }

    override fun dismiss() {
            super.dismiss()
    }

    override fun onGlobalLayout() {
        val mContentView = contentView
        // ORs the flags into the popup root's existing flags on every pass, so earlier flags are
        // kept.
        findRootView(mContentView).systemUiVisibility =
            findRootView(mContentView).systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        val r = Rect()
        mContentView.getWindowVisibleDisplayFrame(r)
        // maxVisibleBottom only grows until the window size changes, so it holds the bottom of the
        // frame without the keyboard. For example, a maximum of 2340 and 1440 now gives 900. On a
        // 2400 screen 900 > 600, so the keyboard counts as shown.
        val screenHeightDp = context.resources.configuration.screenHeightDp
        if (screenHeightDp != lastScreenHeightDp) {
            lastScreenHeightDp = screenHeightDp
            maxVisibleBottom = 0
        }
        if (r.bottom > maxVisibleBottom) maxVisibleBottom = r.bottom
        val screenHeight = ResourceUtils.getScreenHeight(context)
        val keyboardHeight = maxVisibleBottom - r.bottom
        // The keyboard counts as shown once it covers more than a quarter of the screen
        val isVisible = keyboardHeight > screenHeight / 4
        // For example, a 900-pixel gap after a 0 gap fires onKeyboardShown(900), and a later 0 gap
        // fires onKeyboardHidden.
        if (!keyboardVisible && isVisible) {
            keyboardVisible = true
            listeners.forEach {
                it.onKeyboardShown(keyboardHeight)
            }
        } else if (keyboardVisible && !isVisible) {
            keyboardVisible = false
            listeners.forEach {
                it.onKeyboardHidden()
            }
        }
    }

    fun removeOnKeyboardStateListener(listener: OnKeyboardStateListener) {
        listeners.remove(listener)
    }

    /**
     * The shown height is maxVisibleBottom minus the current frame bottom, in pixels.
     */
    interface OnKeyboardStateListener {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden()
    }
}
