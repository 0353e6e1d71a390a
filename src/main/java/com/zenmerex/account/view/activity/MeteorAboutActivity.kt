/*
 * Shows the about screen: the app version, a device-id label that copies a JSON of identifiers to
 * the clipboard when tapped, and entries for the website, update check, user agreement and privacy
 * policy. onCreate sets the layout first and then fills the version text and binds the listeners,
 * because both look up views by id in that layout. The web pages open either in the browser or
 * through the IH5Start service.
 */
package com.zenmerex.account.view.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zenmerex.account.R
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.loadServer
import app.analytics.GrowingIoHelper
import app.crash.CrashReporter
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.AppInfo
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import com.ut.device.UTDevice
import org.json.JSONObject

class MeteorAboutActivity : BaseToolbarActivity() {

    /**
     * 复制字符串到剪切板
     */
    fun copyToClipboard(text: String) {
        ((AppContextHolder.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(
            ClipData.newPlainText(
                null,
                text
            )
        ))
        ToastUtils.showToastNoGravity("设备id复制成功")
    }


    fun getLayoutId() = R.layout.activity_meteor_about_layout

    fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_about_visit_official_website).setOnClickListener {
            // 用浏览器打开官网
            val uri = Uri.parse("https://www.site.example/")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // Read once here and used both for the label text and inside the click handler below.
        val deviceId = UTDevice.getUtdid(this)
        findViewById<TextView>(R.id.tv_about_device_tv).apply {
            text = "设备id: $deviceId"
        }
        findViewById<TextView>(R.id.tv_about_device_tv).setOnClickListener {
            // The copied text has aliyunId, growingId and uId keys. When no user is logged in the
            // uid is null, and org.json removes a key put with null, so only the two device ids
            // are copied.
            val obj = JSONObject()
            obj.put("aliyunId", deviceId)
            obj.put("growingId", GrowingIoHelper.getDeviceId())
            obj.put(
                "uId",
                loadServer(this, IAccount::class.java).fetchCurUser().value?.uid
            )
            copyToClipboard(obj.toString())
        }



        findViewById<TextView>(R.id.tv_check_update).setOnClickListener(CheckUpdateListener)

        // 用户协议
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            loadServer(this, IH5Start::class.java).startH5Info("https://www.site.example/agreement.html")
        }
        // 隐私政策
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            loadServer(this, IH5Start::class.java).startH5Info("https://www.site.example/privacy.html")
        }
    }

    /**
     * A stateless singleton, so one instance serves every click. It only asks CrashReporter to
     * check for an upgrade.
     */
    object CheckUpdateListener : View.OnClickListener {
        override fun onClick(v: View?) {
            CrashReporter.checkUpgrade()
        }
    }

    fun showVersionInfo() {

        findViewById<TextView>(R.id.tv_app_version_info).apply {
            // Formats the version name into the meteor_version_info string resource.
            text = ResourceUtils.getString(
                R.string.meteor_version_info,
                AppInfo.getVersionName(application)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        showVersionInfo()
        bindClickListeners()

    }

    override fun getToolbarConfig(): BaseToolbar = CustomToolbar()

}
