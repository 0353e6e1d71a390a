/*
 * Each test opens its own backend session and creates companions through AiBoyFriendApi. It shows
 * ChangeBfDialogFragment for a candidate in a bare FragmentActivity and taps cancel or confirm.
 * The callback's answer is then compared with the current companion the server reports. current()
 * reads the list entry flagged is_current and returns its create_type.
 */
package com.syverio.aiboyfriend

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.network.Http
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.ChangeBfDialogFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A confirmed switch makes the picked companion the current one; a cancelled one changes nothing. */
@RunWith(RobolectricTestRunner::class)
class ChangeCompanionTest {
    private val api get() = Http.createService(AiBoyFriendApi::class.java)

    @Before
    fun setUp() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-switch")
    }

    /**
     * single fails unless exactly one listed companion is current.
     */
    private fun current() = runBlocking { api.fetchAiBFList()?.data!!.lists!!.single { it.is_current }.create_type }

    @Test
    fun aConfirmedSwitchMakesHimCurrent() {
        runBlocking { api.loverCreate2d(101) }
        // The candidate with create_type 102 must be unique among the 2d candidates.
        val other = runBlocking { api.fetchCandidates()?.data!!.lists.single { it.is_2d && it.create_type == 102 } }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val answers = mutableListOf<Pair<Boolean, IAiBoyFriend.Lover?>>()
        // Each call shows a fresh dialog and idles the looper so its view exists before the button
        // is tapped.
        fun ask(button: Int) {
            ChangeBfDialogFragment.show(activity.supportFragmentManager, other) { ok, lover -> answers += ok to lover }
            AiTestSupport.idle()
            activity.supportFragmentManager.findFragmentByTag(ChangeBfDialogFragment::class.java.simpleName)!!
                .requireView().findViewById<View>(button).performClick()
        }

        // A cancel must answer false with no lover and leave 101 current on the server.
        ask(R.id.tv_cancel)
        assertEquals(false, answers.single().first)
        assertNull(answers.single().second)
        assertEquals(101, current())

        // Pending main-looper work runs before the second dialog is shown.
        AiTestSupport.idle()
        ask(R.id.tv_ensure)
        // The confirm answer comes after the server call, so the test polls for a second entry.
        TestBackend.waitUntil("the switch") { answers.size == 2 }
        assertEquals(true, answers[1].first)
        assertEquals(102, answers[1].second?.create_type)
        assertEquals(102, current())
    }

    /** One made from a look is switched to by his id, even before he has his character (the home asks for it then). */
    @Test
    fun oneWithoutHisCharacterIsTakenToo() {
        // A session of its own replaces the one opened in setUp.
        Http.deviceToken = TestBackend.backend.openSession("ai-switch-uncharactered")
        val made = runBlocking { api.loverCreate(2, "s2-1", "", api.styleList().data!!.lists.first().img_url!!, "") }.data!!.lover!!
        runBlocking { api.loverCreate2d(101) }
        val him = runBlocking { api.fetchCandidates()?.data!!.lists.single { it.lover_id == made.lover_id } }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var taken: IAiBoyFriend.Lover? = null
        ChangeBfDialogFragment.show(activity.supportFragmentManager, him) { _, lover -> taken = lover }
        AiTestSupport.idle()
        activity.supportFragmentManager.findFragmentByTag(ChangeBfDialogFragment::class.java.simpleName)!!
            .requireView().findViewById<View>(R.id.tv_ensure).performClick()

        // The answer arrives asynchronously, so the test polls until the callback has set a lover.
        TestBackend.waitUntil("the switch") { taken != null }
        assertEquals(made.lover_id, taken!!.lover_id)
        // The taken lover comes back with state 1, and current() then reports 2, the first
        // argument given to loverCreate.
        assertEquals(1, taken!!.state)
        assertEquals(2, current())
    }
}
