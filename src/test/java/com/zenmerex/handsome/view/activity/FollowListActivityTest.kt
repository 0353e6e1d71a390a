/*
 * Checks that a user's follows page lists the people that user follows. Two accounts log in in
 * turn, and the second follows the first through FollowApi. The test then opens FollowListActivity
 * for the second user's uid from a started screen. It polls the first tab until its list holds
 * exactly the followed user.
 */
package com.zenmerex.handsome.view.activity

import app.chat.switchmap.FansItemController
import app.network.Http
import app.social.api.FollowApi
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.view.fragment.FollowScrollTabFragment
import com.zenmerex.handsome.view.fragment.UserFollowPeopersFragment
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FollowListActivityTest {
    private val screens = Screens()

    /** The follows page of a user lists the people that user follows. */
    @Test
    fun followsPageListsFollowedPeople() {
        val followed = TestLogin.login("13600000161")
        // The follow call below runs after this second login, by the user whose follows page is
        // opened with me.uid.
        val me = TestLogin.login("13600000162")
        runBlocking { Http.createService(FollowApi::class.java).follow(followed.uid) }

        FollowListActivity.openWithRemoteId(screens.start(MeteorAboutActivity::class.java), me.uid)
        val page = screens.next(FollowListActivity::class.java)
        val tabs = page.supportFragmentManager.fragments.filterIsInstance<FollowScrollTabFragment>().single()
        screens.waitUntil("the followed user in the follows list") {
            val people = tabs.getTabFragment(0) as? UserFollowPeopersFragment
            // The tab fragment may not exist yet, or may have no item composer, so both are
            // checked before the adapter is read; the uids must equal exactly [followed.uid], so
            // an extra or repeated entry also fails.
            people?.hasItemComposer() == true &&
                people.getAdapter().models.filterIsInstance<FansItemController>().map { it.user?.uid } == listOf(followed.uid)
        }
    }
}
