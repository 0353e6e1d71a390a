/*
 * Shows the account's phone, QQ, WeChat and identity-verification bindings and routes taps on each
 * entry to the step handlers of the activity-scoped BlackListViewModel. loadData fetches the
 * bindings over Http and fills each TextView with the bound label or a fixed prompt. It picks each
 * click action by whether that binding exists, then publishes the result to bindsLiveData. It also
 * registers the fragment as a back-stack listener and as an IH5PostNotification server, so a
 * finish_account_verification message triggers a reload. onDetach undoes both registrations.
 */
package com.zenmerex.account.view.fragment

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.h5.IH5PostNotification
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import com.zenmerex.router.scheme.SchemeGoto
import account.viewmodel.BlackListViewModel
import app.network.Http
import app.navigation.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class BindInfoFragment: BaseTabOptionSimpleFragment(), FragmentManager.OnBackStackChangedListener, IH5PostNotification {
    /**
     * No view setup happens here; every view is looked up and filled inside loadData once the
     * request returns.
     */
    override fun initView(view: View) = Unit

    override fun getLayoutId(): Int = R.layout.fragment_bind_info

     fun reloadBinds(){
        loadData()
    }

    override fun onBackStackChanged() {
        // Only the fragment at the top of the activity's fragment list resets the shared title, so
        // returning to this screen from a pushed page restores it.
        val lastFragment = activity?.supportFragmentManager?.fragments?.lastOrNull()
        if(lastFragment == this){
            // The view model is scoped to the activity, so the title, the step handlers and
            // bindsLiveData are shared with the other account fragments.
            val model = ViewModelProvider(activity!!).get(BlackListViewModel::class.java)
            model.getTitleLiveData().value = "账号管理"
        }
    }

    override fun loadData() {
        if(activity == null){
            return
        }
        val model = ViewModelProvider(activity!!).get(BlackListViewModel::class.java)
        // Removing before adding keeps a single listener registration when loadData runs again
        // through reloadBinds.
        activity?.supportFragmentManager?.removeOnBackStackChangedListener(this)
        activity?.supportFragmentManager?.addOnBackStackChangedListener(this)
        model.getTitleLiveData().value = "账号管理"
        viewModel.viewModelScope.launch {
            val api = Http.instance.createService(AccountApi::class.java)
            val result = api.userSettingBinds()
            // Any nonzero ec leaves the views and their listeners exactly as they were before the
            // call.
            if(result.ec == 0){
                val phone = result.data?.binds?.phone
                val phoneTv = requireView().findViewById<TextView>(R.id.bind_phone_num_tv)
                if(phone == null){
                    phoneTv.text = "点击绑定"
                    // The flag on the current user is read later by the verification click handler
                    // to decide whether to ask for a phone binding first.
                    AccountInitializer.currentUser?.is_bind_phone = false
                    phoneTv.setOnClickListener {
                        model.firstStep?.perform(BlackListViewModel.ActionType.DO_BIND, BlackListViewModel.ActionState.START)
                    }
                }else{
                    AccountInitializer.currentUser?.is_bind_phone = true
                    phoneTv.text = result.data?.binds?.phone?.label
                    // The phone label is stored in the model's wechat field as it stands.
                    model.wechat = result.data?.binds?.phone?.label
                    phoneTv.setOnClickListener {
                        model.firstStep?.perform(
                            BlackListViewModel.ActionType.DO_CHANGE_BIND,
                            BlackListViewModel.ActionState.START
                        )
                    }
                }
                val qq = result.data?.binds?.qq
                val qqTv = requireView().findViewById<TextView>(R.id.bind_qq_tv)
                // For each provider, a missing binding offers DO_BIND and an existing one offers
                // DO_UN_BIND, each on its own step: secondStep for WeChat, thirdStep for QQ.
                if(qq == null){
                    qqTv.text = "点击绑定"
                    qqTv.setOnClickListener { model.thirdStep?.perform(BlackListViewModel.ActionType.DO_BIND, BlackListViewModel.ActionState.START) }
                }else{
                    qqTv.text = result.data?.binds?.qq?.label
                    qqTv.setOnClickListener { model.thirdStep?.perform(BlackListViewModel.ActionType.DO_UN_BIND, BlackListViewModel.ActionState.START) }
                }
                val wechat = result.data?.binds?.weixin
                val wechatTv = requireView().findViewById<TextView>(R.id.bind_wechat_tv)
                if(wechat == null){
                    wechatTv.text = "点击绑定"
                    wechatTv.setOnClickListener { model.secondStep?.perform(BlackListViewModel.ActionType.DO_BIND, BlackListViewModel.ActionState.START) }
                }else{
                    wechatTv.text = result.data?.binds?.weixin?.label
                    wechatTv.setOnClickListener(View.OnClickListener { model.secondStep?.perform(BlackListViewModel.ActionType.DO_UN_BIND, BlackListViewModel.ActionState.START) })
                }
                val auth = result.data?.binds?.auth
                val authLayout = requireView().findViewById<RelativeLayout>(R.id.bind_auth_container)
                // A null auth hides the whole verification row, but the code still sets the row's
                // text below, in that case to null.
                authLayout.visibility = if (auth == null) View.GONE else View.VISIBLE
                val authTv = requireView().findViewById<TextView>(R.id.bind_auth_tv)
                // Both an unverified auth and a null auth take this branch, because `!= true` also
                // matches null.
                if(auth?.verified != true){
                    authTv.text = auth?.label
                    authTv.setOnClickListener {
                        // Verification needs a bound phone first
                        if (AccountInitializer.currentUser?.is_bind_phone == false) {
                            val dialog = MaterialAlertDialogBuilder(activity!!, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                            dialog.setMessage("为了保证账号安全，请先绑定手机号")
                            dialog.setPositiveButton("绑定手机") { di, _ ->
                                di?.dismiss()
                                model.firstStep?.perform(
                                    BlackListViewModel.ActionType.DO_BIND,
                                    BlackListViewModel.ActionState.START
                                )
                            }
                            dialog.setNegativeButton("取消"){di, _ -> di?.dismiss()}
                            dialog.show()
                        } else {
                            // The action is read from result when the tap happens, and that is the
                            // result captured by this listener, not a newer one.
                            SchemeGoto.handleSchemeGoto(result.data?.binds?.auth?.action)
                        }
                    }
                }else{
                    authTv.text = auth?.label
                    authTv.setOnClickListener {
                        SchemeGoto.handleSchemeGoto(result.data?.binds?.auth?.action)
                    }
                }
                // The full binds object is published last, after every view has been updated.
                model.bindsLiveData.value = result.data?.binds
            }
        }
        // Removing before registering avoids a duplicate H5 notification registration on repeated
        // loads.
        removeServer(this, IH5PostNotification::class.java, this)
        registeServer(this, IH5PostNotification::class.java, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        activity?.supportFragmentManager?.removeOnBackStackChangedListener(this)
        super.onDetach()
        // The H5 server is unregistered after super.onDetach, while the back-stack listener is
        // removed before it.
        removeServer(this, IH5PostNotification::class.java, this)
    }

    override fun postNotification(info: JSONObject) {
        // Only the presence of the key matters; its value is never read.
        if (info.has("finish_account_verification")) {
            reloadBinds()
        }
    }

    /**
     * Explicitly selects IH5PostNotification's default priority.
     */
    override fun priority(): MoudlePriority = super<IH5PostNotification>.priority()
}
