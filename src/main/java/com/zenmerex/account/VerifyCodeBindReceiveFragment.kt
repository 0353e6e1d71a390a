/*
 * Turns the code-input screen into a bind step by relabelling its submit button "绑定". Submitting
 * binds the phone number held in the shared AccountViewModel with the entered code instead of
 * logging in.
 */
package com.zenmerex.account

import android.widget.TextView

import com.util.view.KeyboardUtils
import com.common.account.AccountViewModel

/**
 * 验证码输入页面
 */

class VerifyCodeBindReceiveFragment : VerifyCodeLoginReceiveFragment() {


    override fun setupViews() {
        super.setupViews()

        requireView().findViewById<TextView>(R.id.login_tv).text = "绑定"
    }

    override fun loginWithCode(viewModel: AccountViewModel, content: String) {
        KeyboardUtils.hideKeyboard(activity)
        // Expects the shared view model to already hold a phone number; a null phone throws here.
        viewModel.bindPhone(viewModel.phone!!, content)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
