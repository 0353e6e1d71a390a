/*
 * Runs the account binding screen for phone, WeChat and QQ logins. onCreate adds three step
 * elements to a BlackListViewModel and asks thirdStep to perform the DO_FETCH_BIND/START pair.
 * Each element holds a factory that maps an action type and state to a Callback2 handler, stored
 * in a string-keyed map owned by that element's own CommonStateFactory. The handlers act through
 * the shared activity: they swap fragments in R.id.fragment_container, show confirm dialogs built
 * from bindsLiveData, or run a third-party login and a bind request in the view model's coroutine
 * scope. After a successful bind or unbind, each handler asks a step to perform
 * DO_FETCH_BIND/START again, and every factory maps that pair to a BindInfoState.
 */
package com.zenmerex.account.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import com.zenmerex.account.view.fragment.BindFailFragment
import com.zenmerex.account.view.fragment.BindInfoFragment
import com.zenmerex.account.view.fragment.ChangeBindCheckOldPhoneFragment
import com.zenmerex.account.view.fragment.ForceBindSuccessFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject
import kotlinx.coroutines.launch
import app.navigation.ActivityUtils
import app.account.binding.requireBindPhoneWithResult
import account.viewmodel.BlackListViewModel
import app.network.Http
import app.image2.showSafely
import app.list.ActivityCallbacksAdapter
import app.util.StatusBarUtils

class AccountManagerActivity : BaseToolbarActivity() {

    /**
     * Set in onCreate; every handler reaches the view model through this field, and its safe calls
     * make a step do nothing while it is null.
     */
    var viewModel: BlackListViewModel? = null
    /**
     * Written by each BindInfoState constructor, so after onCreate it holds the fragment made by
     * the last one built (the QQ factory's); every BindInfoState shows or reloads that same
     * instance.
     */
    var bindInfoFragment: BindInfoFragment? = null
    /**
     * These three fields get a fresh fragment each time the matching handler runs, right before it
     * is added to the container.
     */
    var changeBindCheckOldPhoneFragment: ChangeBindCheckOldPhoneFragment? = null
    var forceBindSuccessFragment: ForceBindSuccessFragment? = null
    var bindFailFragment: BindFailFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("账号管理")
        setContentView(R.layout.activity_account_manager)

        // The view model is scoped to this activity; the handlers below read its LiveData, its
        // mobile field and its step objects.
        viewModel = ViewModelProvider(this).get(BlackListViewModel::class.java)
        // Each element gets its own CommonStateFactory, so the three maps are separate:
        // DO_BIND/START resolves to PhoneBindState, WeChatBindState or QqBindState depending on
        // which element is asked.
        viewModel?.steps?.add(BlackListViewModel.ActionElement(PhoneStateFactory(CommonStateFactory(this))))
        viewModel?.steps?.add(BlackListViewModel.ActionElement(WeChatStateFactory(CommonStateFactory(this))))
        viewModel?.steps?.add(BlackListViewModel.ActionElement(QqStateFactory(CommonStateFactory(this))))

