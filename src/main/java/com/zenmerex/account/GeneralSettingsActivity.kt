/*
 * Settings screen with a user agreement link and an exit-account action. Tapping exit opens a
 * prompt dialog, and the dialog reports back through onChoice; only a confirmed choice starts
 * handleExitRequest. That coroutine calls logout, then uploads the client public key from
 * KeyManager, and then runs the local IAccount logout.
 */
package com.zenmerex.account

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.loadServer
import lib.app.net.ApiClient
import lib.app.net.crypto.KeyManager
import lib.app.ui.navigation.ActivityLauncher
import lib.app.ui.toolbar.ToolbarAction
import lib.app.ui.toolbar.ToolbarActionBase
import lib.base.util.StatusBarUtils
import lib.base.util.context.AppContext
import kotlinx.coroutines.launch

class GeneralSettingsActivity : BaseToolbarActivity(), MeteorPromptDialogFragment.OnMeteorClickListener {

    companion object {
        fun start(mActivity: Activity) {
            ActivityLauncher.start(mActivity, GeneralSettingsActivity::class.java)
        }
    }

    /**
     * Callback from MeteorPromptDialogFragment. A cancel returns here and leaves the session
     * untouched.
     */
    override fun onChoice(isCancel: Boolean) {
        if (isCancel) return
        handleExitRequest()
    }

    override fun getToolbarConfig(): ToolbarActionBase {
        return ToolbarAction()
    }

    fun getLayoutId(): Int {
        return R.layout.activity_general_setting_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_exit_account).setOnClickListener {
            showExitDialog()
        }
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            // loadServer looks up the IH5Start implementation, which opens the fixed agreement URL
            // in an H5 page.
            loadServer(this, IH5Start::class.java).startH5Info("https://www.app.example/agreement.html")
        }
    }

    private fun showExitDialog() {
        // The second argument is the fragment tag; the three strings are the dialog title, the
        // cancel label and the confirm label.
        MeteorPromptDialogFragment.showInActivity(this, "CacheClearDialogFragment",
                getString(R.string.account_exit_hint_title),
                getString(R.string.account_exit_cancel),
                getString(R.string.meteor_exit_confirm))
    }

    /**
     * Order matters: server logout first, then the public key upload. A failed server logout shows
     * em and keeps the local session; once it succeeds, local doLogout always follows.
     */
    private fun handleExitRequest() {
        // Runs on the activity's scope, so both network calls suspend instead of blocking the UI
        // thread.
        scope.launch {
            val accountApi = ApiClient.createApi(AccountApi::class.java)
            val result = accountApi.logout()
            // A non-zero ec means the server refused the logout. em is then shown, and returning
            // here skips both the key upload and the local logout.
            if (result.ec != 0) {
                // Uses the application context held by AppContext rather than the activity.
                Toast.makeText(AppContext.sContext, result.em, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // A failure here comes after the server logout has already succeeded, so the local
            // session is ended as well.
            val h5Info = ApiClient.createApi(AdjectiveInitiator.KeyApi::class.java).uploadPublicKey(buildRequestParams())
            if (h5Info.ec != 0) {
                Toast.makeText(AppContext.sContext, h5Info.em, Toast.LENGTH_SHORT).show()
            }
            // Reached when logout returned ec 0, whatever the key upload returned.
            loadServer(this, IAccount::class.java).doLogout()
        }
    }

    /**
     * Builds a one-entry map, cPublicKey mapped to the current public key, for uploadPublicKey.
     */
    private fun buildRequestParams(): Map<String, String> {
        // KeyManager is initialised on every call before its public key is read.
        KeyManager.initialize(AppContext.sContext)
        val params = mutableMapOf<String, String>()
        params["cPublicKey"] = KeyManager.getPublicKey()
        return params
    }
}
