package com.zenmerex.account

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.account.binding.requireBindPhone
import com.zenmerex.account.view.activity.AccountManagerActivity
import com.zenmerex.account.view.activity.LoginActivity
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.account.view.activity.OnKeyActivity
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

    /** AC-05: an action that needs a phone opens the binding first, and runs once the phone is bound. */
    @Test
    fun bindPhoneBeforeAnAction() {
        screens.start(MeteorAboutActivity::class.java)
        loadServer(null, IAccount::class.java).doLogin()
        screens.next(OnKeyActivity::class.java)
        screens.next(LoginActivity::class.java).findViewById<View>(R.id.qq_login_btn).performClick()
        screens.waitUntil("the QQ login") { loadServer(null, IAccount::class.java).isLogged() }

        var ran = false
        screens.start(MeteorAboutActivity::class.java).requireBindPhone { ran = true }
        screens.next(OnKeyActivity::class.java)
        val bind = screens.next(LoginActivity::class.java)
        val phone = "13700000005"
        bind.findViewById<EditText>(R.id.phone_num_tv).setText(phone)
        bind.findViewById<View>(R.id.fetch_verify_code_btn).performClick()
        screens.waitUntil("the SMS code") { TestBackend.backend.logLines().any { it.startsWith("sms +86$phone bind") } }
        val boxes = bind.findViewById<VerificationCodeView>(R.id.verificationCodeView)
        TestLogin.smsCode(phone).forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        bind.findViewById<View>(R.id.login_tv).performClick()

        screens.waitUntil("the action") { ran }
        assertTrue(AccountInitializer.currentUser!!.is_bind_phone)
    }

    /** AC-06: the account manager shows the bound phone, and binds and unbinds QQ. */
    @Test
    fun accountManagerBindsAndUnbindsQq() {
        TestLogin.login("13800000006")
        val manager = screens.start(AccountManagerActivity::class.java)
        val qq = { manager.findViewById<TextView>(R.id.bind_qq_tv) }
        screens.waitUntil("the bindings") { qq()?.text == "点击绑定" }
        assertEquals("138****0006", manager.findViewById<TextView>(R.id.bind_phone_num_tv).text.toString())

        qq().performClick()
        screens.waitUntil("QQ bound") { qq().text == "已绑定" }

        qq().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screens.waitUntil("QQ unbound") { qq().text == "点击绑定" }
    }
}
