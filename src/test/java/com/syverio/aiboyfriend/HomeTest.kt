/*
 * Logs in a fresh user, opens the home, and waits for its current child fragment to be the
 * create-or-select list with a portrait offer bound to a view. That offer's button is then tapped.
 * The home must switch to the chat/decision fragment for the companion the backend now marks as
 * current, whose create type matches the offer's. A figure fragment must also be among the home's
 * children.
 */
package com.syverio.aiboyfriend

import app.network.Http
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.fragment.AIBFCreateOrSelectFragment
import com.syverio.aiboyfriend.view.fragment.AIBFFigureFragment
import com.syverio.aiboyfriend.view.fragment.AIBFSwitchImOrDecisionFragment
import com.syverio.aiboyfriend.view.itemcontroller.AIBFPortraitController
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The companion's home of a user who has none offers the companions to take; the one taken
 * becomes the current one, and the home shows him with his chat.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val screens = Screens()

    @Test
    fun aCompanionTakenOnTheHomeBecomesHis() {
        TestLogin.login("13800138044")
        val home = AiTestSupport.openHome(screens)
        // The fragment is looked up on every call because the one under this tag is swapped when a
        // companion is taken.
        val current = { home.childFragmentManager.findFragmentByTag("AIBFMainFragment_add_fragment_key") }

        var offer: AIBFPortraitController? = null
        screens.waitUntil("the companions on offer") {
            val list = current() as? AIBFCreateOrSelectFragment
            // Only an offer whose portraitHolder is set can be tapped, since the button used below
            // lives in that holder.
            offer = list?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<AIBFPortraitController>()?.firstOrNull { it.portraitHolder != null }
            offer != null
        }
        offer!!.portraitHolder!!.tvCreateOrSelect.performClick()

        screens.waitUntil("his home") { current() is AIBFSwitchImOrDecisionFragment }
        val his = runBlocking { Http.createService(AiBoyFriendApi::class.java).fetchAiBFList() }.data!!.lists!!.single { it.is_current }
        // The offer and the stored companion are matched by create_type, and the home's argument
        // by lover_id.
        assertEquals(offer!!.lover!!.create_type, his.create_type)
        assertEquals(his.lover_id, (current()!!.arguments!!.getParcelable<IAiBoyFriend.Lover>("key_bf_love_info"))!!.lover_id)
        assert(home.childFragmentManager.fragments.any { it is AIBFFigureFragment })
    }
}
