/*
 * Turns keyboard shown and hidden events from a per-activity KeyboardStatePopupWindow into two
 * optional callbacks, gated by enabled. The activity is either the one passed in or the current
 * one from loadServer. The popup is stored in the decor view's tag, so all helpers on one activity
 * share a single window, and each helper adds its own listener. Call release to unregister the
 * listener, and setListener to swap it.
 */
package app.keyboard

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.util.KeyboardUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.zenmerex.adventive.R
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer

class KeyboardVisibilityHelper(activity: FragmentActivity? = null) {

    var onShowCallback: ((Int) -> Unit)? = null

    /**
     * Receives the height from the most recent show event, or 0 if none has arrived yet.
     */
    var onHideCallback: ((Int) -> Unit)? = null

    private var keyboardWindow: KeyboardStatePopupWindow? = null

    /**
     * When false, callbacks are skipped, but the listener still records the height.
     */
    var enabled: Boolean = true

    private var keyboardListener: KeyboardStatePopupWindow.OnKeyboardStateListener = object : KeyboardStatePopupWindow.OnKeyboardStateListener {

        // Kept so onKeyboardHidden can report the height that was shown.
        private var keyboardHeight = 0

        override fun onKeyboardShown(height: Int) {
            keyboardHeight = height
            if (enabled) {
                onShowCallback?.invoke(keyboardHeight)
            }
        }

        override fun onKeyboardHidden() {
            if (enabled) {
                onHideCallback?.invoke(keyboardHeight)
            }
        }
    }

    var activity: FragmentActivity? = null
        private set

    init {
        val mActivity = activity ?: loadServer(IActivityOwner::class.java).curActivity()?.get()
        this.activity = mActivity
        // With no activity, keyboardWindow stays null and every later window call does nothing.
        mActivity?.let {
            // One popup window per activity, shared through the decor view's tag
            keyboardWindow =
                ((it.window.decorView.getTag(R.id.activity_tag1_id)
                    ?: KeyboardStatePopupWindow(mActivity, it.window.decorView)) as KeyboardStatePopupWindow).also { window ->
                    mActivity.window.decorView.setTag(R.id.activity_tag1_id, window)
                }
            keyboardWindow?.addOnKeyboardStateListener(this.keyboardListener)
        }
    }

    /**
     * Sets enabled to false first, so an event that is already in flight invokes no callback.
     */
    fun release() {
        enabled = false
        keyboardWindow?.removeOnKeyboardStateListener(keyboardListener)
        onShowCallback = null
        onHideCallback = null
    }

    fun hideKeyboard(editText: EditText) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(editText.getWindowToken(), 0) //强制隐藏键盘
    }

    fun showKeyboard(editText: EditText) {
        // Does nothing when no activity was resolved.
        activity?.let { KeyboardUtils.showKeyboard(it, editText) }
    }

    /**
     * The replacement does not invoke onShowCallback or onHideCallback unless it calls them
     * itself.
     */
    fun setListener(listener: KeyboardStatePopupWindow.OnKeyboardStateListener) {
        keyboardWindow?.removeOnKeyboardStateListener(keyboardListener)
        keyboardListener = listener
        keyboardWindow?.addOnKeyboardStateListener(keyboardListener)
    }
}
