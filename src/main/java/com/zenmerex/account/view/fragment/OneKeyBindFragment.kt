/*
 * Reuses the one-key login screen to bind a phone number. loadData relabels the header and hides
 * the activity's include view, and createConfig swaps the button texts and callbacks. The one-key
 * path passes its argument to onKeyBindMobile on the OnKeyActivity view model. The other path sets
 * bind mode, opens LoginActivity with key 1123 and finishes the current activity.
 */
package com.zenmerex.account.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.navigation.ActivityUtils
import com.zenmerex.account.R
import com.zenmerex.account.view.activity.LoginActivity
import com.zenmerex.account.view.activity.OnKeyActivity

class OneKeyBindFragment : OneKeyLoginFragment() {
    override fun loadData() {
        super.loadData()
        requireView().findViewById<TextView>(R.id.textView2).text = "绑定手机号"
        activity?.findViewById<View>(R.id.include)?.setVisibility(View.GONE)

    }

    override fun createConfig(): LoginConfig {
        return LoginConfig().apply {
            oneKeyText = "一键绑定"
            verifyCodeText = "更换手机号绑定"
            oneKeyCallback = {
                val oneKeyActivity = (activity as OnKeyActivity)
                oneKeyActivity.loginViewModel.onKeyBindMobile(it)
            }
            verifyCodeCallback = {
                val activity = activity
                if (activity is OnKeyActivity) {
                    activity.bindMode = true
                }
                val bundle = Bundle().apply {
                    putInt("login_and_bind_key", 1123)
                }
                ActivityUtils.startActivity(this@OneKeyBindFragment, LoginActivity::class.java, bundle)
                activity?.finish()
            }
        }
    }

    /**
     * Returns the same value that verifyCodeCallback puts in the Bundle under login_and_bind_key.
     */
    override fun getLoginAndBindKey(): Int = 1123
}
