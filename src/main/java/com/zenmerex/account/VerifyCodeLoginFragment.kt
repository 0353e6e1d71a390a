/*
 * Phone-number entry screen for verify-code login. An activity-scoped AccountViewModel is shared
 * with the code-input fragment it opens. Every text change updates phoneValid, the clear button's
 * visibility, the fetch button's clickability and background, and then calls checkPhone. The fetch
 * button stacks VerifyCodeLoginReceiveFragment into fragment_container and requests a code,
 * tracked as action type "0". Subclasses call initViews and then override labels and listeners.
 */
package com.zenmerex.account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.zenmerex.base.BaseTabOptionListFragment

import com.common.Logger
import com.common.account.AccountViewModel
import com.common.support.track.event.Analytics

/**
 * 验证码登录页面
 */

open class VerifyCodeLoginFragment : BaseTabOptionListFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_code_login
    }

    /**
     * Left empty; all view setup happens in initViews.
     */
    override fun onViewCreated(view: View) {

    }

    override fun initViews() {
        // Scoped to the activity so the code-input fragment sees the same phone state; activity!!
        // throws if the fragment is detached.
        val viewModel = ViewModelProvider(activity!!).get(AccountViewModel::class.java)


        // Only onTextChanged does work; the other two callbacks are empty.
        requireView().findViewById<EditText>(R.id.phone_num_tv).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Validity here only means non-empty; any format check is left to checkPhone
                // below.
                viewModel.phoneValid.value = requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()
                requireView().findViewById<ImageView>(R.id.phone_num_clear_btn).visibility = if (requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).isClickable = requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()

                // For example, typing "1" switches to the bg_c7b370 background, and clearing the
                // field switches back to bg_dddddd.
                if (requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setBackgroundResource(R.drawable.bg_c7b370_radius_22)
                } else {
                    requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setBackgroundResource(R.drawable.bg_dddddd_radius_20)
                }

                viewModel.checkPhone(requireView().findViewById<EditText>(R.id.phone_num_tv).text.toString())

            }
        })

        // Starts grey; it is only recomputed on the next text change.
        requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setBackgroundResource(R.drawable.bg_dddddd_radius_20)

        requireView().findViewById<ImageView>(R.id.phone_num_clear_btn).setOnClickListener {
            // setText("") fires the watcher, so validity, clear button and fetch button all reset
            // to the empty state.
            requireView().findViewById<EditText>(R.id.phone_num_tv).setText("")

        }

        requireView().findViewById<ImageView>(R.id.clear_input_phone_number_btn).setOnClickListener {
            // A second clear control with the same effect as phone_num_clear_btn.
            requireView().findViewById<EditText>(R.id.phone_num_tv).setText("")

        }

        requireView().findViewById<TextView>(R.id.one_key_login_btn).setOnClickListener {
            Logger.startActivity(this, OnKeyActivity::class.java, Bundle())
            activity?.finish()
        }

        // Only reachable once text exists, since the button is unclickable while the field is
        // empty.
        requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setOnClickListener {
            // Synchronous commit puts the code-input fragment on screen before fetchCode runs.
            activity?.supportFragmentManager?.beginTransaction()?.run {
                add(R.id.fragment_container, VerifyCodeLoginReceiveFragment())
            }?.commitNowAllowingStateLoss()
            viewModel.fetchCode(requireView().findViewById<EditText>(R.id.phone_num_tv).text.toString())
            //点击
            Analytics.track("click_getcode_button", mapOf("login_action_type" to "0"))
        }

        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            // Removes this fragment and then finishes the host activity.
            activity?.supportFragmentManager?.beginTransaction()?.run {
                remove(this@VerifyCodeLoginFragment)
            }?.commitAllowingStateLoss()
            activity?.finish()
        }

        // Must follow the setOnClickListener calls, which make the view clickable; the button
        // stays disabled until text is typed.
        requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).isClickable = false

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
