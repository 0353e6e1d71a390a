/*
 * A key listener that returns false for every key event, consuming none.
 */
package com.zenmerex.handsome.view.dialog

import android.view.KeyEvent
import android.view.View

internal object NoOpKeyListener : View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
