/*
 * Reuses the verify-code login screen for binding a phone number. After the parent sets up the
 * layout, it relabels the buttons and sends the one-key button to OnKeyActivity with
 * login_and_bind_key 1123. Fetching a code adds VerifyCodeBindReceiveFragment over
 * fragment_container and requests a "bind" code from the activity-scoped AccountViewModel.
 */
package com.zenmerex.account.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import account.viewmodel.AccountViewModel
import app.analytics.GrowingIoHelper
import app.navigation.ActivityUtils.startVisibleActivityWithBundle
import com.zenmerex.account.R
import com.zenmerex.account.view.activity.OnKeyActivity

class VerifyCodeBindFragment : VerifyCodeLoginFragment() {

    override fun loadData() {
        super.loadData()
        requireView().findViewById<TextView>(R.id.textView2).text = "绑定手机号"
        requireView().findViewById<TextView>(R.id.one_key_login_btn).text = "一键绑定"
        // Scoped to the host activity, so the same instance outlives this fragment being covered
        // or removed.
        val accountViewModel: AccountViewModel =
            ViewModelProvider(activity!!).get(AccountViewModel::class.java)

        requireView().findViewById<TextView>(R.id.one_key_login_btn).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("login_and_bind_key", 1123)
            startVisibleActivityWithBundle(this@VerifyCodeBindFragment, OnKeyActivity::class.java, bundle)
            activity?.finish()
        }

        val fetchBtn = requireView().findViewById<TextView>(R.id.fetch_verify_code_btn)
        // setOnClickListener makes a view clickable, so the clickability left by the parent is
        // saved here and restored after the listener is replaced.
        val fetchClickable = fetchBtn.isClickable
        fetchBtn.setOnClickListener {
            // The code-entry fragment is added synchronously, before the code is requested.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(R.id.fragment_container, VerifyCodeBindReceiveFragment())
                ?.commitNowAllowingStateLoss()

            val phoneNum =
                requireView().findViewById<EditText>(R.id.phone_num_tv).text.toString()

            accountViewModel.sendVerifyCode(phoneNum, "bind")

            GrowingIoHelper.track("click_getcode_button", mapOf(Pair("login_action_type", "1")))

        }
        fetchBtn.isClickable = fetchClickable

        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            // Removes this fragment and then finishes the host activity.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)
                ?.commitAllowingStateLoss()
            activity?.finish()
        }
        // The host activity's include view is hidden while this screen is shown.
        activity?.findViewById<View>(R.id.include)?.visibility = View.GONE

    }
}
