/*
 * Tests the @ follow picker against the test backend. One test has a user follow another and
 * checks that a fresh load gives one section title and exactly that followed user. The other opens
 * the picker from a screen, backs out, and checks that an empty pick is published and the picker
 * finishes.
 */
package app.content.label

import android.os.Looper
import app.list.PagedListSource
import app.network.Http
import app.share.items.ShareTitleItem
import app.share.items.UserInnerShareItem
import app.social.api.FollowApi
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.view.fragment.AtFollowFragment
import com.zenmerex.router.at.IAt
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The @ picker (AtFollowFragment) offers the people the user follows, under their section title. */
@RunWith(RobolectricTestRunner::class)
class AtFollowViewModelTest {

    @Test
    fun offersTheFollowedPeople() {
        // Each number logs in a distinct user, and the follow below targets the first one's uid.
        val followed = TestLogin.login("13800138611")
        TestLogin.login("13800138612")
        runBlocking { Http.createService(FollowApi::class.java).follow(followed.uid) }

        // Calls the paging source directly with a fresh load instead of going through a screen.
        val items = runBlocking { AtFollowViewModel().pagingState.pagingSource!!.fetchData(PagedListSource.LoadType.FRESH) }

        assertEquals(listOf("我的关注"), items.filterIsInstance<ShareTitleItem>().map { it.title })
        assertEquals(listOf(followed.uid), items.filterIsInstance<UserInnerShareItem>().map { it.mUserLiteModel.uid })
    }

    /** Backing out of the picker without picking anyone tells the input that no one was picked. */
    @Test
    fun backingOutPicksNoOne() {
        val screens = Screens()
        TestLogin.login("13800138613")
        screens.start(MeteorAboutActivity::class.java)
        loadServer(IAt::class.java).startAtFollow()
        val picker = screens.next(CommonShowFmActivity::class.java)
        assertTrue(picker.supportFragmentManager.fragments.any { it is AtFollowFragment })

        picker.onBackPressed()
        // Runs the main looper's pending tasks, so the back press and whatever it posts finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // A pair of empty strings is what the picker publishes when no one was picked.
        assertEquals(Pair("", ""), loadServer(IAt::class.java).atFollowUserId().value)
        assertTrue(picker.isFinishing)
    }
}
