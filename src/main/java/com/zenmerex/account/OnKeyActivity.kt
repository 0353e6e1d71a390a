/*
 * Hosts either the one-key login flow or the bind flow, chosen from an int extra, and offers
 * WeChat and QQ sign-in buttons. Results flow through AccountViewModel: loginFinished closes the
 * activity and loadingVisibility drives the loading view. QQ sign-in goes through the Tencent SDK,
 * whose result comes back through onActivityResult to loginListener.
 */
package com.zenmerex.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.common.ui.toolbar.ToolbarActionBase
import app.common.viewmodel.AccountViewModel
import com.zenmerex.base.BaseToolbarActivity
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

class OnKeyActivity : BaseToolbarActivity() {
    lateinit var viewmodel: AccountViewModel
    var loginMode = 1122
    /**
     * Set by OneKeyBindFragment just before it leaves for LoginActivity.
     */
    var rebinding = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to the Tencent SDK so that it can call loginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        viewmodel = ViewModelProvider(this).get(AccountViewModel::class.java)
        loginMode = intent.getIntExtra("login_and_bind_key",1122)
        // 1122 shows the one-key login page, any other mode the one-key bind page
        if(savedInstanceState == null && loginMode == 1122)
        {
            // Fragments are added only on a fresh start. After recreation, the fragment manager
            // restores the existing fragment, and adding again would stack a duplicate.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, OneKeyLoginFragment()).commitNowAllowingStateLoss()
        }else if(savedInstanceState == null)
        {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, OneKeyBindFragment()).commitNowAllowingStateLoss()
        }
        viewmodel.loginFinished.observe(this){
            if(it)
            {
                finish()
            }
        }
        findViewById<ImageView>(R.id.weixin_login_btn).setOnClickListener {
            viewmodel.loginByWeChat()
        }
        findViewById<ImageView>(R.id.qq_login_btn).setOnClickListener {
            AccountInitializer.tencent.login(this,AccountInitializer.scope,loginListener)
        }
        viewmodel.loadingVisibility.observe(this){
            // The LiveData value is a View visibility constant and is applied directly.
            findViewById<View>(R.id.loading_view).visibility = it
        }
    }

    override fun getToolbarConfig(): ToolbarActionBase {
        return super.getToolbarConfig().apply {
            setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Created along with the activity, but viewmodel is read only when onComplete fires, after
     * onCreate has set it. optString turns a missing openid or access_token into an empty string.
     */
    val loginListener: IUiListener = object : IUiListener {
        override fun onComplete(o: Any?) {
            val loginInfo = JSONObject(o.toString())
            val openId = loginInfo.optString("openid")
            val token = loginInfo.optString("access_token")
            viewmodel.loginByQQ(openId,token)
        }

        override fun onError(uiError: UiError?) {

        }

        override fun onCancel() {

        }
    }

}
