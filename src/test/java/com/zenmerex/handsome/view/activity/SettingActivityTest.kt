package com.zenmerex.handsome.view.activity

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.network.Http
import app.util.ResourceUtils
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.share.mvvm.model.IDownload
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * HS-21: the settings hub opens through its launcher for a logged-in user and switches the video
 * watermark on the server.
 */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val screens = Screens()

    private val opened = mutableListOf<FragmentActivity>()

    /** Closes the screens this test opened, so that no later test finds them in front. */
    @After
    fun close() {
        opened.forEach { it.finish() }
        screens.settle()
        Http.deviceToken = null
    }

    @Test
    fun videoWatermarkIsSwitchedOffOnTheServer() {
        TestLogin.login("13800004040")
        opened += screens.start(FragmentActivity::class.java)
        SettingActivity.start()
        val settings = screens.next(SettingActivity::class.java).also { opened += it }
        val video = settings.findViewById<TextView>(R.id.tv_media_watermark)
        screens.waitUntil("the watermark state shown") { shows(video, R.mipmap.jcon_disturb_open_mini) }

        video.performClick()

        screens.waitUntil("the switch shown") { shows(video, R.mipmap.jcon_disturb_closed_mini) }
        val marks = runBlocking { Http.createService(IDownload::class.java).fetchUserConfig() }.data!!
        assertFalse(marks.watermark)
        assertEquals(true, marks.image_watermark)
    }

    private fun shows(view: TextView, icon: Int): Boolean =
        view.compoundDrawables[2]?.current?.constantState == ResourceUtils.getDrawable(icon).current.constantState
}
