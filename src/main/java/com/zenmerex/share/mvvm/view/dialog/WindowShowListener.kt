/*
 * When the dialog shows, clears FLAG_NOT_FOCUSABLE so its window can take focus, then applies
 * full-screen status-bar settings.
 */
package com.zenmerex.share.mvvm.view.dialog

import android.content.DialogInterface
import android.view.Window
import android.view.WindowManager
import app.util.StatusBarUtils

class WindowShowListener(private val window : Window) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        StatusBarUtils.setFullScreen(window)
    }
}
