/*
 * Tests the recommend feed and its channel bar against the test backend. The feed test hosts
 * HomeRecommendContentFragment alone in CommonShowFmActivity and waits for the published pictures.
 * The channel test recreates the host activity and checks that MainActivityViewModel, which the
 * recreation keeps, updates only the new bar. The third test works on Home's 推荐 cards: the
 * not-interested dialog removes a card, and 举报 sends a report with an exact payload that is read
 * from ContentArea.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.ContentCardItem
import app.content.label.MainActivityViewModel
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.handsome.view.dialog.ContentLoseInterestDialog
import com.zenmerex.ui.ReportDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ContentArea

@RunWith(RobolectricTestRunner::class)
class HomeRecommendContentFragmentTest {
    private val screens = Screens()

    /** The recommend feed shows, as picture cards, the pictures the backend holds. */
    @Test
    fun feedShowsPublishedPictures() {
        TestLogin.login()
        val pictures = listOf(FeedsTestSupport.publishPicture("湖边的树"), FeedsTestSupport.publishPicture("城市夜景"))
        // CommonShowFmActivity shows the fragment whose class name comes in the "fragment_name"
        // extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonShowFmActivity::class.java)
            .putExtra("fragment_name", HomeRecommendContentFragment::class.java.name)
        val page = screens.start(CommonShowFmActivity::class.java, intent)

        screens.waitUntil("the pictures in the feed") {
            val feed = page.supportFragmentManager.fragments.filterIsInstance<HomeRecommendContentFragment>().firstOrNull()
            // containsAll, because the feed may also hold pictures that other tests published.
            feed?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<ContentCardItem>()?.mapNotNull { it.item?.id }.orEmpty().containsAll(pictures)
        }
    }

    /**
     * The channel bar that a turned screen left behind takes no more of the channels of the
     * screen's model, which outlives it; the new bar shows them.
     */
    @Test
    fun channelsLeaveTheBarOfATurnedScreen() {
        TestLogin.login()
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonShowFmActivity::class.java)
            .putExtra("fragment_name", HomeRecommendFragment::class.java.name)
        // Built with Robolectric directly rather than through screens, so that recreate can be
        // called on the controller.
        val screen = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).setup()
        fun bar() = screen.get().supportFragmentManager.fragments.filterIsInstance<HomeRecommendFragment>().single()
        // Holds the first bar after the recreation replaces it.
        val gone = bar()
        screens.waitUntil("the channels") { (gone.tabAdapter?.itemCount ?: 0) > 0 }

        // Recreating the activity stands for turning the screen; a new HomeRecommendFragment is
        // created and attached.
        screen.recreate()
        // Compared by identity, so the wait ends only once a new bar instance has its own
        // channels.
        screens.waitUntil("the channels on the turned screen") { bar() !== gone && (bar().tabAdapter?.itemCount ?: 0) > 0 }
        val left = gone.tabAdapter!!.itemCount
        val shown = bar().tabAdapter!!.itemCount
        // The provider returns the model that outlived the recreation; for example, with 5
        // channels in each bar, the new bar must show 6 and the old one stay at 5.
        ViewModelProvider(screen.get()).get(MainActivityViewModel::class.java).allSubscriptions.add(HomeApi.Subscription("new", "新频道"))
        assertEquals(left, gone.tabAdapter!!.itemCount)
        assertEquals(shown + 1, bar().tabAdapter!!.itemCount)
    }

    /**
     * On Home's 推荐 card, the tag asks why it is not wanted and a commit takes the
     * card out of the feed; 举报 in its long-press menu offers the backend's reasons, and the pick reaches it.
     */
    @Test
    fun aCardsTagAndReportReachTheBackend() {
        TestLogin.login("13800138701")
        val unwanted = FeedsTestSupport.publishPicture("不想看的卡片")
        val reported = FeedsTestSupport.publishPicture("被举报的卡片")
        // The viewer's uid is part of the report payload expected below.
        val me = TestLogin.login("13800138702")
        HandSomeApplication.pendingAction?.invoke()
        val home = screens.start(MainActivity::class.java).currentFragment as HomePageFragment
        lateinit var feed: HomeRecommendContentFragment
        fun card(id: String) = feed.getAdapter().models.filterIsInstance<ContentCardItem>().firstOrNull { it.item?.id == id }
        // The card's index in the models is taken as its adapter position; null means the card is
        // gone or has no bound row yet.
        fun holder(id: String) = card(id)?.let { feed.getRecyclerView().findViewHolderForAdapterPosition(feed.getAdapter().models.indexOf(it)) as? ContentCardItem.FeedHolder }
        screens.waitUntil("the cards in 推荐") {
            // Index 1 is 推荐; the wait goes on until its contentFragment exists and has a composer.
            feed = (home.getTabFragment(1) as? HomeRecommendFragment)?.contentFragment?.takeIf { it.hasItemComposer() } ?: return@waitUntil false
            holder(unwanted) != null && holder(reported) != null
        }

        holder(unwanted)!!.binding.editTagContainer.performClick()
        // The commit is tapped only after the dialog's tag list has rows.
        screens.waitUntil("the reasons") {
            val dialog = feed.childFragmentManager.findFragmentByTag("ContentLoseInterestDialog") as? ContentLoseInterestDialog
            (dialog?.view?.findViewById<RecyclerView>(R.id.lose_interest_tags)?.childCount ?: 0) > 0
        }
        val dialog = feed.childFragmentManager.findFragmentByTag("ContentLoseInterestDialog") as ContentLoseInterestDialog
        dialog.requireView().findViewById<View>(R.id.lose_interest_commit).performClick()
        screens.waitUntil("the card out of the feed") { card(unwanted) == null }

        holder(reported)!!.itemView.performLongClick()
        // The long-press menu is a popup window, reached through Robolectric's record of the
        // latest one.
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_meteor_option)
        // Laid out by hand so that the menu's RecyclerView has child rows to search.
        options.apply { measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY)); layout(0, 0, 600, 1200) }
        // single() fails if the menu has no 举报 row or more than one.
        options.children.single { row -> row.findViewById<TextView>(R.id.tv_option_name)?.text == "举报" }.performClick()
        var reasons: ListView? = null
        screens.waitUntil("the report reasons") {
            // The report dialog sits in the activity's fragment manager under "reportComment", not
            // in the feed's.
            reasons = (home.requireActivity().supportFragmentManager.findFragmentByTag("reportComment") as? ReportDialog)?.view?.findViewById(R.id.report_lv)
            reasons != null
        }
        // The reasons are the strings the dialog's adapter holds, as the backend served them.
        val offered = (0 until reasons!!.adapter.count).map { reasons!!.adapter.getItem(it) as String }
        reasons!!.performItemClick(null, offered.indexOf("搬运抄袭"), 0)
        screens.waitUntil("the report") {
            // The stored report must match this map field for field, with an empty extra.
            TestBackend.area(ContentArea::class.java).reports.contains(mapOf("uid" to me.uid, "target_id" to reported, "target_type" to "content", "reason" to "搬运抄袭", "extra" to ""))
        }
        // Unlike the not-interested commit, a report leaves the card in the feed.
        assertTrue(card(reported) != null)
    }
}
