/*
 * Clears the not-focusable flag from a dialog's window once the dialog is shown, then makes that
 * window full screen through StatusBarUtils.
 */
package com.example.collection.view.fragment.dialog

import android.content.DialogInterface
import android.view.Window
import android.view.WindowManager
import app.util.StatusBarUtils

class WindowShowListener(private val window: Window) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        StatusBarUtils.setFullScreen(window)
    }
}
