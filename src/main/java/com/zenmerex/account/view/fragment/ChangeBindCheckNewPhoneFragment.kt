/*
 * Reuses the parent phone-verification screen to verify a new phone number, switching the business
 * type to "bind" and changing the title and phone field. Once the code is checked, doNextStep
 * sends the new number together with the token held in the activity-scoped BlackListViewModel. It
 * then reports the outcome through firstStep. A back-stack listener is registered in loadData and
 * removed in onDestroyView. While registered, it sets the title again whenever this fragment is
 * the top fragment.
 */
package com.zenmerex.account.view.fragment

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import app.navigation.ActivityUtils
import account.viewmodel.BlackListViewModel
import app.network.Http
import app.util.KeyboardUtils

class ChangeBindCheckNewPhoneFragment : ChangeBindCheckOldPhoneFragment() {

    private var titleListener: FragmentManager.OnBackStackChangedListener? = null

    override fun getBizType(): String {
        return "bind"
    }

    /**
     * viewModel.mobile holds the token sent with the request and has to be non-null before this
     * runs.
     */
    override suspend fun doNextStep(viewModel: BlackListViewModel, phone: String, code: String) {
        val httpService = Http.instance.createService(
            AccountApi::class.java
        )
        val response = httpService.userSettingExchangePhone(
            mobile = phone, code = code, token = viewModel.mobile!!
        )
        KeyboardUtils.hideKeyboard(activity)
        if (response.ec == 0) {
            ActivityUtils.showToast(this, "换绑成功")
            viewModel.firstStep?.perform(BlackListViewModel.ActionType.DO_FETCH_BIND, BlackListViewModel.ActionState.START)
        } else if (response.ec == 900003) {
            val jsonElement =
                response.data
            val token = jsonElement?.asJsonObject?.get("token")?.asString
            viewModel.mobile = token
            viewModel.firstStep?.perform(BlackListViewModel.ActionType.DO_CHANGE_BIND, BlackListViewModel.ActionState.FAIL)
        }
    }

    override fun loadData() {
        super.loadData()
        val activity = activity!!
        // The view model is scoped to the activity, so this step shares the same instance, and the
        // same title LiveData, as the other steps.
        val viewModel: BlackListViewModel = ViewModelProvider(activity).get(BlackListViewModel::class.java)

        val listener = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // 当返回栈发生变化时，会被调用
                val fragmentManager = this@ChangeBindCheckNewPhoneFragment.activity?.supportFragmentManager
                val fragmentList = fragmentManager?.fragments
                val fragment = fragmentList?.last()
                // Returning to this step by popping a later fragment puts the title back.
                if (fragment == this@ChangeBindCheckNewPhoneFragment) viewModel.titleLiveData.value = "绑定新手机号"
            }
        }
        // The listener is kept in a field so onDestroyView can unregister this same instance;
        // otherwise it would stay registered on the activity's fragment manager.
        titleListener = listener
        activity.supportFragmentManager.addOnBackStackChangedListener(listener)

        viewModel.titleLiveData.value = "绑定新手机号"
        val textViewTitle: TextView = requireView().findViewById(R.id.title_tv)
        textViewTitle.text = "验证需要新绑定的手机号"

        val editTextPhone: EditText = requireView().findViewById(R.id.editTextPhone)
        // The field is enabled and emptied so the new number is typed into a blank, editable
        // field.
        editTextPhone.isEnabled = true
        requireView().findViewById<android.widget.EditText>(
            R.id.editTextPhone
        ).setText("")
    }

    override fun onDestroyView() {
        titleListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        titleListener = null
        super.onDestroyView()
    }

}
