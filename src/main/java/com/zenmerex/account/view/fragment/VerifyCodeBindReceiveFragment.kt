/*
 * Code-entry step of phone binding: relabels the submit button and sends the entered code to
 * phoneNumBind instead of logging in.
 */
package com.zenmerex.account.view.fragment

import android.widget.TextView
import app.util.KeyboardUtils
import account.viewmodel.AccountViewModel
import com.zenmerex.account.R

class VerifyCodeBindReceiveFragment : VerifyCodeLoginReceiveFragment() {

    override fun submitLogin(viewModel: AccountViewModel, content: String) {
        KeyboardUtils.hideKeyboard(activity)
        viewModel.phoneNumBind(
            viewModel.pendingWxCode!!,
            content
        )
    }

    override fun loadData() {
        super.loadData()
        requireView().findViewById<TextView>(R.id.login_tv).text = "绑定"

    }
}
