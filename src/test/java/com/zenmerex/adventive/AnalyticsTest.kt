package com.zenmerex.adventive

import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.view.fragment.FeedsTestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LogArea

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val screens = Screens()
    private val log get() = TestBackend.area(LogArea::class.java)

    /**
     * A picture's detail tracks its page as it opens, and the picture's showing is among the
     * buried points the app uploads when it goes to the background.
     */
    @Test
    fun aShownPicturesEventsReachTheBackend() {
        TestLogin.login("13800138681")
        val id = FeedsTestSupport.publishPicture("雨后")
        val me = TestLogin.login("13800138682")
        FeedsTestSupport.openDetail(screens, id)
        screens.waitUntil("the detail's page event") {
            log.events.any { it["uid"] == me.uid && it["event"] == "page_show" && it["page_name"] == "content_info" }
        }

        screens.leaveTheApp()
        screens.waitUntil("the picture's buried point") {
            log.points.any { it["uid"] == me.uid && it["action"] == "content_show" && it["target_id"] == id }
        }
    }
}
