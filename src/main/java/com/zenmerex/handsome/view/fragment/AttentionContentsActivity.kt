/*
 * Shows a toolbar screen with a fixed title and the layout's fragment in R.id.container, and
 * passes the launching intent's extras to that fragment as its arguments.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R

class AttentionContentsActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "关注的内容"
        setContentView(R.layout.activity_attention)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // If no fragment is found in the container, the extras are simply not passed on.
        fragment?.arguments=intent.extras
    }
}
