/*
 * Logs in, creates a companion by style with an empty character, and opens the home, whose current
 * child fragment must first be the character prompt. The prompt leads to the question pager, where
 * three option taps and a profile page with a nickname submit the test. After the show page is
 * confirmed, the home must hold the chat/decision fragment for the same lover. Finally the backend
 * list is read back to check the stored character, the name he calls the user and his nickname.
 */
package com.syverio.aiboyfriend

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.network.Http
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.GenerateAiBoyFriendActivity
import com.syverio.aiboyfriend.view.fragment.AIBFSwitchImOrDecisionFragment
import com.syverio.aiboyfriend.view.fragment.EditCharacterStartFragment
import com.syverio.aiboyfriend.view.fragment.ShowAiBoyFriendFragment
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A companion just made by a style, who has no character yet, is the current one: the home
 * asks for his character; the answers of his personality test give him his character and what he
 * calls you, and the home then shows him with his chat.
 */
@RunWith(RobolectricTestRunner::class)
class EditCharacterTest {
    private val screens = Screens()

    @Test
    fun theAnswersGiveHimHisCharacter() {
        TestLogin.login("13800138045")
        val api = Http.createService(AiBoyFriendApi::class.java)
        val made = runBlocking { api.loverCreate(2, "s1-1", "", api.styleList().data!!.lists.first().img_url!!, "") }.data!!.lover!!
        val home = AiTestSupport.openHome(screens)
        // This is a lambda rather than a value because the fragment under this tag is replaced as
        // the flow goes on.
        val current = { home.childFragmentManager.findFragmentByTag("AIBFMainFragment_add_fragment_key") }

        screens.waitUntil("his character to be asked") { (current() as? EditCharacterStartFragment)?.view != null }
        current()!!.requireView().findViewById<View>(R.id.give_character_btn).performClick()
        val test = screens.next(GenerateAiBoyFriendActivity::class.java)
        val pager = test.findViewById<ViewPager2>(R.id.question_container)
        // There are four pages in the pager: three questions, then the profile page filled in
        // below.
        screens.waitUntil("his questions") { pager.adapter?.itemCount == 4 }
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The current page is
        // found by adapter position after a layout pass, so it is the page the previous tap moved
        // to.
        fun page(): ViewGroup {
            AiTestSupport.layOut(test)
            return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView as ViewGroup
        }
        // answers 3, 3 and 1: the calm one twice, and "宝贝" as the name he calls you
        for (answer in listOf(2, 2, 0)) {
            page().findViewById<ViewGroup>(R.id.ll_question_options).getChildAt(answer).performClick()
        }
        val profile = page()
        profile.findViewById<EditText>(R.id.et_nickname).setText("阿澈二号")
        profile.findViewById<View>(R.id.tv_submit).performClick()

        var shown: ShowAiBoyFriendFragment? = null
        screens.waitUntil("him shown") {
            shown = test.supportFragmentManager.fragments.filterIsInstance<ShowAiBoyFriendFragment>().firstOrNull()
            shown?.view != null
        }
        shown!!.requireView().findViewById<View>(R.id.confirm_button).performClick()
        // Also waiting for the test activity to be destroyed makes sure the home is read after the
        // character flow has closed.
        screens.waitUntil("his home") { current() is AIBFSwitchImOrDecisionFragment && test.isDestroyed }
        assertEquals(made.lover_id, current()!!.arguments!!.getParcelable<IAiBoyFriend.Lover>("key_bf_love_info")!!.lover_id)
        // single { is_current } fails if no companion, or more than one, is marked current.
        val his = runBlocking { api.fetchAiBFList() }.data!!.lists!!.single { it.is_current }
        assertEquals(made.lover_id, his.lover_id)
        assertEquals("成熟稳重", his.character)
        assertEquals("宝贝", his.call_you_name)
        assertEquals("阿澈二号", his.nickname)
    }
}
