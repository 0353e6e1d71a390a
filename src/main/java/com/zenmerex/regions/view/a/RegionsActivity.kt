/*
 * Hosts a region-list fragment named by class name, titled from a string resource. Both starters
 * launch it for a result with request code 1002, the code RegionsFragment.dispatchResult checks
 * before reading a picked city.
 */
package com.zenmerex.regions.view.a

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import com.example.regions.R
import com.zenmerex.base.CommonShowFmActivity

class RegionsActivity : CommonShowFmActivity() {

    companion object {


        /**
         * The fragment's class name goes under "fragment_name"; with a null activity the safe call
         * starts nothing.
         */
        fun start(activity: Activity?, fName: String) {
            val intent = Intent(activity, RegionsActivity::class.java)
            intent.putExtra("fragment_name", fName)
            activity?.startActivityForResult(intent, 1002)
        }

        fun startWithBundle(activity: Activity?, fName: String, bundle: Bundle) {
            val intent = Intent(activity, RegionsActivity::class.java)
            intent.putExtras(bundle)
            // Put after the bundle's extras, so this "fragment_name" overrides any same key in the
            // bundle.
            intent.putExtra("fragment_name", fName)
            activity?.startActivityForResult(intent, 1002)
        }
    }

    override fun getToolbarConfig(): BaseToolbar {
        return CustomToolbar(title = getString(R.string.regions_title_name))
    }

}
