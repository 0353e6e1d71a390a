/*
 * Registers this class as the app's account and third-party-login service and publishes the
 * signed-in user to the rest of the app through shared LiveData. At startup it rebuilds the user
 * from MMKV: it uses the cached profile and session if present, or otherwise fetches the profile
 * for a cached user id. coldStart must run first, because it stores the Application and registers
 * the services that loadServer later resolves. coldStartForUserAgreement creates the WeChat and QQ
 * clients and starts syncing the analytics user id. All state lives in the companion object, so
 * every caller shares one current user.
 */
package com.zenmerex.account

import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.analytics.GrowingIoHelper
import app.account.binding.requireBindPhone
import app.account.binding.requireLoginReportFalse
import account.viewmodel.AccountViewModel
import app.image2.UserStore
import app.network.Http
import app.devicesecurity.DeviceSecurityReporter
import app.navigation.logJson
import app.navigation.ActivityUtils.startVisibleActivityWithBundle
import com.zenmerex.account.model.AccountApi
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IThirdPlatform
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.tauth.Tencent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AccountInitializer : MoudleInitiator(), IAccount, IThirdPlatform {


    companion object {
        /**
         * Holds the latest posted profile. doLogin reads it, and UserIdSyncObserver watches it.
         */
        private var currentUserLiveData: MutableLiveData<UserLiteModel> = MutableLiveData()

        /**
         * Each emission pairs the new user with whatever currentUserLiveData held when the update
         * ran, so the second element is null until a first user has been applied.
         */
        private var curAndPreUserLiveData: MutableLiveData<Pair<UserLiteModel, UserLiteModel?>> = MutableLiveData()

        private var bindLiveData = MutableLiveData<Boolean>()

        /**
         * This field is assigned directly rather than posted, so isLogged sees a change at once
         * while LiveData observers receive it later on the main thread.
         */
        var currentUser: UserLiteModel? = null
            private set

        lateinit var application: Application
        var weixinAppId = "YOUR_WEIXIN_APP_ID"
        lateinit var wxApi: IWXAPI

        var qqAppId = "YOUR_QQ_APP_ID"
        lateinit var qqApi: Tencent
        /**
         * Activity that doLogout opens. When it is null, logout only clears state.
         */
        var logoutTargetActivity: Class<out BaseToolbarActivity>? = null
        var homeActivity:Class<out BaseToolbarActivity>? = null


        /**
         * A null user clears currentUser but posts nothing, so observers keep the old profile.
         * This is why doLogout also clears currentUserLiveData itself.
         */
        fun updateCurrentUser(user: UserLiteModel?) {
            user?.let {
                curAndPreUserLiveData.postValue(Pair(it, currentUserLiveData.value))
                currentUserLiveData.postValue(it)
                loadServer(IAccount::class.java).isBind().postValue(it.is_bind_phone)
            }
            currentUser = user
        }
    }

    override fun coldStart(application: Application) {
        super.coldStart(application)
        Companion.application = application
        // Other modules reach account and login features through loadServer with these interfaces,
        // without a direct reference to this class.
        registeServer(IAccount::class.java, this)
        registeServer(IThirdPlatform::class.java, this)

    }

    override fun hotStart(application: Application) {
        super.hotStart(application)
        scheduleLoadUserInfo()
    }

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
        // wxApi and qqApi are set only here, so getIWXAPIInstance and getTencentIntance throw
        // UninitializedPropertyAccessException if they are called before this method.
        wxApi = WXAPIFactory.createWXAPI(application, weixinAppId, false)
        qqApi = Tencent.createInstance(qqAppId, application, "com.zenmerex.handsome.fileprovider")
        scheduleLoadUserInfo()
        // observeForever needs no lifecycle owner, so the analytics id follows every posted user
        // for the life of the process.
        currentUserLiveData.observeForever(UserIdSyncObserver)
    }


    /**
     * Each call returns a new LiveData that starts at false and turns true only if
     * requireBindPhone runs its callback.
     */
    override fun doBind(): MutableLiveData<Boolean> {
        val result = MutableLiveData(false)

        requireBindPhone(this) {
            result.postValue(true)
        }

        return result
    }

    override fun doLogin(): MutableLiveData<UserLiteModel?> {

        val ret = MutableLiveData<UserLiteModel?>()

        requireLoginReportFalse(this) {
            if (it) {
                // This reads the last applied value, and uid falls back to an empty string when no
                // user is set.
                val userInfo = fetchCurUser().value
                val uid = userInfo?.uid ?: ""
                UserStore.switchUser(uid)
                ret.postValue(userInfo)
            }
        }

        return ret
    }

    /**
     * Runs in this order: drop the in-memory user, delete the MMKV keys so scheduleLoadUserInfo
     * finds nothing on the next start, clear the stores and tokens, then navigate away.
     */
    override fun <T> doLogout(): MutableLiveData<Result<T>> {
        updateCurrentUser(null)
        MMKV.defaultMMKV().removeValueForKey("key_user_info")
        MMKV.defaultMMKV().removeValueForKey("key_user_id")
        UserStore.clearUser()
        Log.e("GeneralSettingsActivity","doLogout")
        loadServer(IIm::class.java).clearLocalImToken()
        Log.e("GeneralSettingsActivity","doLogout1")
        Http.deviceToken = null
        // This is a direct LiveData setValue, so doLogout has to be called on the main thread.
        currentUserLiveData.value = null
        Log.e("GeneralSettingsActivity","doLogout2")
        logoutTargetActivity?.apply {
            startVisibleActivityWithBundle(this@AccountInitializer, this, Bundle())
        }
        Log.e("GeneralSettingsActivity","doLogout3")
        return MutableLiveData()
    }


    object UserIdSyncObserver : Observer<UserLiteModel> {
        override fun onChanged(user: UserLiteModel?) {
            // A null user is skipped, so after logout the analytics helper keeps the last id that
            // was set.
            user?.apply {
                GrowingIoHelper.setUserId(uid)
            }
        }
    }

    override fun fetchCurAndPreUser(): MutableLiveData<Pair<UserLiteModel, UserLiteModel?>> {
        return curAndPreUserLiveData
    }

    override fun fetchCurUser(): MutableLiveData<UserLiteModel> {
        return currentUserLiveData
    }

    override fun isBind(): MutableLiveData<Boolean> {
        return bindLiveData
    }

    /**
     * Reads the synchronous field, so the answer is true straight after updateCurrentUser, before
     * the posted values arrive.
     */
    override fun isLogged(): Boolean {
        return currentUser != null
    }


    private fun scheduleLoadUserInfo() {
        GlobalScope.launch {
            //user info
            val userInfo = MMKV.defaultMMKV().decodeParcelable("key_user_info", UserLiteModel.Result::class.java)

            logJson("scheduleLoadUserInfo------${Http.gson?.toJson(userInfo)}")

            // With a cached Result, the profile becomes the current user, the session becomes
            // Http.deviceToken, the launch is reported, and UserStore switches to that uid.
            userInfo?.apply {
                updateCurrentUser(profile)
                Http.deviceToken = session
                DeviceSecurityReporter.reportLaunch(profile.uid, session)
                UserStore.switchUser(profile.uid)
            } ?: kotlin.run {
                //user id

                val uid = MMKV.defaultMMKV().decodeString("key_user_id")
                // A missing or empty id leaves the app logged out and makes no request.
                uid?.takeIf { it.isNotEmpty() }?.apply {
                    UserStore.switchUser(this)
                    val userInfo = Http.createService(AccountApi::class.java).fetchUserInfo(this)

                    logJson("scheduleLoadUserInfo---request---${Http.gson?.toJson(userInfo)}")
                    // The fetched profile is cached only when ec is 0 and data is non-null. Any
                    // other response leaves state unchanged.
                    if (userInfo.ec==0){
                        userInfo.data?.also {
                            // If a current user exists, its is_bind_phone overwrites the fetched
                            // value, so the bind flag comes from local state rather than from the
                            // response.
                            currentUser?.apply {
                                it.is_bind_phone = is_bind_phone
                            }
                            AccountViewModel.cacheUserInfo(it)
                        }
                    }
                }
            }

        }
    }

    override fun uploadUserInfo() {
        GlobalScope.launch {
            // Returns from the coroutine without a request when no one is logged in. Despite its
            // name, uid holds the whole model.
            val uid=currentUser?:return@launch
            val userInfo = Http.createService(AccountApi::class.java).fetchUserInfo(uid.uid)
            if (userInfo.ec==0){
                userInfo.data?.also {
                    currentUser?.apply {
                        it.is_bind_phone = is_bind_phone
                    }
                    AccountViewModel.cacheUserInfo(it)
                }
            }
        }
    }


    override fun getIWXAPIInstance(): IWXAPI {
        return wxApi
    }

    override fun getTencentIntance(): Tencent {
        return qqApi
    }
}
