/*
 * Hosts an IM screen whose toolbar title comes from an intent extra written by startImModule, and
 * paints the status bar white when it is created.
 */
package com.zenmerex.im.view.a

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import app.navigation.ActivityUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.StatusBarUtils
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.im.R
import app.log.DebugLog

class IMModuleActivity : CommonShowFmActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    companion object {
        /**
         * Stores the fragment name under "fragment_name" and the title under "im_title_name". The
         * toolbar renderer reads "im_title_name" back, so the key here and the key there must stay
         * identical.
         */
        fun startImModule(fragmentName: String, titleName: String) {
            val intent = Intent()
            intent.putExtra("fragment_name", fragmentName)
            intent.putExtra("im_title_name", titleName)
            DebugLog.debug("startImModule----->$fragmentName")
            ActivityUtils.startVisibleActivityWithIntent(this, IMModuleActivity::class.java, intent)
        }
    }

    override fun getToolbarConfig(): BaseToolbar {
        // If the intent has no "im_title_name" extra, for example when this activity is started
        // without startImModule, the renderer leaves the title text view as the layout set it.
        return CustomToolbar(renderer = {viewGroup->
            val titleTv = viewGroup.findViewById<TextView>(R.id.toolbar_title_tv)
            intent?.let {
                val title = it.getStringExtra("im_title_name")
                title?.let {
                    titleTv.text = title
                }
            }
        })
    }

}
