/*
 * Starts the focus screen through the router service, checks that the started intent targets
 * FocusActivity, and builds the activity from that intent. A goal is picked and the session
 * started. The main looper is then run forward by the session's whole duration, so the countdown
 * ends without real waiting. The result dialog must then repeat the goal's text and give the
 * duration in minutes.
 */
package com.syverio.aiboyfriend

import android.os.Looper
import android.widget.TextView
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.a.FocusActivity
import com.syverio.aiboyfriend.view.dialog.FocusResultDialog
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A focus session on a picked goal counts down its time and ends in its result. */
@RunWith(RobolectricTestRunner::class)
class FocusTest {
    @Test
    fun aFocusSessionRunsToItsResult() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-focus")
        runBlocking { Http.createService(AiBoyFriendApi::class.java).loverCreate2d(101) }
        AiBoyFriendInitializer().coldStartForUserAgreement(app)
        loadServer(IAiBoyFriend::class.java).startFocusAc(null)
        // The started activity is only recorded as an intent here, and Robolectric builds the
        // activity from it below.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FocusActivity::class.java.name, intent.component?.className)

        val focus = Robolectric.buildActivity(FocusActivity::class.java, intent).setup().get()
        val goals = focus.binding!!.targetContainer
        TestBackend.waitUntil("the goals") { goals.childCount > 2 }
        // child 0 makes a new goal; the second goal is picked
        val goal = goals.getChildAt(2) as TextView
        goal.performClick()
        focus.binding!!.startButton.performClick()
        val steps = focus.viewModel!!
        // The countdown flow must reach 1 before the clock is moved on by focusDuration seconds on
        // the next line.
        TestBackend.waitUntil("the countdown") { steps.countDownFlow.value == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(steps.focusDuration.toLong()))

        var result: FocusResultDialog? = null
        TestBackend.waitUntil("the result") {
            result = focus.supportFragmentManager.fragments.filterIsInstance<FocusResultDialog>().firstOrNull()
            result?.view != null
        }
        val view = result!!.requireView()
        assertEquals("恭喜！专注完成", view.findViewById<TextView>(R.id.focus_title_tv).text.toString())
        assertEquals(goal.text.toString(), view.findViewById<TextView>(R.id.focus_target_tv).text.toString())
        // This is integer division: a focusDuration of 1500 shows as 25分钟, and any remainder under
        // a minute is dropped.
        assertEquals("${steps.focusDuration / 60}分钟", view.findViewById<TextView>(R.id.focus_offset_tv).text.toString())
    }
}
