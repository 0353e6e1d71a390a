/*
 * Checks under Robolectric that a follow made by a second test account reaches the first account's
 * new-followers list. The list is opened through the IIm service. Screens starts the host screen,
 * hands over the activity that the service opens, and polls until a list model matches.
 */
package com.zenmerex.im

import app.im.newsitem.FollowItem
import app.network.Http
import app.social.api.FollowApi
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.im.view.a.IMModuleActivity
import com.zenmerex.im.view.fragment.FollowFragment
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageCentreTest {
    private val screens = Screens()

    /** Someone who follows the user shows in the message centre's new-followers list, opened through the IIm service. */
    @Test
    fun aNewFollowerShowsInTheFollowersList() {
        val me = TestLogin.login("13800007201")
        val fan = TestLogin.login("13800007202")
        // The follow goes out after the second login, so the fan follows me; me logs in again
        // before the list opens, so the list shown is me's own.
        runBlocking { Http.createService(FollowApi::class.java).follow(me.uid) }
        TestLogin.login("13800007201")
        screens.start(MeteorAboutActivity::class.java)

        loadServer(IIm::class.java).startFollowingMessageList()
        // single() fails the test unless exactly one FollowFragment is attached to the opened
        // activity.
        val list = screens.next(IMModuleActivity::class.java).supportFragmentManager.fragments.filterIsInstance<FollowFragment>().single()
        screens.waitUntil("the new follower") {
            // The list fills asynchronously, so the check is polled rather than asserted once. It
            // matches by uid, so other followers in the list make no difference.
            list.getAdapter().models.any { it is FollowItem && it.followInfo.user.uid == fan.uid }
        }
    }
}
