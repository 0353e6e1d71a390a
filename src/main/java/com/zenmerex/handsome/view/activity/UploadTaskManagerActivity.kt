/*
 * Shows an untitled screen with a white status bar that hosts an UploadTaskManagerFragment and
 * passes it the launch intent's extras as its arguments.
 */
package com.zenmerex.handsome.view.activity

import android.graphics.Color
import android.os.Bundle

import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.UploadTaskManagerFragment

import app.util.StatusBarUtils

class UploadTaskManagerActivity: BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this,Color.WHITE)
        title = ""
        setContentView(R.layout.fragment_container)
        // The fragment is added only on first creation, so a recreated activity does not get a
        // second copy of the restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container,UploadTaskManagerFragment().apply {
           arguments = intent.extras
        }).commitAllowingStateLoss()
    }
}
