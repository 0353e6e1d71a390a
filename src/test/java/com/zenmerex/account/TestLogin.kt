package com.zenmerex.account

import account.viewmodel.AccountViewModel
import androidx.lifecycle.MutableLiveData
import app.network.Http
import app.util.AppContextHolder
import com.tencent.mmkv.MMKV
import com.zenmerex.account.model.AccountApi
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.registeServer
import com.zenmerex.router.ServerFinder
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * Logging in for tests: login() logs a user in the way the app does after an SMS-code login
 * (AccountViewModel.handleLoginResult on the answer of /v1/user/loginPhone), so that tests of
 * other parts can start logged in.
 */
object TestLogin {
    /** Logs in with this phone number (a new user the first time) and returns the user. */
    fun login(phone: String = "13800138000"): UserLiteModel {
        startAccountModule()
        val api = Http.createService(AccountApi::class.java)
        val uid = runBlocking {
            api.sendVerifyCode(phone)
            val result = api.login(phone, smsCode(phone))
            AccountViewModel().handleLoginResult(result)
            result.data!!.profile.uid
        }
        TestBackend.waitUntil("the login of $phone") { AccountInitializer.currentUser?.uid == uid }
        return AccountInitializer.currentUser!!
    }

    /** The code the backend stand-in last sent to this phone number, read from its log. */
    fun smsCode(phone: String): String =
        TestBackend.backend.logLines().last { it.startsWith("sms +86$phone ") }.substringAfterLast(" ")

    /**
     * Starts the account module as the app's Application does (its initializers' cold start,
     * after the user agreed to the privacy policy), unless the Application already has; a new
     * test starts logged out, as a new process does.
     */
    fun startAccountModule() {
        if (ServerFinder.load(IAccount::class.java).isNotEmpty()) return
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        AppContextHolder.init(app, null)
        Http.deviceToken = null
        AccountInitializer.updateCurrentUser(null)
        // A new process has new live data; one left with a post pending when the last test ended
        // (its message dropped with the main looper's queue) would never deliver again.
        listOf("currentUserLiveData", "curAndPreUserLiveData", "bindLiveData").forEach {
            AccountInitializer::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, MutableLiveData<Any>())
        }
        listOf(AccountInitializer(), AdjectiveInitiator()).forEach {
            registeServer(this, ApplicationLifecycleProvider::class.java, it)
            it.coldStart(app)
            it.coldStartForUserAgreement(app)
        }
    }
}
