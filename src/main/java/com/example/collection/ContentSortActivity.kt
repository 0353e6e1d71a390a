/*
 * Hosts the sort fragment declared in its layout and passes the launching intent's extras to it as
 * arguments.
 */
package com.example.collection

import android.graphics.Color
import android.os.Bundle
import app.util.StatusBarUtils
import com.zenmerex.base.BaseToolbarActivity

class ContentSortActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "排序"
        setContentView(R.layout.activity_content_sort)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        // The fragment exists only after setContentView inflates the layout, so the arguments must
        // be assigned after it.
        supportFragmentManager.findFragmentById(R.id.content_sort_fg)?.also {
            it.arguments = intent.extras
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // commitAllowingStateLoss is used because onDestroy can run after state is saved, where
        // commit() would throw.
        supportFragmentManager.findFragmentById(R.id.content_sort_fg)?.also {
            supportFragmentManager.beginTransaction()
                .remove(it).commitAllowingStateLoss()
        }

    }
}
