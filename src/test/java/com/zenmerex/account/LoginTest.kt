/*
 * Covers the account module's login paths, each after TestLogin.startAccountModule. The paths are
 * the SMS code login behind requireLogin, the one-key login with a SIM set on the shadow
 * TelephonyManager, WeChat through WXEntryActivity, and QQ through IAccount.doLogin. Two more
 * tests cover a wrong code and a rebuilt login screen. askForCode waits for the backend's SMS log
 * line for the number, and enterCode types a code into the digit boxes and submits it. The gated
 * tests set a flag inside the action and wait for it together with isLogged.
 */
package com.zenmerex.account

import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.zenmerex.handsome.wxapi.WXEntryActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import android.widget.EditText
import app.account.binding.requireLogin
import com.zenmerex.account.view.activity.LoginActivity
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.zenmerex.ui.VerificationCodeView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val screens = Screens()

    @Before
    fun startApp() = TestLogin.startAccountModule()

    /** A gated action opens login; with no SIM it is the SMS login, and the action runs once logged in. */
    @Test
    fun smsCodeLoginFromTheGate() {
        var ran = false
        screens.start(MeteorAboutActivity::class.java).requireLogin { ran = true }
        screens.next(OnKeyActivity::class.java)
        val login = screens.next(LoginActivity::class.java)

        val phone = "13900000001"
        askForCode(login, phone)
        enterCode(login, TestLogin.smsCode(phone))

        screens.waitUntil("the gated action, logged in") { ran && loadServer(null, IAccount::class.java).isLogged() }
        // An SMS login leaves the user with a bound phone, unlike the WeChat login below.
        assertTrue(AccountInitializer.currentUser!!.is_bind_phone)
    }

    /** With a carrier's SIM, one tap logs in with the number the carrier vouches for. */
    @Test
    fun oneKeyLogin() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            setSimOperator("46001")
            setLine1Number("18612345678")
        }
        var ran = false
        screens.start(MeteorAboutActivity::class.java).requireLogin { ran = true }
        val onKey = screens.next(OnKeyActivity::class.java)
        screens.waitUntil("the carrier's answer") { onKey.findViewById<TextView>(R.id.operator_tv).text.isNotEmpty() }
        // The one-key screen shows the SIM's number masked, so 18612345678 becomes 186****5678.
        assertEquals("186****5678", onKey.findViewById<TextView>(R.id.phone_number_tv).text.toString())

        onKey.findViewById<View>(R.id.one_key_login_btn).performClick()
        screens.waitUntil("the gated action, logged in") { ran && loadServer(null, IAccount::class.java).isLogged() }
        assertTrue(AccountInitializer.currentUser!!.is_bind_phone)
    }

    /** WeChat hands the app a code through WXEntryActivity, which logs in. */
    @Test
    fun weChatLogin() {
        val login = screens.start(LoginActivity::class.java)
        login.findViewById<View>(R.id.weixin_login_btn).performClick()
        screens.next(WXEntryActivity::class.java)
        screens.waitUntil("the login") { loadServer(null, IAccount::class.java).isLogged() }
        // The login screen has finished itself once the WeChat login completes.
        assertTrue(login.isFinishing)
        // A WeChat login leaves the phone unbound.
        assertFalse(AccountInitializer.currentUser!!.is_bind_phone)
    }

    /** IAccount.doLogin opens login; QQ answers its listener and the caller gets the user. */
    @Test
    fun qqLoginForAnotherModule() {
        screens.start(MeteorAboutActivity::class.java)
        // doLogin returns at once with a holder whose value stays null until the login completes.
        val user = loadServer(null, IAccount::class.java).doLogin()
        screens.next(OnKeyActivity::class.java)
        val login = screens.next(LoginActivity::class.java)
        login.findViewById<View>(R.id.qq_login_btn).performClick()
        // the system destroys a finished login screen only after the next screen shows, and so
        // after the login's user is kept on its own thread: the caller reads that user then
        TestBackend.waitUntil("the user kept") { AccountInitializer.currentUser != null }
        screens.waitUntil("the user") { user.value != null }
        assertEquals(AccountInitializer.currentUser!!.uid, user.value!!.uid)
        assertEquals(user.value, loadServer(null, IAccount::class.java).fetchCurUser().value)
    }

    @Test
    fun wrongCodeShowsTheServersError() {
        var ran = false
        screens.start(MeteorAboutActivity::class.java).requireLogin { ran = true }
        screens.next(OnKeyActivity::class.java)
        val login = screens.next(LoginActivity::class.java)

        askForCode(login, "13900000002")
        // Adds one to the real code and wraps within six digits, keeping leading zeros, so the
        // result is always wrong: 999999 becomes 000000 and 000123 becomes 000124.
        val wrong = ((TestLogin.smsCode("13900000002").toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        enterCode(login, wrong)

        // The server's error text reaches the user as a toast, and afterwards the gated action
        // must not have run and no login may be kept.
        screens.waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(ran)
        assertFalse(loadServer(null, IAccount::class.java).isLogged())
    }

    /** A login screen that the system rebuilds (on rotation, say) shows its page once, not twice. */
    @Test
    fun aRebuiltLoginScreenKeepsOnePage() {
        // recreate destroys the activity and builds it again from its saved state, as on rotation;
        // a restored page plus one added again would make two.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().recreate().get()
        assertEquals(1, login.supportFragmentManager.fragments.count { it.id == R.id.fragment_container })
    }

    private fun askForCode(login: LoginActivity, phone: String) {
        login.findViewById<EditText>(R.id.phone_num_tv).setText(phone)
        login.findViewById<View>(R.id.fetch_verify_code_btn).performClick()
        // Matches an SMS of any type for the number, and the trailing space keeps a longer number
        // that starts with the same digits from matching.
        screens.waitUntil("the SMS code") { TestBackend.backend.logLines().any { it.startsWith("sms +86$phone ") } }
    }

    private fun enterCode(login: LoginActivity, code: String) {
        val boxes = login.findViewById<VerificationCodeView>(R.id.verificationCodeView)
        // Each digit goes into its own box, in order, before the login button is tapped.
        code.forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        login.findViewById<View>(R.id.login_tv).performClick()
    }
}
