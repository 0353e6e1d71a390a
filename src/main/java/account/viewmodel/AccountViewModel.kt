/*
 * Runs the phone-code, one-click, WeChat and QQ login flows and the phone-binding flows, and
 * exposes their state to the UI through LiveData. Each entry point clears loading, calls an
 * AccountApi endpoint inside viewModelScope and tracks the outcome with an analytics event. Login
 * paths (login_action_type "0") go through handleLoginResult. It stores the session token, reports
 * the login, fetches app config, and only after that caches the user and posts loginSuccess. Bind
 * paths (login_action_type "1") post loginSuccess and loginResult directly. WeChat login is split:
 * loginWithWeixin hands this model to WXEntryActivity through WeixinActivityWatcher, and
 * weixinLoginStep2 exchanges the code.
 */
package account.viewmodel

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.image2.AppUiUtils
import app.image2.UserStore
import app.analytics.GrowingIoHelper
import app.crypto.CryptoHelper as CryptoConfig
import app.devicesecurity.DeviceSecurityReporter
import app.network.Http
import app.list.ActivityCallbacksAdapter
import app.list.BaseResultViewModel
import app.util.AppContextHolder
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.model.AccountApi
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.handsome.wxapi.WXEntryActivity
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.UserLiteModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AccountViewModel : BaseResultViewModel<String>() {

    companion object AccountHelper {
        /**
         * Maps a null or empty device token to "" so that the Result built in storeUserInfo always
         * gets a non-null session string.
         */
        private fun getSessionToken() =
            if (Http.instance.deviceToken.isNullOrEmpty()) "" else Http.instance.deviceToken!!

        /**
         * Runs in GlobalScope, so the writes outlive the ViewModel and finish after this call
         * returns. It copies the counters and bind flag from the result onto its profile,
         * publishes that profile as the current user, then persists the result to MMKV under
         * key_user_info and the uid under key_user_id.
         */
        fun cacheUserInfo(result: UserLiteModel.Result) {
            GlobalScope.launch {
                val user = result.profile

                user?.collect_num = result.collect_num
                user?.fans_num = result.fans_num
                user?.follows_num = result.follows_num
                user?.collected_num = result.collected_num
                user?.is_bind_phone = result.is_bind_phone
                // Badge and show overwrite the profile only when the result carries them, so
                // missing fields keep the profile's earlier values.
                result.badge?.let { user.badge = it }
                result.show?.let { user.show = it }
                AccountInitializer.updateCurrentUser(user)

                // The current device token replaces the result's session before encoding, but only
                // when a token exists. That way the cached record carries the latest token.
                Http.instance.deviceToken?.let { result.session = it }
                MMKV.defaultMMKV().encode("key_user_info", result)
                MMKV.defaultMMKV()?.encode("key_user_id", user.uid)
            }
        }

        /**
         * Rebuilds a Result from a bare user model, for example after binding a phone. Unlike
         * cacheUserInfo, it writes to UserStore's default store rather than MMKV, and it saves
         * nothing when that store is null.
         */
        fun storeUserInfo(userInfo: UserLiteModel) {
            GlobalScope.launch {
                val result = UserLiteModel.Result(
                    userInfo,
                    getSessionToken(),
                    userInfo.fans_num,
                    userInfo.collected_num,
                    userInfo.collect_num,
                    userInfo.follows_num,
                    userInfo.is_bind_phone,
                    userInfo.badge,
                    userInfo.show
                )
                UserStore.getDefaultStore()
                    ?.putParcelable("key_user_info", result)
                UserStore.getDefaultStore()?.putString("key_user_id", userInfo.uid)
            }
        }
    }

    /**
     * -1 means no countdown has started. sendVerifyCode then steps it from 60 down to 1.
     */
    val countdown = MutableLiveData<Int>(-1) //验证码倒数的进度

    val loading = MutableLiveData<Boolean>(false)

    val progressVisibility = MutableLiveData<Int>(View.GONE)

    val loginSuccess = MutableLiveData<Boolean>(false) //登录是否成功

    /**
     * Login paths post the server's ec and em with data converted to a JsonElement. Bind paths
     * post the raw bind response.
     */
    val loginResult = MutableLiveData<BaseModel<JsonElement>?>(null) //登录结果

    var pendingWxCode: String? = null

    /**
     * Request body for the post-login app-config call, carrying the client public key from
     * CryptoHelper.
     */
    fun buildParams() = mutableMapOf<String, String>().apply {
        put("cPublicKey", CryptoConfig.publicKey())
    }

    
    /**
     * Only reports uid and session to DeviceSecurityReporter. It does nothing when the result or
     * its data is null.
     */
    fun cacheUserSession(result: BaseModel<UserLiteModel.Result>?) {
        result?.data?.let { resp ->
            DeviceSecurityReporter.reportLogin(resp.profile.uid, resp.session)
        }
    }

    /**
     * On a nonzero ec, the server message is shown as a toast and no state is saved. On success,
     * the order matters: the token is stored and the login reported before the config request. The
     * user is cached and loginSuccess posted only if that config call also returns ec 0.
     */
    suspend fun handleLoginResult(result: BaseModel<UserLiteModel.Result>) {
        if (result.ec != 0) {
            AppUiUtils.showSafely(Toast.makeText(AppContextHolder.context, result.em, Toast.LENGTH_SHORT))
        }else{
            result.data?.let {
                saveSessionToken(it)
            }
            cacheUserSession(result)
            val configModel = Http.instance.createService(AdjectiveInitiator.AppConfigApi::class.java)
                .postAppConfig(buildParams())
            if (configModel.ec == 0) {
                result.data?.let { onLoginSuccess(it) }
                AdjectiveInitiator.configLiveData.postValue(configModel.data?.asJsonObject)
            } else {
                AppUiUtils.showSafely(Toast.makeText(AppContextHolder.context, configModel.em, Toast.LENGTH_SHORT))
            }
        }
        // Posted on every path. A null data is serialized from "" so the JSON tree passed to
        // observers is never null.
        loginResult.postValue(BaseModel(result.ec, result.em, Gson().toJsonTree(result.data ?: "")))
    }

    /**
     * handleLoginResult is suspending, so the result event is tracked only after the config
     * request has finished.
     */
    fun phoneNumLogin(phoneNum: String, verifyCode: String) {
        loading.value = false
        viewModelScope.launch {
            val pair = Http.instance.createService(AccountApi::class.java)
                .login(phoneNum, verifyCode)
            handleLoginResult(pair)
            if(pair.ec == 0){
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "0",
                        "login_method" to "1",
                        "login_is_success" to "true"
                    )
                )
            } else {
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "0",
                        "login_method" to "1",
                        "login_is_success" to "false"
                    )
                )
            }
        }
    }

    /**
     * Binding skips handleLoginResult. On success it marks the in-memory current user as bound and
     * persists it through storeUserInfo, which is skipped when there is no current user.
     */
    fun phoneNumBind(phoneNum: String, verifyCode: String) {
        loading.value = false
        viewModelScope.launch {
            val result = Http.instance.createService(AccountApi::class.java).bindMobile(phoneNum, verifyCode)
            if (result.ec == 0) {
                AccountInitializer.currentUser?.apply {
                    is_bind_phone = true
                    AccountHelper.storeUserInfo(this)
                }
                loginSuccess.postValue(true)
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "1",
                        "login_method" to "1",
                        "login_is_success" to "true"
                    )
                )
            }
            else {
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "1",
                        "login_method" to "1",
                        "login_is_success" to "false"
                    )
                )
            }
            loginResult.postValue(result)
        }
    }

    /**
     * Same flow as phoneNumLogin, but with the one-click endpoint and login_method "0".
     */
    fun onKeyLogin(params: Map<String,String>) {
        loading.value = false
        viewModelScope.launch {
            val result = Http.instance.createService(AccountApi::class.java).loginOneClick(params)
            handleLoginResult(result)

            GrowingIoHelper.trackEvent(
                "click_quick_login_button",
                mapOf(
                    "quick_login_is_success" to "true"
                )
            )
            if(result.ec == 0){
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "0",
                        "login_method" to "0",
                        "login_is_success" to "true"
                    )
                )
            }
            else {
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "0",
                        "login_method" to "0",
                        "login_is_success" to "false"
                    )
                )
            }
        }
    }



    /**
     * One-click binding posts loginSuccess on ec 0 but, unlike phoneNumBind, does not update or
     * persist the cached user's is_bind_phone.
     */
    fun onKeyBindMobile(params: Map<String,String>) {
        loading.value = false
        viewModelScope.launch {
            if (params.any { it.value == null }) {
                return@launch
            }
            val result = Http.instance.createService(AccountApi::class.java).bindPhoneOneClick(params)
            if (result.ec == 0) {
                loginSuccess.postValue(true)
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "1",
                        "login_method" to "0",
                        "login_is_success" to "true"
                    )
                )
            } else {
                GrowingIoHelper.trackEvent(
                    "result_of_login",
                    mapOf(
                        "login_action_type" to "1",
                        "login_method" to "0",
                        "login_is_success" to "false"
                    )
                )
            }
            loginResult.postValue(result)
        }
    }

    /**
     * The countdown starts only when the server accepts the request. Values are set from
     * viewModelScope's main-thread context, so setValue is used, and the loop is cancelled when
     * the ViewModel is cleared. A second call while one is running starts another loop, and both
     * write to countdown.
     */
    fun sendVerifyCode(phoneNum: String, type: String = "login") {
        viewModelScope.launch {
            val resp = Http.instance.createService(AccountApi::class.java).sendVerifyCode(phoneNum, type = type)
            if (resp.ec == 0) {
                (0 until 60).forEach {
                    // it runs 0..59, so the values are 60, 59, … 1, one per second. countdown ends
                    // at 1 and is not reset.
                    countdown.value = 60 - it
                    delay(1000)
                }
            }
        }
    }

    /**
     * Held on the shared Http instance, so later requests and cacheUserInfo read this token.
     */
    fun saveSessionToken(result: UserLiteModel.Result) {
        Http.instance.deviceToken = result.session
    }

    fun loginWithWeixin() {
        // Without the WeChat app installed, only a toast is shown and no request or analytics
        // event is sent.
        if (!AccountInitializer.wxApi.isWXAppInstalled) {
            AppUiUtils.showSafely(Toast.makeText(
                AppContextHolder.context, "您还未安装微信客户端！", Toast.LENGTH_SHORT
            ))
            return
        }
        SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wechat_sdk_demo_test"
        }.also { req ->
            AccountInitializer.application.registerActivityLifecycleCallbacks(
                WeixinActivityWatcher(this)
            )

            GrowingIoHelper.trackEvent(
                "click_wechat_button",
                mapOf(
                    "login_action_type" to "0"
                )
            )

            AccountInitializer.wxApi.sendReq(req)
        }
    }

    /**
     * Second WeChat step: exchanges the authorization code for a login and shares
     * handleLoginResult with the other login paths. It reports login_method "2".
     */
    fun weixinLoginStep2(code: String) {
        loading.value = false
        viewModelScope.launch {
            val result = Http.instance.createService(AccountApi::class.java).loginWeixin(code)
            handleLoginResult(result)
            GrowingIoHelper.trackEvent(
                "result_of_login",
                mapOf(
                    "login_action_type" to "0",
                    "login_method" to "2",
                    "login_is_success" to if(result.ec == 0) "true" else "false"
                )
            )
        }
    }

    /**
     * The QQ click event is tracked right away, before the request. The result event uses
     * login_method "2", the same as WeChat.
     */
    fun qqLoginStep2(openid: String, access_token: String) {
        loading.value = false
        GrowingIoHelper.trackEvent(
            "click_qq_button",
            mapOf(
                "login_action_type" to "0"
            )
        )
        viewModelScope.launch {
            val result = Http.instance.createService(AccountApi::class.java).loginQQ(openid, access_token)
            handleLoginResult(result)
            GrowingIoHelper.trackEvent(
                "result_of_login",
                mapOf(
                    "login_action_type" to "0",
                    "login_method" to "2",
                    "login_is_success" to if(result.ec == 0) "true" else "false"
                )
            )
        }
    }

    /**
     * cacheUserInfo only launches its writes, so switchUser and the loginSuccess post can run
     * before the user is persisted.
     */
    fun onLoginSuccess(info: UserLiteModel.Result) {
        cacheUserInfo(info)
        UserStore.switchUser(info.profile.uid)
        loginSuccess.postValue(true)
    }

    /**
     * Keeps a reference to the model so that each WXEntryActivity created while it is registered
     * gets that model as its listener.
     */
    class WeixinActivityWatcher(val model: AccountViewModel) : ActivityCallbacksAdapter() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is WXEntryActivity) {
                activity.setListener(model)
            }
        }

        /**
         * Unregisters itself on the first WXEntryActivity destruction, so one watcher serves a
         * single WeChat round trip.
         */
        override fun onActivityDestroyed(activity: Activity) {
            if (activity is WXEntryActivity) {
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }
}
