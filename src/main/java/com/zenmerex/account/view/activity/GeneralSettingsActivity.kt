/*
 * Shows the settings screen, which reports the cache size, clears the cache and logs the account
 * out. Cache work runs on a background dispatcher, and only the text view update runs on the main
 * thread. The cache and logout dialogs share one prompt fragment and one dismiss callback. The
 * `isExitAccount` flag, set just before a dialog is shown, tells `onDismiss` which action a
 * confirm should run. A confirmed logout calls the server first, then posts the app config with a
 * fresh public key.
 */
package com.zenmerex.account.view.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import com.zenmerex.account.view.fragment.MeteorPromptDialogFragment
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import app.util.StatusBarUtils
import app.util.CacheUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.navigation.ActivityUtils
import app.crypto.CryptoHelper
import app.devicesecurity.DeviceSecurityReporter
import app.network.Http
import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Render general settings content for the meteor account activity screen.
 */
class GeneralSettingsActivity : BaseToolbarActivity() , MeteorPromptDialogFragment.DismissListener{

    /**
     * Set by whichever dialog was shown last, because both dialogs report back through the same
     * `onDismiss`.
     */
    private var isExitAccount = false

    fun getLayoutId(): Int { return (R.layout.activity_general_setting_layout) }

    /**
     * Computes the size on `Dispatchers.Default` so the file scan stays off the main thread, then
     * sets the label on Main.
     */
    fun loadCacheSize() {
        getScope().launch(Dispatchers.Default){
            val cacheSize = CacheUtils.getCacheSize(AppContextHolder.getContext())
            withContext(Dispatchers.Main){
                val mTvCache = findViewById< TextView>(R.id.tv_cache_size)
                mTvCache.text=  cacheSize
            }
        }
    }

    /**
     * Clearing the flag routes a confirm in `onDismiss` to `clearCacheMemory` rather than to
     * logout.
     */
    private fun showClearCacheDialog() {
        isExitAccount = false
        MeteorPromptDialogFragment.showFromActivity(
            this,
            "CacheClearDialogFragment", "您确定要清除缓存嘛？",
            getString(R.string.account_exit_cancel), getString(R.string.meteor_determine)
        )
    }

    /**
     * Clears the cache, waits 200 ms, then measures the cache again and shows the new size, so the
     * label reflects what is left after clearing.
     */
    fun clearCacheMemory() {
        getScope().launch(Dispatchers.Default) {
            CacheUtils.clearCache(AppContextHolder.getContext())
            delay(200)
            val cacheSize = CacheUtils.getCacheSize(AppContextHolder.getContext())
            withContext(Dispatchers.Main) {
                val mTvCache = findViewById<TextView>(R.id.tv_cache_size)
                mTvCache.text = cacheSize
            }
        }
    }

    /**
     * Setting the flag first makes a confirm in `onDismiss` run `performExit`.
     */
    private fun showExitDialog() {
        isExitAccount = true
        val items = loadServer(IUploadProvider::class.java).query().value
        var message = getString(R.string.account_exit_hint_title);
        // Elvis binds tighter than `>`, so a null list counts as 0 and keeps the default message.
        // For example, two items with state 1 give 2 > 0, so the upload warning replaces the
        // default message.
        if( items?.count {it.state == 1} ?:0 >0) {
            message = "还有内容正在上传中，现在退出登录将丢失上传中的内容，是否确认退出？"
        }
        MeteorPromptDialogFragment.showFromActivity(
            this,
            "CacheClearDialogFragment",  message,
            getString(R.string.account_exit_cancel), getString(R.string.meteor_exit_confirm)
        )
    }

    /**
     * Must run after `setContentView`, since every lookup here expects the views to exist.
     */
    fun bindClickListeners() {
        val viewExit = findViewById<View>(R.id.tv_exit_account)
        viewExit.setOnClickListener {
            showExitDialog()
        }
        
        findViewById<View>(R.id.tv_setting_account_manager).setOnClickListener {
            ActivityUtils.startActivityFromActivity(this, AccountManagerActivity::class.java)
        }
        
        findViewById<View>(R.id.tv_setting_p_s_setting).setOnClickListener {
            PrivacyPolicyActivity.Companion.startActivity(this)
        }
        
        findViewById<View>(R.id.tv_setting_about).setOnClickListener {
            ActivityUtils.startActivityFromActivity(this, MeteorAboutActivity::class.java)
        }
        
        findViewById<View>(R.id.tv_clear_cache).setOnClickListener {
            showClearCacheDialog()
        }
    }

    /**
     * Logout must return ec 0 before the app config is posted; any other ec shows its message and
     * stops. Once the server logout succeeds, the local account is logged out too. The guest id is
     * reported only when the app config returns ec 0; any other ec shows its message.
     */
    fun performExit() {
        getScope().launch {
            val exitResponse = Http.instance.createService(AccountApi::class.java).logout()
            if (exitResponse.ec != 0) {
                ToastUtils.showToastCatching(exitResponse.em)
                return@launch
            }
             val r = Http.instance.createService(AdjectiveInitiator.AppConfigApi::class.java)
                .postAppConfig(getRequestParams())
            // The local logout runs whatever ec the app config call returns, so it always happens
            // before the guest report or the error toast.
            loadServer(IAccount::class.java).doLogout<Any>()
            if (r.ec  == 0) {
                DeviceSecurityReporter.reportGuest(r.guest_id.toString())
                return@launch
            }
            ToastUtils.showToastCatching(r.em)
        }
    }

    /**
     * Initializes the crypto helper before reading its public key; the map carries only the
     * "cPublicKey" entry.
     */
    private fun getRequestParams(): Map<String, String> {
        CryptoHelper.instance.init(AppContextHolder.sContext)
        val params = mutableMapOf<String, String>()
        params["cPublicKey"] = CryptoHelper.instance.getPublicKey()
        return params
    }

    /**
     * A cancel does nothing for either dialog. A confirm runs logout or cache clearing, depending
     * on the flag.
     */
    override fun onDismiss(isCancel: Boolean) {
        if(isCancel) {
            return
        }
        if(isExitAccount) {
            performExit()
            return
        }
        clearCacheMemory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        // The layout is set before binding listeners and loading the cache size, because both look
        // views up by id.
        setContentView(getLayoutId())
        bindClickListeners()
        loadCacheSize()
    }
    
    companion object {
        /**
         * Launch the general settings screen unless [activity] is null or finishing.
         */
        fun launch(activity: Activity?) {
            val targetActivity = activity ?: return
            if (targetActivity.isFinishing) {
                return
            }
            Navigator.startActivity(targetActivity, GeneralSettingsActivity::class.java)
        }
    }
    
    override fun getToolbarConfig(): BaseToolbar {
        return CustomToolbar(title = "设置")
    }

}
