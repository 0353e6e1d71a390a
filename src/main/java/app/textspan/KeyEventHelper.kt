/*
 * Simulates a soft-keyboard delete key press on an EditText, so it removes text the way backspace
 * would.
 */
package app.textspan

import android.view.KeyEvent
import android.widget.EditText

class KeyEventHelper {

    companion object {
        /**
         * 设置文本删除
         */
        fun deleteLastChar(text: EditText?) {
            // Only the down event is sent, and a null EditText does nothing.
            text?.dispatchKeyEvent(
                KeyEvent(
                    0,
                    0,
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL,
                    0,
                    0,
                    0,
                    0,
                    KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
                )
            )
        }
    }
}
