/*
 * Hosts a post's detail screen. start puts the post id and source into a bundle, names
 * DynamicDetailsFragment under fragment_name and launches this activity. onCreate then styles the
 * status bar, and the toolbar config override sets its layout resource.
 */
package com.zenmerex.dynamic.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import app.navigation.ActivityUtils
import app.toolbar.BaseToolbar
import app.util.StatusBarUtils
import com.zenmerex.base.BaseFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.view.fragment.DynamicDetailsFragment

class DynamicDetailsActivity : CommonShowFmActivity() {

    companion object {
        fun start(dynamicId: String?, dynamicSrc: String?) {
            val bundle = Bundle()
            bundle.putString("dynamic_id", dynamicId)
            bundle.putString("dynamic_src", dynamicSrc)
            ActivityUtils.logObject(dynamicId)
            val i = Intent()
            i.putExtra(
                "fragment_name",
                DynamicDetailsFragment::class.java.name
            )
            i.putExtras(bundle)
            // Inside the companion object, this refers to the companion itself, not to an activity
            // instance.
            ActivityUtils.startVisibleActivityWithIntent(this, DynamicDetailsActivity::class.java, i)
        }
    }

    // Back presses are handed to the hosted fragments instead of finishing directly
    private fun dismissFragments() {
        val fragments = supportFragmentManager.fragments
        fragments.forEach {
            if (it is BaseFragment<*>) {
                it.isPreloadEnabled()
            }
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the default back handling does not finish the
        // activity from here.
        dismissFragments()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate: the status bar is set to white first, then the stable layout
        // is applied.
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        StatusBarUtils.setStableLayout(this)
    }

    override fun getToolbarConfig(): BaseToolbar {
        val toolbarConfig = super.getToolbarConfig()
        // Changes the inherited config instead of building a new one, so the base class's other
        // settings stay in place.
        toolbarConfig.layoutRes = -1
        return toolbarConfig
    }
}
