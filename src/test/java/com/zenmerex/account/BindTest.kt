/*
 * Tests the account module's phone and QQ binding flows against the test backend, each after
 * TestLogin.startAccountModule. Two tests gate an action with requireBindPhone and bind through
 * either the SMS code or the one-key screen. One test drives the account manager's QQ bind and
 * unbind. Two change the bound phone through startPhoneChange, which checks the old number and
 * then the new one with enterCode. SMS codes are matched against the backend's log lines and read
 * from TestLogin, and the current page is the last fragment that top finds in fragment_container.
 */
package com.zenmerex.account

import android.content.DialogInterface
import android.telephony.TelephonyManager
import com.zenmerex.handsome.wxapi.WXEntryActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.account.binding.requireBindPhone
import com.zenmerex.account.view.activity.AccountManagerActivity
import com.zenmerex.account.view.activity.LoginActivity
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.account.view.fragment.BindFailFragment
import com.zenmerex.account.view.fragment.BindInfoFragment
import com.zenmerex.account.view.fragment.ChangeBindCheckNewPhoneFragment
import com.zenmerex.account.view.fragment.ChangeBindCheckOldPhoneFragment
import com.zenmerex.account.view.fragment.ForceBindSuccessFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.zenmerex.ui.VerificationCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BindTest {
    private val screens = Screens()

    @Before
    fun startApp() = TestLogin.startAccountModule()

    /** An action that needs a phone opens the binding first, and runs once the phone is bound. */
    @Test
    fun bindPhoneBeforeAnAction() {
        screens.start(MeteorAboutActivity::class.java)
        // The user logs in through QQ first, so the binding below runs for an account that is
        // already logged in.
        loadServer(null, IAccount::class.java).doLogin()
        screens.next(OnKeyActivity::class.java)
        screens.next(LoginActivity::class.java).findViewById<View>(R.id.qq_login_btn).performClick()
        screens.waitUntil("the QQ login") { loadServer(null, IAccount::class.java).isLogged() }

        var ran = false
        // ran turns true only from inside the gated action, so waiting on it proves the action ran
        // after the binding.
        screens.start(MeteorAboutActivity::class.java).requireBindPhone { ran = true }
        screens.next(OnKeyActivity::class.java)
        val bind = screens.next(LoginActivity::class.java)
        val phone = "13700000005"
        bind.findViewById<EditText>(R.id.phone_num_tv).setText(phone)
        bind.findViewById<View>(R.id.fetch_verify_code_btn).performClick()
        // The backend logs each SMS it sends; the "bind" line for this number shows that the code
        // was issued.
        screens.waitUntil("the SMS code") { TestBackend.backend.logLines().any { it.startsWith("sms +86$phone bind") } }
        val boxes = bind.findViewById<VerificationCodeView>(R.id.verificationCodeView)
        // Each digit of the code goes into its own box of the VerificationCodeView, in order.
        TestLogin.smsCode(phone).forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        bind.findViewById<View>(R.id.login_tv).performClick()

        screens.waitUntil("the action") { ran }
        assertTrue(AccountInitializer.currentUser!!.is_bind_phone)
    }

    /** With a carrier's SIM, one tap binds the number the carrier vouches for. */
    @Test
    fun oneKeyBind() {
        screens.start(LoginActivity::class.java).findViewById<View>(R.id.weixin_login_btn).performClick()
        screens.next(WXEntryActivity::class.java)
        screens.waitUntil("the WeChat login") { loadServer(null, IAccount::class.java).isLogged() }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            // The one-key screen reads the SIM operator and line number from the shadow telephony
            // manager, and the test waits until it shows the operator.
            setSimOperator("46001")
            setLine1Number("18612340001")
        }

        var ran = false
        screens.start(MeteorAboutActivity::class.java).requireBindPhone { ran = true }
        val onKey = screens.next(OnKeyActivity::class.java)
        screens.waitUntil("the carrier's answer") { onKey.findViewById<TextView>(R.id.operator_tv).text.isNotEmpty() }
        onKey.findViewById<View>(R.id.one_key_login_btn).performClick()

        screens.waitUntil("the action") { ran }
        assertTrue(AccountInitializer.currentUser!!.is_bind_phone)
    }

    /** The account manager shows the bound phone, and binds and unbinds QQ. */
    @Test
    fun accountManagerBindsAndUnbindsQq() {
        TestLogin.login("13800000006")
        val manager = screens.start(AccountManagerActivity::class.java)
        val qq = { manager.findViewById<TextView>(R.id.bind_qq_tv) }
        // The bindings load from the backend, and the QQ label showing its unbound text marks that
        // they have arrived.
        screens.waitUntil("the bindings") { qq()?.text == "点击绑定" }
        // The bound phone is shown masked to its first three and last four digits, so 13800000006
        // becomes 138****0006.
        assertEquals("138****0006", manager.findViewById<TextView>(R.id.bind_phone_num_tv).text.toString())

        qq().performClick()
        screens.waitUntil("QQ bound") { qq().text == "已绑定" }

        // Tapping a bound QQ asks for confirmation in an AlertDialog, and its positive button
        // unbinds.
        qq().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screens.waitUntil("QQ unbound") { qq().text == "点击绑定" }
    }

    /** Changing the phone: the old number's code, then the new number's code. */
    @Test
    fun changePhone() {
        TestLogin.login("13800000007")
        val manager = startPhoneChange("13800000007", "13800000008")
        screens.waitUntil("the new phone shown") { phoneLabel(manager) == "138****0008" }
    }

    /**
     * A new number that another account holds fails with ec 900003; once the user types the
     * confirmation, the number moves to this account.
     */
    @Test
    fun changeToAPhoneAnotherAccountHoldsForcesTheBind() {
        // The second login switches to the account that changes its phone; holder keeps the
        // account that already owns the target number.
        val holder = TestLogin.login("13800000010")
        TestLogin.login("13800000009")
        val manager = startPhoneChange("13800000009", "13800000010")

        // The failure page must show the holder's name, which ties the failure to the other
        // account.
        screens.waitUntil("the bind failure") { top(manager) is BindFailFragment && view(manager, R.id.cur_name_tv).text == holder.name }
        view(manager, R.id.button2).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation text must be typed into the dialog before its positive button forces
        // the bind.
        confirm.findViewById<EditText>(R.id.input_et)!!.setText("确认换绑")
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        screens.waitUntil("the forced bind") { top(manager) is ForceBindSuccessFragment && view(manager, R.id.title_tv).text.contains("138****0010") }
        view(manager, R.id.confirm_bind_btn).performClick()
        screens.waitUntil("the moved phone shown") { phoneLabel(manager) == "138****0010" }
    }

    /** Opens the account manager and goes through the change of phone up to the new number's code. */
    private fun startPhoneChange(old: String, new: String): AccountManagerActivity {
        val manager = screens.start(AccountManagerActivity::class.java)
        // Waits for the old number in masked form, so 13800000007 shows as 138****0007.
        screens.waitUntil("the bindings") { phoneLabel(manager) == old.take(3) + "****" + old.takeLast(4) }
        // Tapping the phone opens a dialog whose positive button starts the change.
        manager.findViewById<View>(R.id.bind_phone_num_tv).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        screens.waitUntil("the old phone's check") { top(manager) is ChangeBindCheckOldPhoneFragment }
        // The old number's code is sent with type "exchange" and the new number's with type
        // "bind"; enterCode waits for the log line that matches.
        enterCode(manager, old, "exchange")
        screens.waitUntil("the new phone's check") { top(manager) is ChangeBindCheckNewPhoneFragment }
        (view(manager, R.id.editTextPhone) as EditText).setText(new)
        enterCode(manager, new, "bind")
        return manager
    }

    private fun enterCode(manager: AccountManagerActivity, phone: String, type: String) {
        // Counts the matching SMS log lines before sending, so the wait below needs a new line and
        // an earlier code for the same number and type cannot satisfy it.
        val sent = TestBackend.backend.logLines().count { it.startsWith("sms +86$phone $type") }
        view(manager, R.id.send_verity_code_btn).performClick()
        screens.waitUntil("the $type code") { TestBackend.backend.logLines().count { it.startsWith("sms +86$phone $type") } > sent }
        (view(manager, R.id.editTextNumber) as EditText).setText(TestLogin.smsCode(phone))
        view(manager, R.id.confirm_btn).performClick()
    }

    /**
     * The last fragment in fragment_container is the page on top; the result is null when none is
     * there yet.
     */
    private fun top(manager: AccountManagerActivity) = manager.supportFragmentManager.fragments.lastOrNull { it.id == R.id.fragment_container }

    /**
     * Throws if no page is on top or its view is gone, so it is used only once the page is known
     * to be shown.
     */
    private fun view(manager: AccountManagerActivity, id: Int): TextView = top(manager)!!.requireView().findViewById(id)

    /**
     * Null unless the top page is a BindInfoFragment with a view, so waits on it stay false while
     * the change is still under way.
     */
    private fun phoneLabel(manager: AccountManagerActivity) =
        (top(manager) as? BindInfoFragment)?.view?.findViewById<TextView>(R.id.bind_phone_num_tv)?.text?.toString()
}