        // Initial load: every factory maps this pair to a BindInfoState, which shows the bind
        // list.
        viewModel?.thirdStep?.perform(BlackListViewModel.ActionType.DO_FETCH_BIND, BlackListViewModel.ActionState.START)

        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        //标题修改
        viewModel?.titleLiveData?.observe(this, object : Observer<String?> {
            // The toolbar text follows titleLiveData while this activity is at least started; a
            // null title leaves the view empty.
            override fun onChanged(t: String?) {
                findViewById<TextView>(R.id.toolbar_title_tv).text = t
            }
        })
    }

    // Looks up the state handler registered under "<actor>_<actorState>"
    internal class CommonStateFactory(val context: AccountManagerActivity) : BlackListViewModel.ElementFactory {
        /**
         * Keys are actor.toString() + "_" + actorState.toString(), built the same way by the init
         * blocks below; changing the separator on one side would make every lookup miss.
         */
        val actorStateMap = mutableMapOf<String, BlackListViewModel.Callback2>()
        /**
         * Returns null for any pair not registered, e.g. DO_UN_BIND/START in the phone map, which
         * holds exactly five entries.
         */
        override fun create(actor: BlackListViewModel.ActionType, actorState: BlackListViewModel.ActionState): BlackListViewModel.Callback2? {
            return actorStateMap[actor.toString() + "_" + actorState.toString()]
        }
    }

    internal class PhoneStateFactory(val factory: CommonStateFactory) : BlackListViewModel.ElementFactory {
        /**
         * The map is filled while the factory is built, so the handlers exist before any step
         * runs; create only delegates to the wrapped factory.
         */
        init {
            val bindInfoState = BindInfoState(factory.context)
            val phoneBindState = PhoneBindState(factory.context)
            val changePhoneDialogState = ChangePhoneDialogState(factory.context)
            val bindFailState = BindFailState(factory.context)
            val forceBindSuccessState = ForceBindSuccessState(factory.context)
            // Five entries: fetch and bind, then the three DO_CHANGE_BIND outcomes START, FAIL and
            // SUCCESS, handled by a confirm dialog, a failure page and a success page.
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_FETCH_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), bindInfoState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), phoneBindState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_CHANGE_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), changePhoneDialogState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_CHANGE_BIND.toString() + "_" + BlackListViewModel.ActionState.FAIL.toString(), bindFailState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_CHANGE_BIND.toString() + "_" + BlackListViewModel.ActionState.SUCCESS.toString(), forceBindSuccessState)
        }

        override fun create(actor: BlackListViewModel.ActionType, actorState: BlackListViewModel.ActionState): BlackListViewModel.Callback2? {
            return factory.create(actor, actorState);
        }
    }

    internal class WeChatStateFactory(val factory: CommonStateFactory) : BlackListViewModel.ElementFactory {
        /**
         * Same pattern with three entries: there is no change flow here, only bind and unbind.
         */
        init {
            val bindInfoState = BindInfoState(factory.context)
            val weChatBindState = WeChatBindState(factory.context)
            val weChatUnbindState = WeChatUnbindState(factory.context)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_FETCH_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), bindInfoState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), weChatBindState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_UN_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), weChatUnbindState)
        }

        override fun create(actor: BlackListViewModel.ActionType, actorState: BlackListViewModel.ActionState): BlackListViewModel.Callback2? {
            return factory.create(actor, actorState);
        }
    }

    internal class QqStateFactory(val factory: CommonStateFactory) : BlackListViewModel.ElementFactory {
        /**
         * Mirrors the WeChat factory with the QQ bind and unbind handlers.
         */
        init {
            val bindInfoState = BindInfoState(factory.context)
            val qqBindState = QqBindState(factory.context)
            val qqUnbindState = QqUnbindState(factory.context)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_FETCH_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), bindInfoState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), qqBindState)
            factory.actorStateMap.put(BlackListViewModel.ActionType.DO_UN_BIND.toString() + "_" + BlackListViewModel.ActionState.START.toString(), qqUnbindState)
        }

        override fun create(actor: BlackListViewModel.ActionType, actorState: BlackListViewModel.ActionState): BlackListViewModel.Callback2? {
            return factory.create(actor, actorState);
        }
    }

    internal class BindInfoState(val activity: AccountManagerActivity) : BlackListViewModel.Callback2 {
        init {
            // Runs at construction and replaces any fragment an earlier BindInfoState stored;
            // onCreate builds three of them.
            activity.bindInfoFragment = BindInfoFragment()
        }

        override fun onComplete2() {
            val fm = activity.supportFragmentManager
            // popBackStack enqueues one pop per call, so looping backStackEntryCount times clears
            // every entry, e.g. 2 entries give 2 pops and leave only the base fragment.
            for (i in 0 until fm.backStackEntryCount) {
                fm.popBackStack()
            }
            // If the bind list is already in the container, its data is refreshed instead of being
            // replaced; the constructor has always set the field before this runs.
            if (activity.bindInfoFragment!!.isAdded) {
                activity.bindInfoFragment?.reloadBinds()
                return
            }
            // commitAllowingStateLoss lets this run after onSaveInstanceState, e.g. when a network
            // result arrives while the activity is stopped; in that case the transaction is not
            // kept in the saved state.
            activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, activity.bindInfoFragment!!)
                    .commitAllowingStateLoss()
        }
    }

    internal class ChangePhoneDialogState(val activity: AccountManagerActivity) : BlackListViewModel.Callback2 {
        override fun onComplete2() {
            // Reads the current bindsLiveData value once; if nothing has loaded yet, no dialog
            // appears and the step does nothing.
            activity.viewModel?.bindsLiveData?.value?.let { x ->
                MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        .setTitle(x.phone.title)
                        .setMessage(x.phone.msg)
                        .setPositiveButton("更换") { dialog, _ ->
                            dialog?.dismiss()
                            // The check-old-phone page goes on top with a back-stack entry, so
                            // back returns to the bind list; when the stack was empty, this entry
                            // is the bottom one that the fail and success pages keep.
                            activity.changeBindCheckOldPhoneFragment = ChangeBindCheckOldPhoneFragment()
                            activity.supportFragmentManager.beginTransaction()
                                    .add(R.id.fragment_container, activity.changeBindCheckOldPhoneFragment!!)
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss()
                        }
                        .setNegativeButton("取消", ChangePhoneCancelListener)
                        .show()
            }
        }

        /**
         * A shared stateless listener: cancelling only closes the dialog.
         */
        private object ChangePhoneCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
            }
        }
    }


    internal class PhoneBindState(val activity: AccountManagerActivity) : BlackListViewModel.Callback2 {
        override fun onComplete2() {
            // The result callback may receive null, which is ignored.
            requireBindPhoneWithResult {
                it?.let {
                    // ec 900003: keep the returned token and go on to the bind-failure step
                    if (it.ec == 900003) {
                        // The safe calls leave mobile null when data or its token is absent, and
                        // the failure step still runs.
                        activity.viewModel?.mobile = it.data?.asJsonObject?.get("token")?.asString
                        activity.viewModel?.firstStep?.perform(BlackListViewModel.ActionType.DO_CHANGE_BIND, BlackListViewModel.ActionState.FAIL)
                    }

                    // Only ec 0 and 900003 lead anywhere; any other code ends the flow with no
                    // message.
                    if (it.ec == 0) {
                        // On success the bind list is fetched again, which clears the back stack
                        // and reloads the list.
                        activity.viewModel?.secondStep?.perform(BlackListViewModel.ActionType.DO_FETCH_BIND, BlackListViewModel.ActionState.START)
                    }
                }
            }
        }
    }

    internal class QqBindState(val activity: AccountManagerActivity) : BaseToolbarActivity.ActivityCallBack(), BlackListViewModel.Callback2, IUiListener {
        override fun onComplete2() {
            // Registering before login lets onResult receive the activity result that the QQ login
            // returns with.
            activity.addCallBack(this)
            AccountInitializer.qqApi.login(activity, AccountInitializer.qqAppId, this)
        }

        override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onResult(requestCode, resultCode, data)
            // Tencent.onActivityResultData passes the result back to this IUiListener, which ends
            // in onComplete, onCancel or onError.
            Tencent.onActivityResultData(requestCode, resultCode, data, this)
        }

        override fun onCancel() {
            ActivityUtils.showToast(this, "绑定取消")
        }

        override fun onComplete(response: Any?) {
            // optString returns an empty string for a missing key, so a response without openid or
            // access_token still reaches bindQQ, with empty values.
            val json = JSONObject(response.toString())
            val openId = json.optString("openid")
            val token = json.optString("access_token")
            // Deregistered once a response arrives, so later activity results no longer reach this
            // handler.
            activity.removeCallBack(this)
            activity.viewModel?.let { x ->
                ActivityUtils.getViewModelScope(x)?.launch {
                    Http.createService(AccountApi::class.java).bindQQ(token, openId)
                            .let {
                                if (it.ec == 0) {
                                    // A successful bind refetches the list; a failure shows the
                                    // server's em text or the fallback, using the application
                                    // context.
                                    activity.viewModel?.thirdStep?.perform(BlackListViewModel.ActionType.DO_FETCH_BIND, BlackListViewModel.ActionState.START)
                                } else {
                                    Toast.makeText(AccountInitializer.application, it.em ?: "绑定失败", Toast.LENGTH_SHORT).showSafely()
                                }
                            }
                }
            }
        }

        override fun onError(error: UiError?) {
            ActivityUtils.showToast(this, "绑定失败")
        }
    }

    internal class QqUnbindState(val activity: AccountManagerActivity) : BlackListViewModel.Callback2 {
        override fun onComplete2() {
            // Built the same way as the phone dialog, but with the qq title and message.
            activity.viewModel?.bindsLiveData?.value?.let { x ->
                MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        .setTitle(x.qq.title)
                        .setMessage(x.qq.msg)
                        .setPositiveButton("解除绑定") { dialog, _ ->
                            dialog?.dismiss()
                            activity.viewModel?.let { x ->
                                ActivityUtils.getViewModelScope(x)?.launch {
                                    Http.createService(AccountApi::class.java).userSettingUnBindQQ()
                                            .let { y ->
                                                if (y.ec == 0) {
                                                    activity.viewModel?.thirdStep?.perform(BlackListViewModel.ActionType.DO_FETCH_BIND, BlackListViewModel.ActionState.START)
                                                }
                                            }
                                }
                            }
                        }
                        .setNegativeButton("取消", UnbindQqCancelListener)
                        .show()
            }
        }

        private object UnbindQqCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
            }
        }
    }

    internal class WeChatBindState(val activity: AccountManagerActivity) : ActivityCallbacksAdapter(), BlackListViewModel.Callback2 {
        override fun onComplete2() {
            // Registered before sendReq so that the WXEntryActivity, which the WeChat SDK opens
            // when it returns to the app, is seen at creation.
            activity.application.registerActivityLifecycleCallbacks(this)
            val req = SendAuth.Req()
            // snsapi_userinfo is the WeChat OAuth scope for reading the user's profile; WeChat
            // sends the state value back in its response.
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            AccountInitializer.wxApi.sendReq(req)
        }

        override fun onActivityCreated(createdActivity: Activity?, savedInstanceState: Bundle?) {
            if (createdActivity is WXEntryActivity) {
                // The callback's argument goes straight to bindWeixin; activity still means
                // AccountManagerActivity here because the parameter is named createdActivity.
                createdActivity.setCodeCallback {
                    activity.viewModel?.let { x ->
                        ActivityUtils.getViewModelScope(x)?.launch {
                            Http.createService(AccountApi::class.java).bindWeixin(it)
                                    .let {
                                        if (it.ec == 0) {
                                            activity.viewModel?.thirdStep?.perform(BlackListViewModel.ActionType.DO_FETCH_BIND, BlackListViewModel.ActionState.START)
                                        } else {
                                            Toast.makeText(AccountInitializer.application, it.em ?: "绑定失败", Toast.LENGTH_SHORT).showSafely()
                                        }
                                    }
                        }
                    }

                }
            }
        }

        /**
         * The parameter named activity shadows the field, so activity.application is the
         * WXEntryActivity's Application, the same process-wide object; unregistering ends
         * listening after one round trip.
         */
        override fun onActivityDestroyed(activity: Activity?) {
            if (activity is WXEntryActivity) {
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    internal class WeChatUnbindState(val activity: AccountManagerActivity) : BlackListViewModel.Callback2 {
        override fun onComplete2() {
            // Same dialog flow as the QQ unbind, using the weixin text.
            activity.viewModel?.bindsLiveData?.value?.let { x ->
                MaterialAlertDialogBuilder(activity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        .setTitle(x.weixin.title)
                        .setMessage(x.weixin.msg)
                        .setPositiveButton("解除绑定") { dialog, _ ->
                            dialog?.dismiss()
                            activity.viewModel?.let { x ->
                                ActivityUtils.getViewModelScope(x)?.launch {
                                    Http.createService(AccountApi::class.java).userSettingUnBindWeChat()
                                            .let { y ->
                                                if (y.ec == 0) {
                                                    // Unlike the QQ unbind, this asks secondStep to
                                                    // refetch; only ec 0 leads to a refresh.
                                                    activity.viewModel?.secondStep?.perform(BlackListViewModel.ActionType.DO_FETCH_BIND, BlackListViewModel.ActionState.START)
                                                }
                                            }
                                }
                            }
                        }
                        .setNegativeButton("取消", UnbindWeChatCancelListener)
                        .show()
            }
        }

        private object UnbindWeChatCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
            }
        }
    }

    internal class BindFailState(val activity: AccountManagerActivity) : BlackListViewModel.Callback2 {
        override fun onComplete2() {
            val fm = activity.supportFragmentManager
            // The loop starts at 1, so one entry survives: 3 entries give 2 pops, while 0 or 1
            // give none; back returns to that surviving entry from this page.
            for (i in 1 until fm.backStackEntryCount) {
                fm.popBackStack()
            }
            fm.addOnBackStackChangedListener {
            }
            // A new fragment each time, added on top with its own back-stack entry rather than
            // replacing the container.
            activity.bindFailFragment = BindFailFragment()
            activity.supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, activity.bindFailFragment!!)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
        }
    }

    internal class ForceBindSuccessState(val activity: AccountManagerActivity) : BlackListViewModel.Callback2 {
        override fun onComplete2() {
            val fm = activity.supportFragmentManager
            // Trims the stack the same way as BindFailState, leaving the bottom entry beneath the
            // success page.
            for (i in 1 until fm.backStackEntryCount) {
                fm.popBackStack()
            }
            activity.forceBindSuccessFragment = ForceBindSuccessFragment()
            activity.supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, activity.forceBindSuccessFragment!!)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
        }
    }
}
