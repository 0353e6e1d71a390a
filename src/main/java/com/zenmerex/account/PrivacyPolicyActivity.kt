/*
 * Shows the privacy and security settings screen with two actions: account log-off and the privacy
 * policy page. Log-off runs in a scope owned by the activity. It calls transferToken with page
 * "unregister" and, on error code 0, opens the returned h5 url; otherwise it toasts the response
 * message. The scope is cancelled in onDestroy, so a request still pending stops with the screen.
 */
package com.zenmerex.account

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.h5.IH5Start
import common.app.checkResponse
import common.app.core.ApiClient
import common.app.ui.navigation.ActivityLauncher
import common.app.ui.toolbar.ToolbarAction
import common.app.ui.toolbar.ToolbarActionBase
import common.base.utils.StatusBarUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PrivacyPolicyActivity : BaseToolbarActivity() {

    /**
     * MainScope uses the main dispatcher, so the toast and page launch that follow the suspend
     * call run on the UI thread.
     */
    private val logOffScope = MainScope()

    override fun createToolbarAction(): ToolbarActionBase {
        return ToolbarAction()
    }

    companion object {
        fun start(mActivity: Activity) {
            ActivityLauncher.start(mActivity, PrivacyPolicyActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -0x1 is the ARGB int with every bit set, which is opaque white.
        StatusBarUtils.setStatusBarColor(this, -0x1)
        setContentView(getLayoutResId())
        handleListener()
    }

    override fun onDestroy() {
        logOffScope.cancel()
        super.onDestroy()
    }

    fun getLayoutResId(): Int {
        return R.layout.activity_privacy_security_layout
    }

    fun handleListener() {
        findViewById<TextView>(R.id.tv_log_off_account)
                .setOnClickListener {
                    logOffScope.launch {
                        val response =
                                ApiClient.create(AccountApi::class.java).transferToken(mutableMapOf("page" to "unregister"))
                        // checkResponse runs before the null test; a null response then skips both
                        // branches, so nothing is shown.
                        checkResponse(response)
                        if (response != null) {
                            if (response.ec == 0) {
                                (response.data as AccountApi.H5Info?)?.url?.let { url ->
                                    loadServer(IH5Start::class.java)
                                            .startH5Info(url, true)
                                }
                            } else {
                                Toast.makeText(this@PrivacyPolicyActivity, response.em, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            this.loadServer(IH5Start::class.java)
                    .startH5Info("https://www.company.example/privacy.html")
        }
    }
}
