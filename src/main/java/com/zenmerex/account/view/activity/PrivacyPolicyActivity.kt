/*
 * Settings screen with three actions: account deregistration, the block list, and a locally
 * persisted toggle for showing local images. The deregistration tap launches a coroutine that asks
 * AccountApi for a page URL and opens it in an H5 page, or shows the server's error message in a
 * toast. The image toggle keeps its state in showLocalImage, writes it to UserStore and redraws
 * the icon. On create, the stored value is read back so the icon matches what was saved.
 */
package com.zenmerex.account.view.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.util.StatusBarUtils
import app.image2.UserStore
import app.network.Http
import app.image2.showSafely
import app.log.DebugLog
import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import com.zenmerex.account.view.fragment.BlackListFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.loadServer
import kotlinx.android.synthetic.main.activity_privacy_security_layout.*
import kotlinx.coroutines.launch

class PrivacyPolicyActivity : BaseToolbarActivity() {

    companion object{
        fun startActivity(mActivity: Activity){
            Navigator.startActivity(mActivity,PrivacyPolicyActivity::class.java)
        }
    }

    /**
     * Mirrors the stored "show_local_multi_image_key" flag; false until onCreate reads the store.
     */
    private var showLocalImage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        tv_log_off_account.setOnClickListener {
            getScope().launch {
                val service = Http.instance.createService(AccountApi::class.java)
                val params = mutableMapOf<String, String>()
                params["page"] = "unregister"
                // The "page" parameter is set to "unregister" to request the deregistration page's
                // URL.
                val resp = service.transferToken(params)
                DebugLog.logObject(resp)
                // A null response ends the coroutine silently; the user gets no feedback.
                if (resp != null) {
                    if (resp.ec == 0) {
                        // With ec 0 but no data or url, nothing is opened.
                        resp.data?.url?.let {
                            loadServer(this, IH5Start::class.java).startH5Info(it, true)
                        }
                    } else {
                        Toast.makeText(this@PrivacyPolicyActivity, resp.em, Toast.LENGTH_SHORT).showSafely()
                    }
                }
            }
        }
        // A singleton listener, so it holds no reference to this activity.
        tv_block.setOnClickListener(BlockClickListener)
        tv_show_local_image.setOnClickListener {
            showLocalImage = !showLocalImage
            // If there is no current store, the flag is flipped only in memory and is lost when
            // the activity is recreated.
            UserStore.getCurrentStore()?.putBoolean("show_local_multi_image_key", showLocalImage)
            if (!showLocalImage) {
                // Turning the option off also writes false under a second key; turning it on
                // leaves that key untouched.
                UserStore.getCurrentStore()?.putBoolean("show_local_multi_image_", false)
            }
            updateLocalImageIcon(showLocalImage)
        }
        // Runs after the click listeners are set, so the icon starts from the persisted value
        // rather than the closed default.
        UserStore.getCurrentStore()?.let {
            showLocalImage = it.getBoolean("show_local_multi_image_key", false)
            updateLocalImageIcon(showLocalImage)
        }

    }

    object BlockClickListener : View.OnClickListener{
        override fun onClick(v: View?) {
            BlackListFragment.show()
        }

    }

    /**
     * Takes the state as a parameter instead of reading the field; callers pass the value they
     * have just set.
     */
    private fun updateLocalImageIcon(showLocalImage: Boolean) {
        if (showLocalImage) {
            tv_show_local_image.setImageResource(R.mipmap.jcon_disturb_open_mini)
        } else {
            tv_show_local_image.setImageResource(R.mipmap.jcon_disturb_closed_mini)
        }

    }

    fun getLayoutId(): Int = R.layout.activity_privacy_security_layout

    override fun getToolbarConfig(): BaseToolbar = CustomToolbar()

}
