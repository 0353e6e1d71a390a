/*
 * Reacts to VerificationCodeView callbacks by toggling which of the fragment's two controls is
 * visible: the refetch label or the login button. showLoginButton also gives the login button a
 * listener that carries the entered content to fragment.submitLogin, together with the shared
 * AccountViewModel. Views are looked up through requireView() on every call, so callbacks must
 * arrive while the fragment's view exists.
 */
package com.zenmerex.account.view.fragment

import android.view.View
import android.widget.TextView
import account.viewmodel.AccountViewModel
import com.zenmerex.account.R
import com.zenmerex.ui.VerificationCodeView

internal class CodeFinishListener( private  val fragment: VerifyCodeLoginReceiveFragment,  private val viewModel: AccountViewModel) : VerificationCodeView.OnCodeFinishListener {
    override fun showRefetchButton(view: View?, content: String?) {
        fragment.requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).visibility = View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.login_tv).visibility = View.GONE
    }

    override fun showLoginButton(view: View?, content: String) {
        fragment.requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.login_tv).visibility = View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.login_tv).setOnClickListener(LoginButtonClickListener(content))
    }

    /**
     * Inner class, so it can reach the outer fragment and viewModel and needs only the entered
     * content.
     */
    inner class LoginButtonClickListener(private val content: String) : View.OnClickListener {

        override fun onClick(v: View?) {
            fragment.submitLogin(viewModel, content)
        }
    }
}
