/*
 * Seeds a companion and one stored question with two options through the API, opens the
 * make-decision page for that companion, and taps the first row. The test then waits for the
 * answer dialog to show text that names one of the options. The question has to be added before
 * the page opens so that it is among the rows the page loads. The wait advances the main looper a
 * second per pass so that the posted steps leading to the answer get to run.
 */
package com.syverio.aiboyfriend

import android.os.Looper
import android.widget.TextView
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.fragment.AIBFMakeDecisionFragment
import com.syverio.aiboyfriend.view.item.DecisionQuestionItem
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A question of yours, tapped, is decided by the companion: he answers with one of its options. */
@RunWith(RobolectricTestRunner::class)
class DecisionTest {
    @Test
    fun heDecidesAQuestion() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-decision")
        val api = Http.createService(AiBoyFriendApi::class.java)
        val lover = runBlocking { api.loverCreate2d(101) }.data!!.lover!!
        val options = listOf("火锅", "烤肉")
        // a question written earlier in the question editor
        runBlocking { api.decisionAddQuestion("今晚吃什么", Http.gson!!.toJson(options)) }
        AiBoyFriendInitializer().coldStartForUserAgreement(app)
        val page = AiTestSupport.openPage<AIBFMakeDecisionFragment> { putExtra("key_bf_love_info", lover) }
        TestBackend.waitUntil("the questions") {
            // More than one child means the question row and at least one other row are on screen,
            // and the first model is then checked to be the question.
            page.hasItemComposer() && page.getRecyclerView().childCount > 1
        }
        assertTrue(page.getAdapter().models[0] is DecisionQuestionItem)

        page.getRecyclerView().getChildAt(0).performClick()
        var answer: TextView? = null
        TestBackend.waitUntil("his decision") {
            // he says his decision first; the answer shows once he has said it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The dialog is looked up on every pass because it does not exist until the answer
            // arrives.
            answer = page.childFragmentManager.findFragmentByTag("AIBFDecisionAnswerDialogFragment")?.view
                ?.findViewById(R.id.tv_question_answer)
            !answer?.text.isNullOrEmpty()
        }
        // The answer has to quote one option in corner brackets, for example 「火锅」.
        assertTrue(options.any { answer!!.text.contains("「$it」") })
    }
}
