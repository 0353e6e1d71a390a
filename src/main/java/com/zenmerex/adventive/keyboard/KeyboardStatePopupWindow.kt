/*
 * Detects the soft keyboard opening and closing by placing an invisible popup over an anchor view
 * and measuring how far its visible display frame shrinks. The popup is zero width, full height
 * and resizes with the input method. Each layout pass compares the frame bottom with the largest
 * bottom seen since the screen height last changed. A change of more than a quarter of the screen
 * flips keyboardVisible and notifies the listeners once per change. The popup is shown only after
 * a post to the anchor, and it is dismissed when a hosting FragmentActivity is destroyed.
 */
package com.zenmerex.adventive.keyboard

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.common.util.KeyboardHelper
import com.common.util.XCAppConfig
import com.growingio.android.sdk.autoburry.VdsAgent

class KeyboardStatePopupWindow : PopupWindow, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Runs on every layout pass of the popup's content. Listeners fire only when the open state
     * changes, so repeated passes with the keyboard still up notify no one.
     */
    override fun onGlobalLayout() {
        // Adds layout-fullscreen, stable and hide-navigation flags to the topmost view's existing
        // flags on every pass.
        val flags = (contentView.findRootView().systemUiVisibility
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        contentView.findRootView().systemUiVisibility = flags

        val r = Rect()
        //r保存屏幕可视区域的大小
        contentView.getWindowVisibleDisplayFrame(r)
        // maxBottom is the largest visible bottom seen since the window size last changed and
        // serves as the keyboard-closed baseline.
        val screenHeightDp = context.resources.configuration.screenHeightDp
        // A new screenHeightDp, such as after rotation, resets the baseline so a frame of a
        // different height is not mistaken for a keyboard.
        if (screenHeightDp != lastScreenHeightDp) {
            lastScreenHeightDp = screenHeightDp
            maxBottom = 0
        }
        if (r.bottom > this.maxBottom) {
            this.maxBottom = r.bottom
        }
        val screenHeight = XCAppConfig.getScreenHeight(context)
        val keyboardHeight = this.maxBottom - r.bottom
        // Example: with screenHeight 2000, maxBottom 2000 and r.bottom 1200, keyboardHeight is
        // 800, which is more than 500, so the keyboard is open. With r.bottom 1900 the difference
        // is only 100, so it counts as closed.
        val isOpen = keyboardHeight > screenHeight / 4
        if (!this.keyboardVisible && isOpen) {
            keyboardVisible = true
            KeyboardHelper.onKeyboardShown(context)
            listeners.forEach {
                it.onKeyboardShown(keyboardHeight)
            }
        } else if (keyboardVisible && !isOpen) {
            keyboardVisible = false
            listeners.forEach {
                it.onKeyboardHidden()
            }
        }
    }

    /**
     * MATCH_PARENT height with ADJUST_RESIZE lets the popup's frame shrink above the keyboard,
     * while width 0 keeps it out of the way horizontally.
     */
    constructor(context: Context, anchorView: View) {
        this.context = context
        val root = View(context)
        contentView = root
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
        if (context is FragmentActivity && !context.isFinishing) {
            // The show is posted because the anchor must be attached to a window first.
            // isFinishing is checked again because the activity may end before the Runnable runs.
            anchorView.post(object : Runnable {
                override fun run() {
                    try {
                        if (!(context as FragmentActivity).isFinishing) {
                            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0)
                            VdsAgent.showAtLocation(this@KeyboardStatePopupWindow, anchorView, Gravity.NO_GRAVITY, 0, 0)
                        }
                    } catch (e: Exception) {
                        // showing may fail once the activity is gone
                    }
                }
            })
        }
        if (context is FragmentActivity) {
            context.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismiss()
                    }
                }
            })
        }
        // Listeners can be added only after construction, and layout callbacks start only after
        // the popup is shown.
        listeners = ArrayList()
    }

    var maxBottom = 0

    private var lastScreenHeightDp = 0

    /**
     * Starts false, so the first pass over the threshold reports onKeyboardShown.
     */
    var keyboardVisible = false

    /**
     * Recurses up the parent links until a parent is not a View, then returns the topmost view of
     * the popup's window.
     */
    fun View.findRootView(): View {
        if (parent !is View) {
            return this
        }
        return (parent as View).findRootView()
    }

    interface KeyboardStateListener {
        /**
         * height is maxBottom minus the current frame bottom, in pixels.
         */
        fun onKeyboardShown(height: Int)

        fun onKeyboardHidden()
    }

    private lateinit var listeners: MutableList<KeyboardStateListener>

    lateinit var context: Context

    /**
     * The list does not remove duplicates, so a listener added twice is notified twice.
     */
    fun addOnKeyboardStateListener(listener: KeyboardStateListener) {
        this.listeners.add(listener)
    }

    fun removeOnKeyboardStateListener(listener: KeyboardStateListener) {
        this.listeners.remove(listener)
    }

    override fun dismiss() {
        super.dismiss()
    }
}
