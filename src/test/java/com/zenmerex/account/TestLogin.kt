package com.zenmerex.account

import account.viewmodel.AccountViewModel
import android.app.Application
import app.network.Http
import com.tencent.mmkv.MMKV
import com.zenmerex.account.model.AccountApi
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.account.UserLiteModel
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
        val login = runBlocking {
            api.sendVerifyCode(phone)
            val result = api.login(phone, smsCode(phone))
            AccountViewModel().handleLoginResult(result)
            result.data!!
        }
        // the app shows the user before it stores the login, which a later start of the app's
        // modules (its consent-gated start, say) restores: the login is over once both are done
        TestBackend.waitUntil("the login of $phone") {
            AccountInitializer.currentUser?.uid == login.profile.uid &&
                MMKV.defaultMMKV().decodeParcelable("key_user_info", UserLiteModel.Result::class.java)?.session == login.session
        }
        return AccountInitializer.currentUser!!
    }

    /** The code the backend stand-in last sent to this phone number, read from its log. */
    fun smsCode(phone: String): String =
        TestBackend.backend.logLines().last { it.startsWith("sms +86$phone ") }.substringAfterLast(" ")

    private var startedIn: Application? = null

    /**
     * Runs the account module's part of the consent-gated start (the app's Application registered
     * it at its cold start), once a test, unless the Application already ran that start.
     */
    fun startAccountModule() {
        val app = RuntimeEnvironment.getApplication()
        if (startedIn === app || HandSomeApplication.userAgreementAccept) return
        startedIn = app
        listOf(AccountInitializer(), AdjectiveInitiator()).forEach { it.coldStartForUserAgreement(app) }
    }
}
