package com.syverio.aiboyfriend

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.AIBFMoodValuesDialogFragment
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The mood bar shows each reward stage; a stage the mood has reached is taken with a tap. */
@RunWith(RobolectricTestRunner::class)
class MoodValuesTest {
    private val api get() = Http.createService(AiBoyFriendApi::class.java)

    @Before
    fun setUp() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-mood")
    }

    @Test
    fun aReachedStageIsTakenFromTheMoodBar() {
        val activity = openMoodAtFirstStage()
        val dialog = activity.supportFragmentManager.findFragmentByTag("AIBFMoodValuesDialogFragment")!!
        val bar = dialog.requireView().findViewById<ConstraintLayout>(R.id.cl_mood_container)
        // an icon and two labels a stage
        assertEquals(4 * 3, bar.childCount)

        bar.getChildAt(0).let { assertTrue(it is ImageView); it.performClick() }
        // the reward taken is shown on its own page
        TestBackend.waitUntil("the reward") { activity.supportFragmentManager.findFragmentByTag("AIBFMoodStageDialogFragment")?.view != null }
        val reward = activity.supportFragmentManager.findFragmentByTag("AIBFMoodStageDialogFragment")!!.requireView()
        assertEquals("解锁了「小心心」", reward.findViewById<TextView>(R.id.tv_title).text.toString())
        val awards = runBlocking { api.fetchFeelingInfo()?.data!!.awards!! }
        assertTrue(awards[0].opened)
        assertFalse(awards[1].opened)
    }

    @Test
    fun theTasksAreListedOnceWhenTheMoodIsFetchedAgain() {
        // a user of its own, whose first stage is still to be taken
        Http.deviceToken = TestBackend.backend.openSession("ai-mood-tasks")
        val activity = openMoodAtFirstStage()
        val dialog = activity.supportFragmentManager.findFragmentByTag("AIBFMoodValuesDialogFragment")!!
        val tasks = dialog.requireView().findViewById<RecyclerView>(R.id.rv_mood_values_list)
        val count = runBlocking { api.fetchFeelingInfo()?.data!!.tasks!!.size }
        assertEquals(count, tasks.adapter!!.itemCount)

        // taking a stage fetches the mood again, then rebuilds the bar and the tasks
        val bar = dialog.requireView().findViewById<ConstraintLayout>(R.id.cl_mood_container)
        bar.getChildAt(0).performClick()
        TestBackend.waitUntil("the reward") { activity.supportFragmentManager.findFragmentByTag("AIBFMoodStageDialogFragment")?.view != null }
        TestBackend.waitUntil("the bar rebuilt") { bar.childCount == 4 * 3 }
        assertEquals(count, tasks.adapter!!.itemCount)
    }

    /** Brings a new companion's mood to the first stage (20) with four messages, and opens the mood dialog. */
    private fun openMoodAtFirstStage(): FragmentActivity {
        runBlocking {
            val lover = api.loverCreate2d(101)?.data!!.lover!!.lover_id
            repeat(4) { api.sendToAiBFMsg(lover, 10001, "你好") }
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        runBlocking { AIBFMoodValuesDialogFragment.show(activity.supportFragmentManager) }
        AiTestSupport.idle()
        return activity
    }
}
