/*
 * Reuses the verify-code login screen for binding a phone number. It calls the superclass setup
 * first, then relabels the texts and replaces its click listeners, because each view keeps only
 * its last listener. The one-key button opens OnKeyActivity with "login_and_bind_key" 1123.
 * Fetching a code adds VerifyCodeBindReceiveFragment, requests a "bind" code and tracks action
 * type "1".
 */
package com.zenmerex.account

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.common.Logger
import com.common.account.AccountViewModel
import com.common.support.track.event.Analytics

/**
 * 验证码绑定手机号页面
 */

class VerifyCodeBindFragment : VerifyCodeLoginFragment() {


    override fun initViews() {
        super.initViews()

        // Must run after super.initViews so these labels and listeners override the login ones.
        requireView().findViewById<TextView>(R.id.textView2).text = "绑定手机号"
        requireView().findViewById<TextView>(R.id.one_key_login_btn).text = "一键绑定"

        val viewModel = ViewModelProvider(activity!!).get(AccountViewModel::class.java)

        // Replaces the superclass listener, which would start OnKeyActivity without the bind flag.
        requireView().findViewById<TextView>(R.id.one_key_login_btn).setOnClickListener {

            Logger.startActivity(this, OnKeyActivity::class.java, Bundle().apply {
                putInt("login_and_bind_key", 1123)
            })
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setOnClickListener {


            // commitNow adds the code-input fragment synchronously, so it is already on screen
            // when the code request is sent.
            activity?.supportFragmentManager?.beginTransaction()?.run {
                add(R.id.fragment_container, VerifyCodeBindReceiveFragment())
            }?.commitNowAllowingStateLoss()
            viewModel.fetchCode(requireView().findViewById<EditText>(R.id.phone_num_tv).text.toString(), "bind")
            //点击获取验证码 0 1
            Analytics.track("click_getcode_button", mapOf("login_action_type" to "1"))
        }
        // The superclass disables this button at the end of its setup, and setting a listener
        // makes it clickable again; this line re-evaluates it from the current text, e.g. an empty
        // field leaves it unclickable.
        requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).isClickable = requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()


        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.run {
                remove(this@VerifyCodeBindFragment)
            }?.commitAllowingStateLoss()
            activity?.finish()

        }

        // Hides the host activity's view with id include, if the activity has one.
        activity?.findViewById<View>(R.id.include)?.visibility = View.GONE

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
