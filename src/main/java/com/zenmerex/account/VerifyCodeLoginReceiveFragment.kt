/*
 * A screen for logging in with a received verification code, built on the activity-scoped
 * AccountViewModel so that it shares the phone number and countdown with the activity. setupViews
 * wires the back button, observes the countdown to switch the refetch button between a disabled
 * countdown label and an active "request again" state, and sets up the code input. When every
 * digit is entered, CodeFinishListener hides the refetch button and shows a login button bound to
 * that code. Editing the code swaps them back.
 */
package com.zenmerex.account

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.ui.VerificationCodeView
import core.common.util.KeyboardUtils
import com.common.account.AccountViewModel
import core.meteor.base.analytics.Analytics

open class VerifyCodeLoginReceiveFragment : BaseTabOptionListFragment() {

    override fun setupViews() {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            // Removes only this fragment. Allowing state loss lets the removal go through even
            // after the activity has saved its state.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
        // Scoping to the activity shares this model with other fragments of the same activity. The
        // !! throws if the fragment is detached.
        val viewModel = ViewModelProvider(activity!!).get(AccountViewModel::class.java)
        // Each tick first puts the button back into its disabled look with a no-op listener, so
        // only the tick with time 1 leaves it enabled. For ticks 3, 2, 1, the label shows 3 and 2,
        // then switches to the request text at 1.
        viewModel.countdown().observe(this, { time ->
            requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).text = "重新获取（$time）"

            requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setOnClickListener (noopClickListener)
            requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setBackgroundResource(R.drawable.bg_dddddd_radius_20)

            if (time == 1) {
                requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).text = "获取验证码"
                requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setBackgroundResource(R.drawable.bg_c7b370_radius_22)
                requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).setOnClickListener {
                    // With no stored phone, no code is requested, but the click is still tracked.
                    viewModel.getPhone()?.let { phone ->
                        viewModel.requestCode(phone)
                    }
                    Analytics.instance.track(
                        "click_regetcode_button",
                        mapOf(
                            "login_action_type" to  if (this is VerifyCodeBindReceiveFragment) "1" else "0"
                        )
                    )
                }
            }
        })

        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setmEtTextColor(resources.getColor(R.color.color_333333))
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setmEtTextSize(resources.getDimension(R.dimen.sp_25))
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setmEtInputType(VerificationCodeView.InputType.NUMBER)
        // The listener holds the model so the finished code can be sent by loginWithCode.
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).setOnCodeFinishListener(CodeFinishListener(viewModel))
        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView).focusInput()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Open so subclasses can replace the login call. Hides the keyboard first.
     */
    open fun loginWithCode(viewModel: AccountViewModel, content: String) {
        KeyboardUtils.hide(activity)
        // Throws if the model holds no phone number.
        viewModel.login(viewModel.getPhone()!!, content)

        Analytics.instance.track(
            "click_login_button", mapOf(
            "login_action_type" to if (this is VerifyCodeBindReceiveFragment) "1" else "0"
            )
        )
    }

    inner class CodeFinishListener(private val viewModel: AccountViewModel) : VerificationCodeView.CodeListener {
        /**
         * The button's listener is rebuilt here, so it always submits the code from the latest
         * finish.
         */
        override fun onCodeFinish(view: View?, content: String) {
            requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.login_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.login_tv).setOnClickListener(ResendClickListener(content))
        }

        /**
         * Any edit hides the login button until the code is complete again.
         */
        override fun onCodeChanged(view: View?, content: String?) {
            requireView().findViewById<TextView>(R.id.refetch_verify_code_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.login_tv).visibility = View.GONE
        }

        inner class ResendClickListener(private val content:String): View.OnClickListener {
            override fun onClick(view: View?) {
                loginWithCode(viewModel, content)
            }

        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_receive_verify_code

    override fun onViewCreated(view: View?) {

    }

    // 空点击事件
    object noopClickListener  : View.OnClickListener {
        override fun onClick(view: View?) {

        }
    }

}
