/*
 * Drives the sleep page through Robolectric: it opens the page through the IAiBoyFriend router,
 * waits for the backend's kinds of sound, picks the first kind and then the first sound in the
 * panel that opens. It then checks that WowAudioPlayService reports playing, that the started
 * service's MediaPlayer plays the picked element's audio_url, and that the light switch moves the
 * view model to sleep mode 1. A second test gives every media file an error half a second in and
 * checks that the player ends in the error state and is not playing. Playback is reached through
 * static calls on WowAudioPlayService, and the @After hook stops it after each test.
 */
package com.syverio.aiboyfriend

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.player.sleep.SleepController
import com.syverio.aiboyfriend.view.a.AccompanySleepActivity
import com.syverio.aiboyfriend.view.dialog.AudioElementsDialogFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** On the sleep page a sound of a kind is picked and the player service plays it, and the light goes off. */
@RunWith(RobolectricTestRunner::class)
class SleepTest {
    /**
     * Runs after each test, whether it passed or failed, so playback started by one test is
     * stopped before the next.
     */
    @After
    fun stopTheSound() = WowAudioPlayService.stopPlayback()

    @Test
    fun aPickedSoundPlaysAndTheLightGoesOff() {
        // the fake player knows every sound it is given
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        AiTestSupport.startApp()
        // Opens a backend session under this name and uses its token as the device token, so the
        // API calls below run as that session.
        Http.deviceToken = TestBackend.backend.openSession("ai-sleep")
        // Calls loverCreate2d with the argument 101 and blocks until it returns, so the backend
        // has this data before the module's cold start.
        runBlocking { Http.createService(AiBoyFriendApi::class.java).loverCreate2d(101) }
        AiBoyFriendInitializer().coldStartForUserAgreement(app)
        // The router only asks for the activity; Robolectric records that intent instead of
        // launching it, so the test reads it back and builds the activity itself.
        loadServer(IAiBoyFriend::class.java).startAccompanySleepAc(null)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AccompanySleepActivity::class.java.name, intent.component?.className)
        val sleep = Robolectric.buildActivity(AccompanySleepActivity::class.java, intent).setup().get()
        val kinds = sleep.binding!!.audioGroupContainer
        // The kinds arrive from the backend asynchronously, so the test polls until the container
        // has a child to click.
        TestBackend.waitUntil("the kinds of sounds") { kinds.childCount > 0 }

        kinds.getChildAt(0).performClick()
        var sounds: RecyclerView? = null
        // The panel is a dialog fragment found by its tag, and its list is searched again on each
        // poll because the fragment or its view may not exist yet.
        TestBackend.waitUntil("the sounds") {
            val panel = sleep.supportFragmentManager.findFragmentByTag("AudioElementsDialogFragment")
            sounds = panel?.view?.let { findList(it) }
            (sounds?.childCount ?: 0) > 0
        }
        sounds!!.getChildAt(0).performClick()
        AiTestSupport.idle()
        // Finds the element that the service's current URL belongs to, which gives the expected
        // URL and name for the checks below; the !! fails the test if no element matches.
        val playing = SleepController.findElement(WowAudioPlayService.currentUrl.value)!!
        assertTrue(WowAudioPlayService.isPlaying())
        // Playback was asked for through a service start that Robolectric only records, so the
        // service is built from that intent and its start command is run by hand.
        val started = shadowOf(app).nextStartedService
        assertEquals(WowAudioPlayService::class.java.name, started.component?.className)
        // the system starts the player service, which plays the sound
        val player = Robolectric.buildService(WowAudioPlayService::class.java, started).create().startCommand(0, 1).get()
        AiTestSupport.idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).state)
        // DataSource.toDataSource builds the same key that ShadowMediaPlayer keeps for a URL
        // string, so equality shows the player was given the picked sound's URL.
        assertEquals(DataSource.toDataSource(playing.audio_url), shadowOf(player.mediaPlayer).dataSource)
        val panel = sleep.supportFragmentManager.findFragmentByTag("AudioElementsDialogFragment") as AudioElementsDialogFragment
        assertEquals(playing.name, panel.requireView().findViewById<TextView>(R.id.audio_name_tv).text.toString())

        sleep.binding!!.lightOnSwitch.performClick()
        AiTestSupport.idle()
        // The effect of the switch is read twice: from the view model's sleepMode and from the
        // off-light tip becoming visible.
        assertEquals(1, sleep.viewModel!!.sleepMode().value)
        assertEquals(View.VISIBLE, sleep.binding!!.offLightTipsTv.visibility)
    }

    /** A sound that keeps breaking off, alone in its group, is tried once and then the player gives up. */
    @Test
    fun aGroupWhoseSoundsAllFailIsNotRetriedWithoutEnd() {
        // Every media file gets a length of 60 000 ms, no preparation delay and an error at 500
        // ms, so each playback breaks off half a second in.
        ShadowMediaPlayer.setMediaInfoProvider {
            ShadowMediaPlayer.MediaInfo(60_000, 0).apply { scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        }
        AiTestSupport.startApp()
        val url = "https://sounds.example/broken.mp3"
        // A list of one URL started at that same URL, so the group has no other sound to move on
        // to.
        WowAudioPlayService.startPlayback(listOf(url), url)
        val player = Robolectric.buildService(WowAudioPlayService::class.java).create().get()
        // Advancing the main looper by 5 s lets the scheduled error fire and gives any retry time
        // to run; the player must still be in ERROR afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(ShadowMediaPlayer.State.ERROR, shadowOf(player.mediaPlayer).state)
        assertFalse(WowAudioPlayService.isPlaying())
    }

    /**
     * Depth-first search for the first RecyclerView that already has an adapter; one without an
     * adapter yields null and the search moves on to later siblings. Returns null when none is
     * found.
     */
    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view.takeIf { it.adapter != null }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
