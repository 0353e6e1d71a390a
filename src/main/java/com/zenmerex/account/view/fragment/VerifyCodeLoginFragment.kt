/*
 * Drives the phone-number entry step of the code-login flow. loadData wires every control in one
 * pass. A TextWatcher mirrors whether the field is empty into the clear button, the fetch button's
 * clickability and background, and viewModel.loading, and it copies the raw text into
 * viewModel.pendingWxCode. The fetch button stacks VerifyCodeLoginReceiveFragment on top and asks
 * the AccountViewModel to send a code. The ViewModel is scoped to the activity, so the receive
 * fragment later reads the same pendingWxCode and countdown.
 */
package com.zenmerex.account.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import account.viewmodel.AccountViewModel
import app.analytics.GrowingIoHelper
import app.navigation.ActivityUtils
import com.zenmerex.account.R
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.base.BaseTabOptionListFragment

open class VerifyCodeLoginFragment : BaseTabOptionListFragment() {

    override fun initView(view: View) {


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_code_login
    }

    override fun loadData() {
        // activity!! throws if the fragment is detached. Inside run, `this` is the activity, so
        // ViewModelProvider returns the activity-scoped AccountViewModel that the receive fragment
        // also gets.
        activity!!.run {
            val viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
            requireView().findViewById<EditText>(R.id.phone_num_tv).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Text callbacks can arrive after the view is gone, so this returns early
                    // rather than letting the requireView() calls below throw.
                    if (view?.findViewById<EditText>(R.id.phone_num_tv) == null) return
                    // Each check reads the current text: typing "1" sets loading true, shows the
                    // clear button and makes fetch clickable; deleting back to "" reverses all
                    // three.
                    viewModel.loading.value = requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()
                    requireView().findViewById<ImageView>(R.id.phone_num_clear_btn).visibility = if (requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()) View.VISIBLE else View.GONE
                    requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).isClickable = requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()
                    if (requireView().findViewById<EditText>(R.id.phone_num_tv).text.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setBackgroundResource(
                            R.drawable.bg_c7b370_radius_22)
                    } else {
                        requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setBackgroundResource(
                            R.drawable.bg_dddddd_radius_20)
                    }
                    // Every keystroke overwrites pendingWxCode with the whole field, e.g. "138"
                    // after three digits. submitLogin later passes it with !! as the first
                    // argument to phoneNumLogin, and refetch resends to it.
                    viewModel.pendingWxCode = requireView().findViewById<EditText>(R.id.phone_num_tv).text.toString()
                }
            })


            // Starts in the empty-field background; clickability is switched off at the end of
            // loadData.
            requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setBackgroundResource(R.drawable.bg_dddddd_radius_20)
            // Setting empty text fires the watcher, so clearing also resets the fetch button, the
            // clear button and pendingWxCode.
            requireView().findViewById<ImageView>(R.id.phone_num_clear_btn).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().findViewById<EditText>(R.id.phone_num_tv).setText("")
                }
            })

            // Second clear control with the same effect as the one above.
            requireView().findViewById<ImageView>(R.id.clear_input_phone_number_btn).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().findViewById<EditText>(R.id.phone_num_tv).setText("")
                }
            })

            // Opens OnKeyActivity with an empty Bundle, then finishes the host activity so it is
            // no longer on the back stack.
            requireView().findViewById<TextView>(R.id.one_key_login_btn).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    ActivityUtils.startVisibleActivityWithBundle(
                        this@VerifyCodeLoginFragment, OnKeyActivity::class.java,Bundle()
                    )
                    activity?.finish()
                }
            })

            requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    activity?.run {
                        // The receive fragment is added over the current one, not replacing it, so
                        // back on that screen returns here. commitNow runs the add synchronously,
                        // before sendVerifyCode, and still commits after state has been saved.
                        supportFragmentManager?.beginTransaction()?.run {
                            this.add(R.id.fragment_container, VerifyCodeLoginReceiveFragment()).commitNowAllowingStateLoss()
                        }
                    }
                    // The code goes to the field text as it is at click time; analytics tags this
                    // click with type "0".
                    viewModel.sendVerifyCode(requireView().findViewById<EditText>(R.id.phone_num_tv).text.toString())
                    val params = mapOf(
                        "login_action_type" to "0"
                    )
                    GrowingIoHelper.track("click_getcode_button", params)
                }
            })



            // Removes this fragment and then closes the whole activity.
            requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    activity?.let {
                        it.supportFragmentManager?.beginTransaction()?.run {
                            remove(this@VerifyCodeLoginFragment).commitAllowingStateLoss()
                        }
                    }
                    activity?.finish()
                }
            })


            // Must come after setOnClickListener, which makes a View clickable; this keeps fetch
            // disabled until the watcher sees text.
            requireView().findViewById<TextView>(R.id.fetch_verify_code_btn).isClickable = false
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
