/*
 * Runs a one-step login screen. initData builds a LoginConfig through the overridable
 * createConfig, shows a shared loading state, and asks OnkeyHelper for the phone number. If a
 * number comes back, it then fetches a token map, hides loading, and uses the map's "source" to
 * pick the operator label and agreement. It also wires the main button to pass that map to the
 * config's login callback. If no number arrives, the host closes and LoginActivity opens with a
 * bind key that subclasses can change; the secondary button runs the config's skip callback.
 */
package com.zenmerex.account

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.ui.cement.agreement.AgreementTextView
import common.app.core.statistics.event.EventTracker
import common.app.launchActivity
import common.app.viewmodel.AccountViewModel
import common.base.utils.StatusBarUtils

open class OneKeyLoginFragment : BaseTabOptionListFragment() {
    /**
     * Only a permission result carrying this request code can trigger the denial toast in
     * onRequestPermissionsResult.
     */
    val permissionRequestCode = 0xc2
    override fun initView(view: View) {

    }

    override fun getLayoutRes() = R.layout.fragment_one_key_login

    /**
     * Assigned at the start of initData; the click listeners read it, so any access before
     * initData throws UninitializedPropertyAccessException.
     */
    private lateinit var property: LoginConfig
    /**
     * Open so subclasses can supply other button texts or callbacks; called once per initData. The
     * default login callback casts the host to OnKeyActivity to reach its view model and hands it
     * the token map.
     */
    open fun createConfig(): LoginConfig {
        val config = LoginConfig()
        config.buttonText = "一键登录"
        config.verifyCodeText = "更换手机号登录"
        config.onLoginCallback = { map ->
            val viewModel = (activity as OnKeyActivity).viewmodel
            viewModel.oneKeyLogin(map)
        }
        // Sets rebinding only when the host is an OnKeyActivity, then opens LoginActivity and
        // closes the current screen.
        config.onSkipCallback = {
            if (activity is OnKeyActivity) {
                (activity as OnKeyActivity).rebinding = true
            }
            val intent = Intent(activity, LoginActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
        return config
    }

    override fun initData() {
        // Must come first, because the listeners and button texts set further down all read
        // property.
        property = createConfig()
        StatusBarUtils.setStatusBarColor(activity, Color.parseColor("#33000000"))
        // The view model is scoped to the activity, so this loading flag is shared with the host;
        // the token observer sets it back to GONE.
        val viewModel = ViewModelProvider(activity!!).get(AccountViewModel::class.java)
        viewModel.loadingVisibility().value = View.VISIBLE
        val helper = OnkeyHelper()
        // The observer follows this fragment's lifecycle, and the label is written before the
        // branch, so an empty result still clears it.
        helper.preFetchPhoneNumber(activity!!).observe(this, { s ->
            requireView().findViewById<TextView>(R.id.phone_number_tv).text =
                    s
            if (s.isNullOrEmpty()) {
                // No number could be pre-fetched: fall back to the regular login page
                if (activity is OnKeyActivity) {
                    (activity as OnKeyActivity).rebinding = true
                }
                // The host is finished before the fallback launch, and the click event is recorded
                // with quick_login_is_success set to "0".
                activity?.finish()

                val args = Bundle()
                args.putInt("login_and_bind_key", getLoginAndBindKey())
                launchActivity(LoginActivity::class.java, args)
                EventTracker.track(
                        "click_quick_login_button",
                        mapOf("quick_login_is_success" to "0")
                )
            } else {
                // The token request starts only after a non-empty number. Its map is captured by
                // the button listener below and passed unchanged to onLoginCallback.
                helper.preFetchToken().observe(this, { map ->
                    viewModel.loadingVisibility().value =
                            View.GONE
                    StatusBarUtils.setStatusBarColor(activity, Color.WHITE)
                    // Each of the three recognised source codes sets both the operator label and
                    // the extra agreement entry. A missing or other source leaves both as the
                    // layout had them.
                    map["source"]?.let { source ->
                        when (source) {
                            "10086" -> {
                                requireView().findViewById<TextView>(R.id.operator_tv).text =
                                        "中国移动提供认证服务"
                                showAgreement(
                                        "《中国移动认证服务条款》", "https://wap.cmpassport.com/resources/html/contract.html"
                                )
                            }
                            "10000" -> {
                                requireView().findViewById<TextView>(R.id.operator_tv).text =
                                        "中国电信提供认证服务"
                                showAgreement(
                                        "《中国电信认证服务条款》", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"
                                )
                            }
                            "10010" -> {
                                requireView().findViewById<TextView>(R.id.operator_tv).text =
                                        "中国联通提供认证服务"
                                showAgreement(
                                        "《中国联通认证服务条款》", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"
                                )
                            }
                        }
                    }
                    // Until the token map arrives, this fragment sets no listener on the main
                    // button, so earlier taps do nothing from here.
                    requireView().findViewById<TextView>(R.id.one_key_login_btn)
                            .setOnClickListener {
                                property.onLoginCallback?.invoke(map)
                            }
                })
            }
        })
        // These listeners and texts are applied at once, without waiting for either pre-fetch to
        // finish.
        requireView().findViewById<TextView>(R.id.verify_code_login_btn)
                .setOnClickListener {
                    property.onSkipCallback?.invoke()
                }
        requireView().findViewById<ImageView>(R.id.back_btn)
                .setOnClickListener {
                    activity?.finish()
                }
        requireView().findViewById<TextView>(R.id.one_key_login_btn).text =
                property.buttonText
        requireView().findViewById<TextView>(R.id.verify_code_login_btn).text =
                property.verifyCodeText
    }

    /**
     * Joins the fixed consent sentence with the operator's terms name and builds three clickable
     * items: two fixed documents and the operator's terms, each wrapped as an in-app h5 route. The
     * view is looked up through activity, so the update is skipped if the activity or view is
     * null.
     */
    private fun showAgreement(userAgreementName: String, userAgreementUrl: String) {
        val agreementContent = "登录/注册代表您已阅读并同意用户协议和隐私政策以及"
        val list = ArrayList<AgreementTextView.AgreementItem>()
        list.add(AgreementTextView.AgreementItem("用户协议", "handsome://h5?url=https://www.company.example/agreement.html"))
        list.add(AgreementTextView.AgreementItem("隐私政策", "handsome://h5?url=https://www.company.example/privacy.html"))
        list.add(AgreementTextView.AgreementItem(userAgreementName, "handsome://h5?url=$userAgreementUrl"))
        val agreementTextBean = AgreementTextView.AgreementText(agreementContent + userAgreementName, list)
        activity?.findViewById<AgreementTextView>(R.id.tv_agreement_content)?.setAgreementData(
                agreementTextBean
        )
    }

    /**
     * Sent as login_and_bind_key to LoginActivity on the no-number path; subclasses override it to
     * pass another value.
     */
    open fun getLoginAndBindKey(): Int {
        return 1122
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as in a cancelled request, shows nothing; only a denial in the
        // first slot shows the toast.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "没有权限", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Holds what createConfig fills in; a null callback makes the matching button do nothing.
     */
    class LoginConfig {
        var buttonText: String = ""
        var verifyCodeText: String = ""
        var onLoginCallback: ((Map<String, String>) -> Unit)? = null
        var onSkipCallback: (() -> Unit)? = null
    }
}
