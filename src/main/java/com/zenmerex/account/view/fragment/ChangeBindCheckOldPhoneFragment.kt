/*
 * Runs the first step of changing a bound phone number: a locked field shows the view model's
 * wechat value, the user requests a code for it, then confirms with that code. Sending calls
 * sendVerifyCode with getBizType and, on ec 0, starts a 60-second countdown on the send button.
 * Confirm runs doNextStep, which verifies the old phone, stores the returned token in mobile and
 * adds ChangeBindCheckNewPhoneFragment. A back-stack listener registered in loadData and removed
 * in onDestroyView restores the title whenever this fragment is topmost again.
 */
package com.zenmerex.account.view.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import account.viewmodel.BlackListViewModel as PhoneManagerViewModel
import app.network.Http
import app.navigation.viewModelScope
import app.util.KeyboardUtils
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class ChangeBindCheckOldPhoneFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_change_bind
    }

    /**
     * Open so a subclass can send a different type with the code request.
     */
    open fun getBizType(): String = "exchange"

    /**
     * Holds the exact instance added in loadData so onDestroyView can unregister it.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun loadData() {
        // Activity-scoped, so title, wechat and mobile are shared with any fragment that gets this
        // view model from the same activity.
        val phoneManagerViewModel = ViewModelProvider(activity!!).get(PhoneManagerViewModel::class.java)

        // Restore the title when this fragment is back on top of the stack
        val listener = FragmentManager.OnBackStackChangedListener {
            // The newest fragment is last in the list because the next step is added, not
            // replaced.
            if (activity?.supportFragmentManager?.fragments?.lastOrNull() == this) {
                phoneManagerViewModel.titleLiveData.value = "更换手机号"
            }
        }
        backStackListener = listener
        activity?.supportFragmentManager?.addOnBackStackChangedListener(listener)

        phoneManagerViewModel.titleLiveData.value = "更换手机号"
        requireView().findViewById<EditText>(R.id.editTextPhone).setText(
            phoneManagerViewModel.wechat ?: ""
        )
        requireView().findViewById<EditText>(R.id.editTextPhone).isEnabled = false

        requireView().findViewById<Button>(R.id.send_verity_code_btn)
            .setOnClickListener {
                viewModel.viewModelScope.launch {
                    val accountApi = Http.instance.createService(AccountApi::class.java)
                    val phone =
                        requireView().findViewById<EditText>(R.id.editTextPhone).text.toString()
                    val response = accountApi.sendVerifyCode(phone, type = getBizType())
                    // On a non-zero ec the button stays enabled, so the user can retry at once.
                    if (response.ec != 0) return@launch
                    requireView().findViewById<Button>(R.id.send_verity_code_btn).isClickable =
                        false
                    requireView().findViewById<Button>(R.id.send_verity_code_btn)
                        .setBackgroundResource(R.drawable.bg_dddddd_radius_2)
                    // 60 second countdown before a new code can be requested
                    repeat(60) {
                        requireView().findViewById<Button>(R.id.send_verity_code_btn).text =
                            "重新获取 ${60 - it}S"
                        delay(1000)
                        if (it == 59) {
                            requireView().findViewById<Button>(R.id.send_verity_code_btn)
                                .isClickable = true
                            requireView().findViewById<Button>(R.id.send_verity_code_btn)
                                .setBackgroundResource(R.drawable.bg_333333_radius_2)
                            requireView().findViewById<Button>(R.id.send_verity_code_btn).text =
                                "重新获取"
                        }
                    }
                }
            }

        requireView().findViewById<EditText>(R.id.editTextNumber)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Null and empty both count as empty; the clickable flag and background change
                    // together.
                    val isEmpty = s.isNullOrEmpty()
                    requireView().findViewById<Button>(R.id.confirm_btn).isClickable = !isEmpty
                    requireView().findViewById<Button>(R.id.confirm_btn)
                        .setBackgroundResource(if (isEmpty) R.drawable.bg_dddddd_radius_22 else R.drawable.bg_333333_radius_22)
                }

            })


        // The listener reads the field texts when clicked, not when it is set up.
        class ConfirmClickListener(
            val fragment: ChangeBindCheckOldPhoneFragment,
            val phoneManagerViewModel: PhoneManagerViewModel
        ) :
            View.OnClickListener {

            override fun onClick(v: View?) {
                val viewModel  = fragment.viewModel
                viewModel.viewModelScope.launch {
                    val phone =
                        fragment.requireView().findViewById<EditText>(R.id.editTextPhone)
                            .text.toString()
                    val verifyCode =
                        fragment.requireView().findViewById<EditText>(R.id.editTextNumber)
                            .text.toString()
                    fragment.doNextStep(phoneManagerViewModel, phone, verifyCode)
                }
            }
        }

        requireView().findViewById<Button>(R.id.confirm_btn)
            .setOnClickListener(ConfirmClickListener(this, phoneManagerViewModel))
        // The watcher only reacts to later edits, so the starting clickable state is taken from
        // the current text; the background is not set here.
        requireView().findViewById<Button>(R.id.confirm_btn).isClickable =
            !requireView().findViewById<EditText>(R.id.editTextNumber).text.isNullOrEmpty()
    }

    /**
     * Open hook for the confirm step; phone is unused here because only the code is sent for
     * verification.
     */
    open suspend fun doNextStep(
        phoneManagerViewModel: PhoneManagerViewModel,
        phone: String,
        verifyCode: String
    ) {
        val accountApi = Http.instance.createService(AccountApi::class.java)

        val response = accountApi.verifyOldPhone(verifyCode)
        // A non-zero ec gives no message and no navigation.
        if (response.ec == 0) {
            KeyboardUtils.hideSoftInput(activity)

            // If data or token is missing, mobile becomes null but navigation still goes ahead.
            val mobileToken =
                response.data?.asJsonObject?.get("token")?.asString
            phoneManagerViewModel.mobile = mobileToken
            activity?.let {
                // addToBackStack keeps this fragment underneath, so going back returns here and
                // the listener restores the title.
                it.supportFragmentManager.beginTransaction().add(R.id.fragment_container, ChangeBindCheckNewPhoneFragment()).addToBackStack(null).commitAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }

    override fun initView(root: View) {
    }
}
