/*
 * Debug screen that shows the version and the current API environment and stores a video debug
 * flag. It also has a button that wipes local data, flips the stored API and H5 base addresses
 * between the test and online hosts, then closes every activity and kills the app's processes.
 * onCreate sets the layout, fills the views and binds the listeners, then opens the owner_kv MMKV
 * store. The store is only used from the switch button's click handler, which can only run after
 * onCreate has finished.
 */
package com.zenmerex.account.view.activity

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.R
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV
import app.navigation.ActivityUtils
import app.image2.UserStore
import app.network.Http
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.AppInfo
import app.util.CacheUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import java.io.File

class MeteorDebugActivity : BaseToolbarActivity() {

    fun getLayoutId() = R.layout.activity_meteor_debug_layout

    /**
     * Null until onCreate opens it; the safe calls below skip the writes while it is still null.
     */
    var ownerKv: MMKV? = null
        private set

    fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_debug_cold).setOnClickListener {
            // Does nothing when no home activity is set on AccountInitializer.
            AccountInitializer.homeActivity?.let {
                ActivityUtils.startVisibleActivityWithBundle(
                    this@MeteorDebugActivity,
                    it,
                    Bundle()
                )
            }
        }
    }

    private object VideoDebugCheckListener :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            UserStore.getDefaultStore()?.putBoolean("key_video_debug", isChecked)
        }
    }

    fun showDebugInfo() {
        findViewById<TextView>(R.id.tv_app_version_info).apply {
            text = ResourceUtils.getString(
                R.string.meteor_version_info,
                AppInfo.getVersionName(application)
            )
        }

        findViewById<TextView>(R.id.tv_version_environment).apply {
            // Only an exact match with the test address shows the test label. Any other base URL,
            // the online one included, is shown as online.
            text = when (Http.instance.baseUrl) {
                "http://beta-api.site.example" -> "测试环境"
                else -> "线上环境"
            }
        }

        // Restores the saved flag before the listener is attached, so setting it here does not
        // write it back.
        findViewById<CheckBox>(R.id.video_info_debug_checkbox).isChecked =
            UserStore.getDefaultStore()?.getBoolean("key_video_debug", false) ?: false

        findViewById<AppCompatCheckBox>(R.id.video_info_debug_checkbox).setOnCheckedChangeListener(
            VideoDebugCheckListener
        )

        findViewById<TextView>(R.id.tv_debug_cold2).setOnClickListener {

            // 1.清空文件缓存
            val path = filesDir.absolutePath
            File(path).deleteRecursively()
            CacheUtils.clearFiles(this)
            CacheUtils.clearDatabases(this)
            CacheUtils.clearSharedPrefs(this)
            // 在测试环境与线上环境之间切换接口地址
            ownerKv?.encode(
                "key_base_url",
                if (Http.instance.baseUrl == "http://beta-api.site.example") "https://api.site.example" else "http://beta-api.site.example"
            )

            ownerKv?.encode(
                "key_base_h5_url",
                if (Http.instance.h5BaseUrl == "http://beta-m.site.example") "https://m.site.example" else "http://beta-m.site.example"
            )
            loadServer(this, IActivityOwner::class.java).finishAllActivity()
            killAppProcesses()
        }
    }

    /**
     * Declared Nothing so that callers know control never comes back. Other processes of this app
     * are killed first, then the current one.
     */
    fun killAppProcesses(): Nothing {
        val am = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mList = am.runningAppProcesses

        for (runningAppProcessInfo in mList) {
            if (runningAppProcessInfo.pid != Process.myPid()) {
                Process.killProcess(runningAppProcessInfo.pid)
            }
        }
        Process.killProcess(Process.myPid())
        System.exit(0)
        // Reached only if neither the kill nor the exit stops the process; it also satisfies the
        // Nothing return type.
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())

        showDebugInfo()
        bindClickListeners()

        ownerKv = MMKV.mmkvWithID("owner_kv", "$cacheDir/mmkv_3")
    }

    override fun getToolbarConfig(): BaseToolbar = CustomToolbar().apply {
        layoutRes = -1
    }
}
