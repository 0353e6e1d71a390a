/*
 * Debug screen. It shows the app version and whether ApiClient points at the beta server. It has
 * two buttons: one mounts the React Native component "guide" into react_container, the other opens
 * the cold-start activity. It holds a ReactInstanceManager taken from RNCacheViewManager and
 * passes resume, pause and back events to it. On destroy it unmounts the root view, destroys the
 * manager and clears both fields, so later null-safe calls do nothing.
 */
package com.zenmerex.account

import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.zenmerex.base.BaseToolbarActivity
import lib.app.launchActivity
import lib.app.net.ApiClient
import lib.app.rn.RNCacheViewManager
import lib.app.ui.toolbar.ToolbarAction
import lib.app.ui.toolbar.ToolbarActionBase
import lib.base.util.AppUtils
import lib.base.util.StatusBarUtils
import lib.base.util.UIUtils

class MeteorDebugActivity : BaseToolbarActivity() {

    var reactRootView: ReactRootView? = null


    var reactInstanceManager: ReactInstanceManager? = null

    override fun getToolbarConfig(): ToolbarActionBase {
        val config = ToolbarAction()
        config.setToolbarColor(Color.WHITE)
        return config
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        setupInfoViews()
        setupDebugButtons()
    }

    fun getLayoutId(): Int = R.layout.activity_meteor_debug_layout

    private fun setupInfoViews() {
        val versionInfoView = findViewById<TextView>(R.id.tv_app_version_info)
        val versionText = UIUtils.getString(R.string.meteor_version_info, AppUtils.getVersionName(application))
        versionInfoView.text = versionText

        val plujinInfo = findViewById<TextView>(R.id.tv_version_environment)
        val environment = ApiClient.baseUrl
        // The check is an exact string match, so any other base URL is labelled as the online
        // environment.
        plujinInfo.text = if (environment == "http://beta-api.app.example") "测试环境" else "线上环境"
    }

    private fun setupDebugButtons() {
        reactInstanceManager = RNCacheViewManager.getReactInstanceManager(this)
        // The React context starts building in the background as soon as the screen opens, before
        // any tap.
        reactInstanceManager?.createReactContextInBackground()
        findViewById<TextView>(R.id.tv_debug_rn).setOnClickListener {
            // The previous root view is unmounted and removed first, so repeated taps leave only
            // one mounted view in the container.
            reactRootView?.let {
                it.unmountReactApplication()
                findViewById<RelativeLayout>(R.id.react_container).removeView(it)
            }
            reactRootView = ReactRootView(application)
            reactRootView?.startReactApplication(reactInstanceManager, "guide", Bundle())
            // -1 is MATCH_PARENT for both width and height.
            findViewById<RelativeLayout>(R.id.react_container).addView(reactRootView, -1, -1)
        }

        findViewById<TextView>(R.id.tv_debug_cold).setOnClickListener {
            // When no cold-start class is set, the tap does nothing.
            val cls = AccountInitializer.coldStartClass
            cls?.let {
                this@MeteorDebugActivity.launchActivity(cls, Bundle())
            }
        }

    }


    override fun onResume() {
        super.onResume()
        reactInstanceManager?.onHostResume(this)
    }

    override fun onPause() {
        super.onPause()
        reactInstanceManager?.onHostPause(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        reactInstanceManager?.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyReactView()
    }

    /**
     * The root view is unmounted before the host is destroyed. Nulling the fields keeps later
     * lifecycle calls from reaching a destroyed manager.
     */
    private fun destroyReactView() {
        reactRootView?.unmountReactApplication()
        reactRootView = null
        reactInstanceManager?.onHostDestroy(this)
        reactInstanceManager?.destroy()
        reactInstanceManager = null
    }
}
