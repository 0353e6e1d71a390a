/*
 * About screen that shows the app version. It sets a white status bar, loads its layout and fills
 * one text view with the version name, formatted through the meteor_version_info string resource,
 * which takes the name as its argument.
 */
package com.zenmerex.account

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.zenmerex.base.BaseToolbarActivity
import lib.app.ui.toolbar.ToolbarAction
import lib.app.ui.toolbar.ToolbarActionBase
import lib.base.util.AppUtils
import lib.base.util.StatusBarUtils
import lib.base.util.UIUtils

class MeteorAboutActivity : BaseToolbarActivity() {

    override fun getToolbarConfig(): ToolbarActionBase {
        return ToolbarAction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        setupVersionInfo()
    }

    private fun getLayoutId(): Int = R.layout.activity_meteor_about_layout

    private fun setupVersionInfo() {
        val textView = findViewById<TextView>(R.id.tv_app_version_info)
        // The version name comes from the application's package info via AppUtils.
        val text = UIUtils.getString(R.string.meteor_version_info, AppUtils.getVersionName(application))
        textView.setText(text)
    }
}
