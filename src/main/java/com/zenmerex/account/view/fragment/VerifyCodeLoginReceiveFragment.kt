/*
 * Runs the code-entry step shown over the phone-number screen. loadData takes the activity-scoped
 * AccountViewModel and observes its countdown to relabel the refetch control. It also sets up the
 * VerificationCodeView, whose CodeFinishListener swaps between the refetch and login controls; the
 * login control calls submitLogin with the typed code. Both submitLogin and the refetch handler
 * reuse viewModel.pendingWxCode, stored by the earlier screen, and report analytics type "1" for a
 * VerifyCodeBindReceiveFragment and "0" otherwise.
 */
package com.zenmerex.account.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import account.viewmodel.AccountViewModel
import app.analytics.GrowingIoHelper
import app.util.KeyboardUtils
import com.zenmerex.account.R
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.ui.VerificationCodeView

open class VerifyCodeLoginReceiveFragment :  BaseTabOptionListFragment() {

    override fun initView(view: View) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_receive_verify_code
    }

    override fun loadData() {
        // Removes only this fragment and leaves the activity open.
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.run {
                    supportFragmentManager?.beginTransaction()?.run {
                        remove(this@VerifyCodeLoginReceiveFragment).commitAllowingStateLoss()
                    }
                }
            }
        })

        val viewModel = ViewModelProvider(activity!!).get(AccountViewModel::class.java)
        // Every tick first resets the control to the countdown look with the no-op handler; t=5,
        // for example, shows the refetch label with (5). Only at t==1 is it relabelled and given a
        // working handler, so taps earlier do nothing.
        viewModel.countdown.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).text = "重新获取" + "（" + t + "）"
                requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setOnClickListener(RefetchNoOpClickListener)
                requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setBackgroundResource(R.drawable.bg_dddddd_radius_20)
                if (t == 1) {
                    requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).text = "获取验证码"
                    requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setBackgroundResource(R.drawable.bg_c7b370_radius_22)
                    requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // With a null pendingWxCode nothing is sent, but the click is still
                            // tracked.
                            viewModel.pendingWxCode?.let { viewModel.sendVerifyCode(it) }
                            val params = mapOf(
                                "login_action_type" to if (this@VerifyCodeLoginReceiveFragment is VerifyCodeBindReceiveFragment) "1" else "0"
                            )
                            GrowingIoHelper.track("click_regetcode_button", params)
                        }
                    })
                }
            }
        })
        // Styles the code input: fixed text colour and size, numeric input.
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setmEtTextColor(resources.getColor(R.color.color_333333))
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setmEtTextSize(resources.getDimension(R.dimen.sp_25))
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setmEtInputType(VerificationCodeView.InputType.NUMBER)
        //设置验证码输入完成的监听
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setOnCodeFinishListener(CodeFinishListener(this, viewModel))
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).refresh()

    }

    /**
     * Hides the keyboard, then logs in with pendingWxCode and the entered code. pendingWxCode!!
     * throws if the phone screen never stored any text.
     */
    open fun submitLogin(viewModel: AccountViewModel, content: String) {
        KeyboardUtils.hideSoftInput(activity)
        viewModel.phoneNumLogin(viewModel.pendingWxCode!!, content)
        val params = mapOf(
            "login_action_type" to if (this is VerifyCodeBindReceiveFragment) "1" else "0"
        )
        GrowingIoHelper.track("click_login_button", params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
