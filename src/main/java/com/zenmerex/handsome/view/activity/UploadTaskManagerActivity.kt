package com.zenmerex.handsome.view.activity

import android.os.Bundle

import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.UploadTaskManagerFragment

import app.util.StatusBarUtils

class UploadTaskManagerActivity: BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The literal is a Long, so toInt() gives the opaque white ARGB colour as an Int.
        StatusBarUtils.setStatusBarColor(this,0xffffffff.toInt())
        title = ""
        setContentView(R.layout.fragment_container)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container,UploadTaskManagerFragment().apply {
           // The fragment receives the launch extras as its arguments.
           arguments = intent.extras
        }).commitAllowingStateLoss()
    }
}
