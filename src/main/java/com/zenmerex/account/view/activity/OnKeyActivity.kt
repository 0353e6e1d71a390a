/*
 * Hosts one-key login or binding, chosen by an intent extra. It closes itself when
 * AccountViewModel reports a successful login or a result with a nonzero code. WeChat login goes
 * straight to the view model. QQ login goes through the Tencent SDK: its result comes back in
 * onActivityResult and reaches qqListener, which passes the openid and token to the view model's
 * second step. A progress LiveData drives the loading view's visibility.
 */
package com.zenmerex.account.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonElement
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.R
import com.zenmerex.account.view.fragment.OneKeyBindFragment
import com.zenmerex.account.view.fragment.OneKeyLoginFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.BaseModel
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import account.viewmodel.AccountViewModel
import app.toolbar.BaseToolbar
import org.json.JSONObject

class OnKeyActivity : BaseToolbarActivity() {
    lateinit var loginViewModel: AccountViewModel
    var bindMode = false


    var loginAndBindKey = 1122

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // A missing extra falls back to 1122, which shows the login fragment; any other value, for
        // example 2, shows the bind fragment.
        loginAndBindKey = intent.getIntExtra("login_and_bind_key", 1122)
        // Fragments are added only on a fresh start, because after recreation the FragmentManager
        // restores the one already added.
        if (savedInstanceState == null && loginAndBindKey == 1122) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, OneKeyLoginFragment())
                .commitNowAllowingStateLoss()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, OneKeyBindFragment())
                .commitNowAllowingStateLoss()
        }

        loginViewModel.loginSuccess.observe(this, object : Observer<Boolean> {
            override fun onChanged(success: Boolean) {
                if (success) {
                    finish()
                }
            }
        })

        loginViewModel.loginResult.observe(this, object : Observer<BaseModel<JsonElement>?> {
            override fun onChanged(t: BaseModel<JsonElement>?) {
                // Reads as (ec or 0) != 0, so a null result or ec 0 keeps the screen open and any
                // nonzero code, for example 5, closes it.
                if (t?.ec ?: 0 != 0) {
                    finish()
                }
            }
        })

        findViewById<ImageView>(R.id.weixin_login_btn).setOnClickListener {
            loginViewModel.loginWithWeixin()

        }

        findViewById<ImageView>(R.id.qq_login_btn).setOnClickListener {

            AccountInitializer.qqApi.login(
                this,
                AccountInitializer.qqAppId,
                qqListener
            )
        }

        loginViewModel.progressVisibility.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                findViewById<View>(R.id.loading_view).apply {
                    // The observed Int is used directly as the View visibility constant.
                    visibility = integer!!
                }
            }
        })
    }

    /**
     * Created together with the activity, but it only touches loginViewModel from login callbacks,
     * which follow the button tap made after onCreate.
     */
    val qqListener: IUiListener = object : IUiListener{
        override fun onComplete(value: Any?) {
            val jsonObject = JSONObject(value.toString())
            // optString does not throw on a missing key, so a response without openid or
            // access_token still reaches qqLoginStep2.
            val openId = jsonObject.optString("openid")
            val token = jsonObject.optString("access_token")
            loginViewModel.qqLoginStep2(openId, token)
        }

        override fun onError(e: UiError?) {
        }

        override fun onCancel() {
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the QQ login result to the SDK, which reports it through qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }

    override fun getToolbarConfig(): BaseToolbar = super.getToolbarConfig().apply {
        layoutRes = -1
    }

}
