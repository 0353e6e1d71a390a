/*
 * Covers making a companion by style through the full entry point, and the limit on how many
 * companions a user may have. The first test starts the making from AiBoyFriendInitializer with a
 * callback and picks the style way in the dialog. It generates looks, backs out once and generates
 * again, then confirms. It checks that the callback's lover is the user's only and current
 * companion before reaching the character test. The second test seeds three companions and checks
 * that createFromList adds no way-of-making dialog to the host.
 */
package com.syverio.aiboyfriend

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.network.Http
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.GenerateAiBoyFriendActivity
import com.syverio.aiboyfriend.view.dialog.SelectCreateBFDialogFragment
import com.syverio.aiboyfriend.view.fragment.EditCharacterStartFragment
import com.syverio.aiboyfriend.view.fragment.GenerateAiBoyFriendByStyleFragment
import com.syverio.aiboyfriend.view.fragment.VerifyAiBoyFriendFragment
import com.syverio.aiboyfriend.view.item.StarItem
import com.zenmerex.account.Screens
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.fragment.app.FragmentActivity

/**
 * A companion is made in the way the user picks, by a style: the style's looks are
 * generated (back from them leads to the styles), one is taken, and the new companion, the current
 * one now, goes back to the caller as his character is asked.
 */
@RunWith(RobolectricTestRunner::class)
class GenerateByStyleTest {
    private val screens = Screens()

    @Test
    fun aCompanionIsMadeFromAStyle() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-style-maker")
        // A bare FragmentActivity is the host, and the test looks in its fragment manager for the
        // way-of-making dialog.
        val host = screens.start(FragmentActivity::class.java)
        var made: IAiBoyFriend.Lover? = null
        // The callback is the only way the made lover reaches the test, and it is checked after
        // the confirm.
        AiBoyFriendInitializer.generateAiBoyFriend { made = it }

        var ways: RecyclerView? = null
        screens.waitUntil("the ways of making him") {
            // More than one row is needed because the style way is the row at index 1.
            ways = host.supportFragmentManager.fragments.filterIsInstance<SelectCreateBFDialogFragment>().firstOrNull()?.view?.findViewById(R.id.rv_select_create)
            (ways?.childCount ?: 0) > 1
        }
        // 根据你喜欢的风格
        ways!!.getChildAt(1).performClick()
        val activity = screens.next(GenerateAiBoyFriendActivity::class.java)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<GenerateAiBoyFriendByStyleFragment>().single()
        screens.waitUntil("the styles") {
            page.getListFragment().hasItemComposer() && page.getListFragment().getAdapter().models.isNotEmpty()
        }
        AiTestSupport.layOut(activity)
        // The first StarItem's star is kept so its avatar URL can be compared with the made
        // lover's image.
        val style = page.getListFragment().getAdapter().models.filterIsInstance<StarItem>().first().star
        page.getListFragment().getRecyclerView().getChildAt(0).performClick()

        // The fragment is read again on every call because it is removed on back and added again
        // on the second generate.
        val looks = { page.childFragmentManager.findFragmentByTag(VerifyAiBoyFriendFragment::class.java.simpleName) }
        val generate = page.requireView().findViewById<View>(R.id.generate_btn)
        generate.performClick()
        screens.waitUntil("the looks") { looks()?.view != null }
        // back from the looks leads to the styles again, not out of the making
        activity.onBackPressed()
        screens.waitUntil("the styles again") { looks() == null }
        assertFalse(activity.isFinishing)

        // The same button view is reused because the page fragment stays while the looks come and
        // go.
        generate.performClick()
        screens.waitUntil("the looks again") { looks()?.view != null }
        looks()!!.requireView().findViewById<View>(R.id.confirm_button).performClick()
        screens.waitUntil("the companion") { made != null }
        assertEquals(style.avatar_url, made!!.image_url)
        // single() fails unless exactly one companion exists, so backing out and generating again
        // left no extra one.
        val mine = runBlocking { Http.createService(AiBoyFriendApi::class.java).fetchAiBFList() }.data!!.lists!!.single()
        assertEquals(made!!.lover_id, mine.lover_id)
        assertTrue(mine.is_current)

        // his character is asked next: the test asks his questions
        var character: EditCharacterStartFragment? = null
        screens.waitUntil("his character") {
            character = activity.supportFragmentManager.fragments.filterIsInstance<EditCharacterStartFragment>().firstOrNull()
            character?.view != null
        }
        character!!.requireView().findViewById<View>(R.id.give_character_btn).performClick()
        // The character test opens as another GenerateAiBoyFriendActivity on top of the making
        // one.
        val test = screens.next(GenerateAiBoyFriendActivity::class.java)
        screens.waitUntil("his questions") { test.findViewById<ViewPager2>(R.id.question_container).adapter?.itemCount == 4 }
    }

    /** A user who has as many companions as he may have is not asked how to make another. */
    @Test
    fun noneIsMadeBeyondTheMost() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-at-most")
        val api = Http.createService(AiBoyFriendApi::class.java)
        runBlocking {
            api.loverCreate2d(101)
            api.loverCreate2d(102)
            // This third companion, made by style, brings the user to the count at which no
            // further one is offered.
            api.loverCreate(2, "", "", api.styleList().data!!.lists.first().img_url!!, "")
        }
        val host = screens.start(FragmentActivity::class.java)

        // createFromList is launched on the main dispatcher rather than run with runBlocking, and
        // the wait below checks that its job has completed.
        val asked = GlobalScope.launch(Dispatchers.Main) { AiBoyFriendInitializer.createFromList() }
        screens.waitUntil("the count to be checked") { asked.isCompleted }
        // Idling after the job lets any dialog it posted be added before the fragments are
        // checked.
        AiTestSupport.idle()
        assertTrue(host.supportFragmentManager.fragments.none { it is SelectCreateBFDialogFragment })
    }
}
