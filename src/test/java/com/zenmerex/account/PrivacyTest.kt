package com.zenmerex.account

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import com.zenmerex.account.view.activity.AccountManagerActivity
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.account.view.activity.PrivacyPolicyActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.share.mvvm.view.f.BlockTaskFragment
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AccountArea

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    private val screens = Screens()

    /** The block list shows whom the user blocked, and unblocks one. */
    @Test
    fun blockListUnblocks() {
        val other = TestLogin.login("13600000021")
        val me = TestLogin.login("13600000022")
        runBlocking { Http.createService(BlockTaskFragment.BlockApi::class.java).blockUser(other.uid) }

        screens.start(PrivacyPolicyActivity::class.java).findViewById<View>(R.id.tv_block).performClick()
        val list = screens.next(CommonShowFmActivity::class.java)
        val row = { list.findViewById<RecyclerView>(R.id.recyclerview)?.findViewHolderForAdapterPosition(0)?.itemView }
        screens.waitUntil("the blocked user's row") { row()?.findViewById<TextView>(R.id.black_name_tv)?.text == other.name }

        row()!!.findViewById<View>(R.id.tv_fans_type).performClick()
        screens.waitUntil("the row removed") { row() == null }
        assertFalse(TestBackend.area(AccountArea::class.java).blocked(me.uid, other.uid))
    }

    /**
     * Deregistration and the session gate: the deregistration page opens with the user's token; once the
     * account is gone the server refuses the app's next call with 403, and the app logs out.
     */
    @Test
    fun deregisteredAccountIsLoggedOut() {
        TestLogin.login("13600000023")
        var page: String? = null
        registeServer(this, IH5Start::class.java, object : IH5Start {
            override fun startH5Info(loadUrl: String) {}
            override fun startH5Info(loadUrl: String, isNeedShowLoading: Boolean) { page = loadUrl }
            override fun startH5Info(page: String, url: String?) {}
            override fun startH5OfLogin(loadUrl: String) {}
        })
        screens.start(PrivacyPolicyActivity::class.java).findViewById<View>(R.id.tv_log_off_account).performClick()
        screens.waitUntil("the deregistration page") { page != null }
        // the user confirms on the web page
        Http.okHttpClient.newCall(Request.Builder().url(page!!).build()).execute().close()

        screens.start(AccountManagerActivity::class.java)
        screens.waitUntil("the logout") { !loadServer(null, IAccount::class.java).isLogged() }
    }

    /** The session gate logged out: a call the server refuses with 403 opens the login. */
    @Test
    fun refusedCallLoggedOutOpensLogin() {
        TestLogin.startAccountModule()
        screens.start(AccountManagerActivity::class.java)
        screens.next(OnKeyActivity::class.java)
    }
}

