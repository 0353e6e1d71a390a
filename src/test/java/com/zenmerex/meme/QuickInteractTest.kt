/*
 * Drives the AI companion's reply dialog under Robolectric against a test-backend session. It
 * checks that the first interaction fetched through IAiBoyFriend is the first one shown, and that
 * tapping it sends it and closes the dialog. The fetched LiveData value is the reference for every
 * comparison. Every dialog callback is captured into a list. Looking the dialog up by its tag
 * tells whether it is still open.
 */
package com.zenmerex.meme

import androidx.fragment.app.FragmentActivity
import app.network.Http
import app.util.GsonUtils
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.AiTestSupport
import com.syverio.aiboyfriend.view.dialog.ReplyBFDialogFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.meme.v.f.QuickInteractContainerFragment
import com.zenmerex.meme.v.f.QuickInteractFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import common.app.meme.list.models.OptionModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickInteractTest {

    /**
     * The reply box opened on its quick interactions shows the companion's interactions of
     * the first category; a tap on one sends it as an interaction message and closes the box.
     */
    @Test
    fun aTappedInteractionIsSent() {
        AiTestSupport.startApp()
        // The token of a session opened on the test backend is set before the module starts, so
        // the fetch that follows goes out with it.
        Http.deviceToken = TestBackend.backend.openSession("ai-quick-interact")
        // Runs the module's consent-gated start as the Application would, before the service is
        // loaded and used.
        AiBoyFriendInitializer().coldStartForUserAgreement(AiTestSupport.app)
        val ai = loadServer(IAiBoyFriend::class.java)
        ai.fetchInteractionInfo()
        TestBackend.waitUntil("the interactions") { ai.fetchInteractionLiveData().value != null }
        val first = ai.fetchInteractionLiveData().value!!.categories[0].items[0]

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Every callback is kept with its action type, message type and message, so the send can
        // be picked out from any other actions afterwards.
        val sent = mutableListOf<Triple<ReplyBFDialogFragment.ActionType, Int, String>>()
        ReplyBFDialogFragment.show(activity.supportFragmentManager, ReplyBFDialogFragment.ShowType.INTERACTION.code) { type, msgType, msg ->
            sent += Triple(type, msgType, msg)
        }
        // A lambda rather than a value, because the dialog may not be attached yet and is gone
        // after a send; the lookup gives null in both cases.
        val reply = { activity.supportFragmentManager.findFragmentByTag("ReplyBFDialogFragment") as ReplyBFDialogFragment? }
        var page: QuickInteractFragment? = null
        // The dialog, its panel, the first tab and that tab's rows appear asynchronously, so all
        // of them are looked up again on each poll.
        TestBackend.waitUntil("the interactions panel") {
            val panel = reply()?.childFragmentManager?.findFragmentByTag("interaction_tag") as QuickInteractContainerFragment?
            page = panel?.getTabFragment(0) as QuickInteractFragment?
            page?.hasItemComposer() == true && page!!.getRecyclerView().childCount > 0
        }
        // The first adapter model must wrap the same option as the first item of the first fetched
        // category, which ties the order shown to the fetched data.
        assertEquals(first, (page!!.getAdapter().models[0] as OptionModel).option)

        page!!.getRecyclerView().getChildAt(0).performClick()
        // Runs before the checks so they see what the click caused.
        AiTestSupport.idle()
        // single() fails unless exactly one SEND action was recorded.
        val send = sent.single { it.first == ReplyBFDialogFragment.ActionType.SEND }
        assertEquals(10007, send.second)
        // The message is the interaction as JSON; decoding it with the app's Gson must give back
        // an equal interaction.
        assertEquals(first, GsonUtils.getInstance().fromJson(send.third, IAiBoyFriend.Interaction::class.java))
        // A null lookup means the dialog was removed from the fragment manager after sending.
        assertEquals(null, reply())
    }
}
