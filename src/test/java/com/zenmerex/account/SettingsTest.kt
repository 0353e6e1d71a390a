/*
 * Exercises the settings screens once TestLogin.startAccountModule has run before each test: the
 * about page (version, copying the device ids, checking for an update), logging out through a
 * confirmation dialog, and the debug panel's stored switch. The checks read the clipboard, the
 * latest toast and dialog, the default UserStore, and a server call made after the logout.
 */
package com.zenmerex.account

import android.content.ClipboardManager
import android.widget.CheckBox
import android.widget.TextView
import app.crash.CrashReporter
import app.image2.UserStore
import android.view.View
import app.network.Http
import com.zenmerex.account.model.AccountApi
import com.zenmerex.account.view.activity.GeneralSettingsActivity
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import com.zenmerex.account.view.activity.MeteorDebugActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val screens = Screens()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * It runs before every test, so the tests that never log in still have the module started; it
     * returns early once started in this Application.
     */
    @Before
    fun startApp() = TestLogin.startAccountModule()

    /** About shows the version, copies the device ids, and checks for an update. */
    @Test
    fun about() {
        CrashReporter.init(app)
        val about = screens.start(MeteorAboutActivity::class.java)
        assertEquals("版本 1.0", about.findViewById<TextView>(R.id.tv_app_version_info).text.toString())

        about.findViewById<TextView>(R.id.tv_about_device_tv).performClick()
        // The copied text is JSON, and the label on screen must equal the prefix followed by its
        // aliyunId field.
        val copied = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals(about.findViewById<TextView>(R.id.tv_about_device_tv).text.toString(), "设备id: " + JSONObject(copied).getString("aliyunId"))

        about.findViewById<TextView>(R.id.tv_check_update).performClick()
        // The update check answers with a toast, so the test polls for the latest one.
        screens.waitUntil("the update answer") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.strToastYourAreTheLatestVersion) }
    }

    /** Logging out in the general settings, once confirmed, ends the session here and on the server. */
    @Test
    fun logout() {
        TestLogin.login("13600000012")
        val settings = screens.start(GeneralSettingsActivity::class.java)
        settings.findViewById<View>(R.id.tv_exit_account).performClick()
        // The dialog may show up later, so the lookup is a lambda that runs again on each poll.
        val confirm = { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_clear_cache_confirm) }
        screens.waitUntil("the confirmation") { confirm() != null }
        confirm()!!.performClick()

        screens.waitUntil("the logout") { !loadServer(null, IAccount::class.java).isLogged() }
        // The 403 shows that the session ended on the server as well, not only in the app.
        val refused = runBlocking { Http.createService(AccountApi::class.java).userSettingBinds() }
        assertEquals(403, refused.ec)
    }

    /** The debug panel names the API environment and keeps the video debug switch. */
    @Test
    fun debugPanel() {
        val debug = screens.start(MeteorDebugActivity::class.java)
        assertEquals("线上环境", debug.findViewById<TextView>(R.id.tv_version_environment).text.toString())

        debug.findViewById<CheckBox>(R.id.video_info_debug_checkbox).performClick()
        assertTrue(UserStore.getDefaultStore()!!.getBoolean("key_video_debug", false))
        // A newly built panel reads the stored value back, which shows that the switch persists.
        assertTrue(screens.start(MeteorDebugActivity::class.java).findViewById<CheckBox>(R.id.video_info_debug_checkbox).isChecked)
    }
}
