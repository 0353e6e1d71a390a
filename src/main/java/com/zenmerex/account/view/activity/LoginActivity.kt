/*
 * Handles sign-in, showing either a verification-code login fragment or a bind fragment, chosen by
 * an intent extra. It also offers WeChat and QQ login buttons. QQ results come back through
 * `onActivityResult` and the Tencent SDK into `qqListener`, which passes the openid and token to
 * the view model's second login step. Observers on the view model's LiveData close the screen when
 * login succeeds or a result carries a nonzero ec. Another observer toggles the loading view.
 */
package com.zenmerex.account.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.R
import com.zenmerex.account.view.fragment.VerifyCodeBindFragment
import com.zenmerex.account.view.fragment.VerifyCodeLoginFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.ui.cement.agreement.AgreementTextView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import app.util.StatusBarUtils
import account.viewmodel.AccountViewModel
import app.toolbar.BaseToolbar
import org.json.JSONObject

class LoginActivity : BaseToolbarActivity() {

    lateinit var viewmodel: AccountViewModel
    /**
     * A value of 1122, also the default when the extra is absent, selects the login fragment; any
     * other value selects the bind fragment.
     */
    var loginMode = 1122
    fun setupAgreement() {
        val listData = mutableListOf<AgreementTextView.Agreement>()
        listData.add(AgreementTextView.Agreement("用户协议","handsome://h5?url=https://www.app.example/agreement.html"))
        listData.add(AgreementTextView.Agreement("隐私政策","handsome://h5?url=https://www.app.example/privacy.html"))
        val aData =  AgreementTextView.AgreementData("登录/注册代表您已阅读并同意用户协议和隐私政策", listData)
        findViewById<AgreementTextView>(R.id.tv_agreement_content).setAgreementData(aData)
    }


    /**
     * Parses the response's string form as JSON, and `JSONObject` throws if that text is not valid
     * JSON. `optString` yields an empty string for a missing key, so step two can receive blank
     * values. Cancel and error are ignored and leave the screen open.
     */
    val qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            val jsonResponse = JSONObject(response.toString())
            val openId = jsonResponse.optString("openid")
            val accessToken = jsonResponse.optString("access_token")
            viewmodel.qqLoginStep2(openId, accessToken)
        }

        override fun onCancel() {}

        override fun onError(error: UiError?) {}

    }

    /**
     * Passes the result on to the Tencent SDK so that the QQ login outcome reaches `qqListener`.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginMode = intent.getIntExtra("login_and_bind_key", 1122)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        viewmodel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // Fragments are only added on a fresh start, because after recreation the fragment manager
        // restores the existing one and adding again would duplicate it.
        if(savedInstanceState == null && loginMode == 1122) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, VerifyCodeLoginFragment())
                .commitNowAllowingStateLoss()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, VerifyCodeBindFragment())
                .commitNowAllowingStateLoss()
        }
        findViewById<ImageView>(R.id.weixin_login_btn).setOnClickListener {
            viewmodel.loginWithWeixin()
        }
        findViewById<ImageView>(R.id.qq_login_btn).setOnClickListener {
            AccountInitializer.qqApi.login(this, AccountInitializer.qqAppId, qqListener)
        }
        viewmodel.loginSuccess.observe(this, Observer {
                isSuccess ->
            if (isSuccess) {
                finish()
            }
        })
        // A non-null result with any nonzero ec also finishes the activity, so a failed login
        // closes the screen as well.
        viewmodel.loginResult.observe(this, Observer {
                result ->
            if(result!= null && result.ec != 0) {
                finish()
            }
        })
        viewmodel.progressVisibility.observe(this, Observer{
                visible ->
            findViewById<View>(R.id.loading_view).visibility = visible
        })
        setupAgreement()
    }


    override fun getToolbarConfig(): BaseToolbar = super.getToolbarConfig().apply {
        // Sets `layoutRes` to -1 on the base toolbar config while keeping the rest of it.
        this.layoutRes = -1
    }
}
