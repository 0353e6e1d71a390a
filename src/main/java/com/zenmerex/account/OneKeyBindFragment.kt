/*
 * Reuses OneKeyLoginFragment for phone binding. It swaps in bind texts, sends the one-key result
 * to the host's bindPhone, and reports 1123 as its key, which OnKeyActivity treats as a non-login
 * mode.
 */
package com.zenmerex.account

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.common.startActivity

class OneKeyBindFragment : OneKeyLoginFragment() {
    override fun createConfig(): LoginConfig {
        return  LoginConfig().apply {
            buttonText = "一键绑定"
            verifyCodeText = "更换手机号绑定"
            onLoginCallback = {
                (activity as OnKeyActivity).viewmodel.bindPhone(it)
            }
            // This path flags rebinding on the host, opens LoginActivity with key 1123, then
            // finishes the host.
            onSkipCallback = {
                (activity as? OnKeyActivity)?.rebinding = true
                startActivity(LoginActivity::class.java, Bundle().apply {
                    putInt("login_and_bind_key",1123)
                })
                activity?.finish()
            }
        }
    }

    override fun getLoginAndBindKey(): Int {
        return 1123
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<TextView>(R.id.textView2).text ="绑定手机号"
        // Hides a view in the host activity, not in this fragment's own layout.
        activity?.run {
            findViewById<View>(R.id.include)?.visibility = View.GONE
        }
    }

}
