/*
 * Login screen. An intent extra chooses what the fragment container holds: the verification-code
 * login fragment or the phone binding fragment. WeChat and QQ buttons sit beside it. Every sign-in
 * path ends in AccountViewModel. The activity finishes when loginSuccess emits true and copies
 * loadingVisibility onto the loading view. The QQ SDK returns its result through onActivityResult,
 * which hands it to qqListener; that listener pulls openid and access_token and passes them to the
 * view model.
 */
package com.zenmerex.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.ui.cement.agreement.AgreementTextView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import lib.app.account.AccountViewModel
import lib.app.ui.toolbar.ToolbarActionBase
import lib.base.util.StatusBarUtils
import org.json.JSONObject

class LoginActivity : BaseToolbarActivity() {

    /**
     * Assigned in onCreate before any click listener or QQ callback can use it.
     */
    lateinit var viewmodel: AccountViewModel

    // 1122 shows the login page, any other value the phone binding page
    private var loginAndBindKey = 1122

    fun setLoginAndBindKey(loginAndBindKey: Int) {
        this.loginAndBindKey = loginAndBindKey
    }

    fun getLoginAndBindKey() = loginAndBindKey


    /**
     * Keeps the base toolbar configuration and changes only its colour.
     */
    override fun getToolbarConfig(): ToolbarActionBase {
        val config = super.getToolbarConfig()
        config.setToolbarColor(Color.WHITE)
        return config
    }
    /**
     * 腾讯登录回调
     */
    val qqListener = object : IUiListener {
        // The SDK result is read as JSON text. optString returns an empty string for a missing
        // key, and that value is passed to loginQq unchanged.
        override fun onComplete(o: Any?) {
            val jsonObject = JSONObject(o.toString())
            val openId = jsonObject.optString("openid")
            val token = jsonObject.optString("access_token")
            viewmodel.loginQq(openId, token)
        }

        // Cancel and error leave the screen as it is, with no message.
        override fun onCancel() {

        }

        override fun onError(p0: UiError?) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the Tencent SDK never delivers the login result to qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A missing extra falls back to 1122, so a plain launch shows the login fragment.
        setLoginAndBindKey(intent.getIntExtra("login_and_bind_key", 1122))
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        viewmodel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // After recreation the FragmentManager restores the existing fragment, so a fragment is
        // added only on a fresh start. For example, key 1122 adds VerifyCodeLoginFragment and key
        // 2 adds VerifyCodeBindFragment. commitNowAllowingStateLoss runs the transaction at once.
        if (savedInstanceState == null && getLoginAndBindKey() == 1122) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fragment_container, VerifyCodeLoginFragment())
            }.commitNowAllowingStateLoss()
        }else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fragment_container, VerifyCodeBindFragment())
            }.commitNowAllowingStateLoss()
        }

        findViewById<ImageView>(R.id.weixin_login_btn).setOnClickListener {
            viewmodel.loginWeixin()
        }

        findViewById<ImageView>(R.id.qq_login_btn).setOnClickListener {
            // Passes this activity and qqListener, so the result comes back through
            // onActivityResult above.
            AccountInitializer.tencent.login(this@LoginActivity, AccountInitializer.qqScope, qqListener)
        }
        viewmodel.loginSuccess.observe(this, Observer<Boolean> {
            // The comparison with true also covers a null emission, which does nothing.
            if (it == true) {
                finish()
            }
        })
        viewmodel.loadingVisibility.observe(this, Observer {
            // The LiveData carries a View visibility constant that is applied directly.
            findViewById<View>(R.id.loading_view).visibility = it
        })

        setupAgreementText()
    }

    /**
     * 显示用户协议，点击打开h5页面
     */
    private fun setupAgreementText() {
        // Both link labels appear word for word in this sentence.
        val text = "登录/注册代表您已阅读并同意用户协议和隐私政策"

        val urlList = mutableListOf<AgreementTextView.AgreementItem>()
        // Each item pairs a label with an app-scheme link whose url query holds the https page to
        // open.
        urlList.add(AgreementTextView.AgreementItem("用户协议", "handsome://h5?url=https://www.app.example/agreement.html"))
        urlList.add(AgreementTextView.AgreementItem("隐私政策", "handsome://h5?url=https://www.app.example/privacy.html"))

        val data = AgreementTextView.AgreementData(text, urlList)

        findViewById<AgreementTextView>(R.id.tv_agreement_content).setAgreementData(data)
    }
}
