/*
 * Shows the search screen: sets a white status bar, inflates the layout that holds the search
 * fragment, and passes this activity's intent extras to that fragment as its arguments.
 */
package com.zenmerex.handsome.view.activity

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import app.util.StatusBarUtils
import app.toolbar.BaseToolbar

class SearchActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_search)
        // The fragment is declared in the layout, so it can only be found after setContentView; if
        // it is not found, the extras are not forwarded.
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.search_fragment)
        if (fragment != null) {
            fragment.arguments = intent.extras
        }
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            this.layoutRes = -1
        }
    }
}
