/*
 * Checks that tracking reaches the test backend's LogArea: page events as a detail opens, buried
 * points uploaded when the app goes to the background, and BuriedPointULManager's buffering when
 * an upload fails or when a point is recorded during an upload. The last two tests swap the
 * backend's /v1/log/upload handler through reflection on its private routes map, and restore it in
 * finally so that later waits use the real route.
 */
package com.zenmerex.adventive

import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.view.fragment.FeedsTestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiError
import server.Backend
import server.LogArea

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val screens = Screens()
    /**
     * This is a getter, so the area is fetched again on every access.
     */
    private val log get() = TestBackend.area(LogArea::class.java)

    /**
     * A picture's detail tracks its page as it opens, and the picture's showing is among the
     * buried points the app uploads when it goes to the background.
     */
    @Test
    fun aShownPicturesEventsReachTheBackend() {
        TestLogin.login("13800138681")
        val id = FeedsTestSupport.publishPicture("雨后")
        // A second user views the first user's picture, and the events are filtered by this user's
        // uid.
        val me = TestLogin.login("13800138682")
        FeedsTestSupport.openDetail(screens, id)
        screens.waitUntil("the detail's page event") {
            log.events.any { it["uid"] == me.uid && it["event"] == "page_show" && it["page_name"] == "content_info" }
        }

        // Every open screen is paused and stopped, which is the background move that triggers the
        // upload.
        screens.leaveTheApp()
        screens.waitUntil("the picture's buried point") {
            log.points.any { it["uid"] == me.uid && it["action"] == "content_show" && it["target_id"] == id }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val routes get() = Backend::class.java.getDeclaredField("routes").apply { isAccessible = true }
        .get(TestBackend.backend) as MutableMap<String, Backend.Handler>

    /** A batch the backend refuses stays buffered, and a later flush sends it. */
    @Test
    fun aRefusedBatchIsSentLater() {
        val upload = routes.getValue("/v1/log/upload")
        var refused = 0
        // Every call is counted and fails with an ApiError 500.
        routes["/v1/log/upload"] = Backend.Handler { refused++; throw ApiError(500, "busy") }
        try {
            BuriedPointULManager.recordAction("content_show", "home", "refused-once", null)
            // Flushing repeats until the refusing handler has run at least once.
            screens.waitUntil("the refused upload") { BuriedPointULManager.flushIfAny(); refused > 0 }
        } finally {
            routes["/v1/log/upload"] = upload
        }
        // The real route is back in place, and the point must still be buffered for this flush to
        // send it.
        screens.waitUntil("the point sent again") {
            BuriedPointULManager.flushIfAny()
            log.points.any { it["target_id"] == "refused-once" }
        }
    }

    /** A point recorded while a batch is on its way is not in that batch, and a later flush sends it. */
    @Test
    fun aPointRecordedDuringAnUploadIsSentLater() {
        val upload = routes.getValue("/v1/log/upload")
        // The handler records a new point and waits until it sits in generalInfos before passing
        // the call on, so that point can't be part of the batch already on its way.
        routes["/v1/log/upload"] = Backend.Handler { call ->
            BuriedPointULManager.recordAction("content_show", "home", "during-upload", null)
            while (BuriedPointULManager.generalInfos.none { i -> i.msgs.any { it.target_id == "during-upload" } }) Thread.sleep(10)
            upload.handle(call)
        }
        try {
            BuriedPointULManager.recordAction("content_show", "home", "before-upload", null)
            screens.waitUntil("the first batch") {
                BuriedPointULManager.flushIfAny()
                log.points.any { it["target_id"] == "before-upload" }
            }
        } finally {
            routes["/v1/log/upload"] = upload
        }
        screens.waitUntil("the point recorded during it") {
            BuriedPointULManager.flushIfAny()
            log.points.any { it["target_id"] == "during-upload" }
        }
    }
}
