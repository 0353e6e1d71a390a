/*
 * Checks the settings hub, opened through ISetting from a started screen. The watermark row's
 * right-hand drawable shows the user's state once it has loaded, and tapping the row flips that
 * state both on the server and on screen. The server's value is read through IDownload's user
 * config, before the tap and again on every poll.
 */
package com.zenmerex.handsome.view.activity

import android.widget.TextView
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.R
import com.zenmerex.router.account.ISetting
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.model.IDownload
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val screens = Screens()

    /** The settings hub opens through ISetting and shows the user's video watermark; its row turns it the other way on the server and on screen. */
    @Test
    fun videoWatermarkSwitched() {
        TestLogin.login("13800302101")
        // marked calls the server each time it runs, so every poll of the wait below sees the
        // value that was saved.
        fun marked() = runBlocking { Http.createService(IDownload::class.java).fetchUserConfig() }.data!!.watermark
        val before = marked()
        screens.start(MeteorAboutActivity::class.java)
        loadServer(ISetting::class.java).startSetting()
        val settings = screens.next(SettingActivity::class.java)
        val row = settings.findViewById<TextView>(R.id.tv_media_watermark)
        // Index 2 of compoundDrawables is the right-hand drawable, which is null until the
        // watermark state has loaded.
        screens.waitUntil("the watermark state") { row.compoundDrawables[2] != null }
        // The drawable's constant state stands for the image shown, so a change in it shows that
        // the row switched image.
        val shown = row.compoundDrawables[2].constantState

        row.performClick()
        // Both must change before the wait ends: the server's value must differ from before, and
        // the row must show a different image.
        screens.waitUntil("the watermark switched") { marked() != before && row.compoundDrawables[2].constantState != shown }
    }
}
