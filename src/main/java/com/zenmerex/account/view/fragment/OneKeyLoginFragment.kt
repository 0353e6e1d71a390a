/*
 * Runs a one-key phone login screen. loadData first builds a LoginConfig through createConfig,
 * then shows the shared AccountViewModel progress and asks OnkeyHelper to pre-fetch the phone
 * number. An empty number sends the user to LoginActivity. A non-empty number triggers a token
 * pre-fetch, which hides the progress, sets the operator label and agreement text, and lets the
 * login button pass the token map to the config callback. Subclasses can override createConfig and
 * getLoginAndBindKey to change the texts, the callbacks and the key passed on to LoginActivity.
 */
package com.zenmerex.account.view.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.account.OnkeyHelper
import com.zenmerex.account.R
import com.zenmerex.account.view.activity.LoginActivity
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.ui.cement.agreement.AgreementTextView
import app.util.StatusBarUtils
import app.navigation.ActivityUtils
import app.image2.showSafely
import app.analytics.GrowingIoHelper
import account.viewmodel.AccountViewModel

open class OneKeyLoginFragment : BaseTabOptionListFragment() {

    /**
     * Assigned only in loadData. Every click listener reads it, so loadData must run before any
     * button is tapped.
     */
    private lateinit var property: LoginConfig
    private val permissionRequestCode = 194

    /**
     * Holds the button texts and click actions. The callbacks are invoked with ?., so a null
     * callback makes its button do nothing.
     */
    class LoginConfig {
        var oneKeyText = ""
        var verifyCodeText = ""
        var oneKeyCallback: ((map: Map<String, String>) -> Unit)? = null
        var verifyCodeCallback: (() -> Unit)? = null
    }

    open fun createConfig(): LoginConfig {
        var result = LoginConfig()
        result.oneKeyText = "一键登录"
        result.verifyCodeText = "更换手机号登录"
        // Receives the map emitted by preFetchToken and forwards it unchanged to onKeyLogin.
        result.oneKeyCallback = {
            var onKeyActivity = activity as OnKeyActivity
            onKeyActivity.loginViewModel.onKeyLogin(it)

        }
        // Sets bindMode only when the host is OnKeyActivity. It then opens LoginActivity and
        // finishes the host, so Back does not return to this screen.
        result.verifyCodeCallback = {
            if (activity is OnKeyActivity) {
                var onKeyActivity = activity as OnKeyActivity
                onKeyActivity.bindMode = true
            }
            startActivity(
                Intent(activity, LoginActivity::class.java)
            )
            activity?.finish()
        }
        return result
    }

    /**
     * Combines the two fixed agreements with one operator-specific entry. contentTips is both
     * appended to the sentence and used as the link label, so the clickable text matches. If the
     * activity is null or lacks the view, nothing is set.
     */
    fun showAgreementContent(contentTips: String, url: String) {
        var due = AgreementTextView.AgreementData("登录/注册代表您已阅读并同意用户协议和隐私政策以及$contentTips",
            ArrayList<AgreementTextView.Agreement>().apply {
                add(
                    AgreementTextView.Agreement(
                        "用户协议",
                        "handsome://h5?url=https://www.site.example/agreement.html"
                    )
                )
                add(
                    AgreementTextView.Agreement(
                        "隐私政策",
                        "handsome://h5?url=https://www.site.example/privacy.html"
                    )
                )
                add(AgreementTextView.Agreement(contentTips, "handsome://h5?url=$url"))
            })

        activity?.findViewById<AgreementTextView?>(R.id.tv_agreement_content)
            ?.setAgreementData(due)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_one_key_login
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) //权限回调
        {
            // Only the first result is checked. An empty array shows no toast.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                var toast = Toast.makeText(activity, "没有权限", Toast.LENGTH_SHORT)
                toast.showSafely()
            }
        }
    }


    override fun initView(rootView: View) {

    }

    override fun loadData() {
        // Must run before the listeners below are wired, since they read property.
        property = createConfig()

        StatusBarUtils.setStatusBarColor(activity, Color.parseColor("#33000000"))

        var accountViewModel =
            ViewModelProvider(activity!!).get(AccountViewModel::class.java)
        // Only the token observer hides this progress again. The empty-number path leaves it as
        // set here.
        accountViewModel.progressVisibility.value = View.VISIBLE
        var onkeyHelper = OnkeyHelper()
        onkeyHelper.preFetchPhoneNumber(activity!!).observe(this, Observer {
            requireView().findViewById<TextView>(R.id.phone_number_tv).setText(it)
            // A null or empty number means one-key login cannot proceed, so the user is routed to
            // the regular login screen.
            if (it.isNullOrEmpty()) {
                if (activity is OnKeyActivity) {
                    var onKeyActivity = activity as OnKeyActivity
                    onKeyActivity.bindMode = true
                }
                activity?.finish()
                // Passes getLoginAndBindKey() under "login_and_bind_key", so a subclass override
                // changes what LoginActivity receives.
                ActivityUtils.startVisibleActivityWithBundle(this, LoginActivity::class.java, Bundle().apply {
                    putInt("login_and_bind_key", getLoginAndBindKey())
                })
            } else {
                GrowingIoHelper.trackEvent("click_quick_login_button", mapOf("quick_login_is_success" to "true"))
                // Inside this observer, it is the token map and shadows the phone number.
                onkeyHelper.preFetchToken().observe(this, Observer {
                    accountViewModel.progressVisibility.value = View.GONE
                    StatusBarUtils.setStatusBarColor(activity, Color.parseColor("#FFFFFF"))
                    // "source" carries the operator's service number
                    when (it["source"]
                        ?: "") {
                        "10086" ->
                        {
                            // Only these three source values set the operator label and terms. Any
                            // other value, including a missing key read as "", matches no branch
                            // and leaves both untouched.
                            requireView().findViewById<TextView>(R.id.operator_tv).setText("中国移动提供认证服务")
                            showAgreementContent("《中国移动认证服务条款》", "https://wap.cmpassport.com/resources/html/contract.html")
                        }
                        "10010" ->
                        {
                            requireView().findViewById<TextView>(R.id.operator_tv).setText("中国联通提供认证服务")
                            showAgreementContent("《中国联通认证服务条款》", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true")
                        }
                        "10000" -> {
                            requireView().findViewById<TextView>(R.id.operator_tv).setText("中国电信提供认证服务")
                            showAgreementContent("《中国电信认证服务条款》", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true")
                        }
                    }

                    // The listener is attached only after a token arrives, and each emission
                    // replaces it with one that captures the newest map.
                    requireView().findViewById<TextView>(R.id.one_key_login_btn)
                        .setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View) {
                                property.oneKeyCallback?.invoke(it)
                            }

                        })
                })
            }
        })
        // Wired right away, regardless of how the pre-fetch ends.
        requireView().findViewById<TextView>(R.id.verify_code_login_btn)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    property.verifyCodeCallback?.invoke()
                }

            })

        requireView().findViewById<ImageView>(R.id.back_btn)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    activity?.finish()
                }

            })

        // Config texts replace whatever the layout defines.
        requireView().findViewById<TextView>(R.id.one_key_login_btn).setText(property.oneKeyText)
        requireView().findViewById<TextView>(R.id.verify_code_login_btn).setText(property.verifyCodeText)
    }


    /**
     * Default key sent to LoginActivity on the fallback path. Subclasses may override it.
     */
    open fun getLoginAndBindKey(): Int {
        return 1122
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
