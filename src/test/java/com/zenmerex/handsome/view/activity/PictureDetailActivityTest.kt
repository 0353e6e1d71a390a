/*
 * Checks the picture detail screen that the router opens for a content. Three tests publish a
 * picture with FeedsTestSupport and open its detail. They check, in turn, the content's id and
 * text, that the page is destroyed after closing with its picture shown, and that a reason picked
 * from the long-press 举报 item lands in the backend's ContentArea reports. The fourth dispatches a
 * link to id 0, which the backend does not hold, and waits for the empty-state cell. Screens
 * follows the activities started and waits while running the main looper.
 */
package com.zenmerex.handsome.view.activity

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.list.ViewModelCell
import com.zenmerex.handsome.TestBackend
import com.zenmerex.ui.ReportDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ContentArea
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.handsome.view.fragment.FeedsTestSupport
import com.zenmerex.router.scheme.SchemeDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PictureDetailActivityTest {
    private val screens = Screens()

    /** A content link opens, through the router, the detail of the content that the backend holds. */
    @Test
    fun contentLinkOpensItsDetail() {
        TestLogin.login("13800138601")
        val id = FeedsTestSupport.publishPicture("山间小路")
        val (_, shown) = FeedsTestSupport.openDetail(screens, id)
        assertEquals(id, shown.content.id)
        // The text is matched by its end, so anything the holder shows before the description does
        // not fail the check.
        assertTrue(shown.currentHolder!!.contentText.text.endsWith("山间小路"))
    }

    /** The detail shows the picture itself, and closes with it shown (the picture stays Glide's to release). */
    @Test
    fun aShownPictureClosesWithItsDetail() {
        TestLogin.login("13800138603")
        val id = FeedsTestSupport.publishPicture("湖边")
        val (page, shown) = FeedsTestSupport.openDetail(screens, id)
        // The wait makes sure the close below happens with a picture in the view, which is the
        // case this test covers.
        screens.waitUntil("the picture in its detail") { shown.currentHolder?.imageView?.hasImage() == true }
        page.finish()
        // settle lets the finish run through to destruction before isDestroyed is checked.
        screens.settle()
        assertTrue(page.isDestroyed)
    }

    /** 举报 in a picture's long-press menu offers the backend's reasons, and the one picked reaches it. */
    @Test
    fun aPictureReportedWithAReasonReachesTheBackend() {
        TestLogin.login("13800138604")
        val id = FeedsTestSupport.publishPicture("桥下")
        // A second login makes the report come from a user other than the publisher; the expected
        // report carries this uid.
        val me = TestLogin.login("13800138605")
        val (page, shown) = FeedsTestSupport.openDetail(screens, id)
        shown.currentHolder!!.itemView.performLongClick()
        // The long-press menu is a PopupWindow, reached through the shadow application's latest
        // popup rather than through the page's views.
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_meteor_option)
        // Measuring and laying out the list by hand at 600 by 1200 makes the RecyclerView create
        // its rows; without this, children would be empty and single would fail.
        options.apply { measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY)); layout(0, 0, 600, 1200) }
        // single fails if no row, or more than one row, is named 举报.
        options.children.single { row -> row.findViewById<TextView>(R.id.tv_option_name)?.text == "举报" }.performClick()

        var reasons: ListView? = null
        screens.waitUntil("the report reasons") {
            // The dialog is found by its "reportComment" tag; its list is null until the dialog's
            // view exists, so it is polled.
            reasons = (page.supportFragmentManager.findFragmentByTag("reportComment") as? ReportDialog)?.view?.findViewById(R.id.report_lv)
            reasons != null
        }
        // The reasons are read from the adapter as the backend offered them, and 搬运抄袭 is picked by
        // its position among them.
        val offered = (0 until reasons!!.adapter.count).map { reasons!!.adapter.getItem(it) as String }
        reasons!!.performItemClick(null, offered.indexOf("搬运抄袭"), 0)
        screens.waitUntil("the report") {
            // The report must equal the whole map, including target_type "content" and an empty
            // extra, so any field the app sends differently keeps the wait going until it times
            // out.
            TestBackend.area(ContentArea::class.java).reports.contains(mapOf("uid" to me.uid, "target_id" to id, "target_type" to "content", "reason" to "搬运抄袭", "extra" to ""))
        }
    }

    /** A link to a content that the backend does not hold opens an empty detail. */
    @Test
    fun linkToAMissingContentShowsAnEmptyPage() {
        TestLogin.login("13800138602")
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)

        SchemeDispatcher.dispatch("handsome://content?id=0")
        val page = screens.next(PictureDetailActivity::class.java)
        screens.waitUntil("the empty page") {
            val full = page.supportFragmentManager.findFragmentByTag("ContentFullFragment") as? ContentFullFragment
            // hasItemComposer is checked before getAdapter, so the list is read only once it is
            // ready; the empty cell is recognized by the meteor_empty_home_page text.
            full?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<ViewModelCell>()
                ?.any { it.mEmptyInfo.emptyInfo == page.getString(R.string.meteor_empty_home_page) } == true
        }
    }
}
