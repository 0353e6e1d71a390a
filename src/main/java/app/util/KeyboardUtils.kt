package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    /**
     * Hides the soft keyboard from the window of [view], or of the activity's focused view.
     * Without [force] a keyboard that was shown forced (SHOW_FORCED) stays.
     */
    @JvmStatic
    @JvmOverloads
    fun hideKeyboard(activity: Activity?, view: View? = null, force: Boolean = true) {
        activity ?: return
        val token = (view ?: activity.currentFocus ?: activity.window.decorView).windowToken
        inputMethods(activity).hideSoftInputFromWindow(token, if (force) 0 else InputMethodManager.HIDE_NOT_ALWAYS)
    }

    @JvmStatic fun hideKeyboardNotForce(activity: Activity?) = hideKeyboard(activity, null, false)
    @JvmStatic fun hideSoftInput(activity: Activity?) = hideKeyboard(activity)
    @JvmStatic fun hide(activity: Activity?) = hideKeyboard(activity)

    @JvmStatic
    fun showKeyboard(context: Context, editText: EditText) {
        editText.requestFocus()
        inputMethods(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun inputMethods(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
