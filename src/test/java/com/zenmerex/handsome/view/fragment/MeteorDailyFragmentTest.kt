/*
 * Tests the daily page against the test backend: the page must list the papers in the same order
 * as a direct fetchDailyList call. It also checks that tapping the first paper opens
 * H5InfoActivity with that paper's URL. The page is opened through MeteorDailyFragment.start from
 * a started screen of the app.
 */
package com.zenmerex.handsome.view.fragment

import app.chat.switchmap.DailyInfoItem
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.activity.H5InfoActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeteorDailyFragmentTest {
    private val screens = Screens()

    /** The daily page lists the papers the backend holds, in the order it serves them, and a tapped paper opens its page. */
    @Test
    fun dailyPapersListed() {
        HandSomeApplication.pendingAction?.invoke()
        // Fetched with empty parameters, and the result serves as the expected list and order.
        val papers = runBlocking { Http.createService(ContentApi::class.java).fetchDailyList(mutableMapOf()) }.data!!.lists
        val served = papers.map { it.id }
        screens.start(MeteorAboutActivity::class.java)

        MeteorDailyFragment.start()
        val page = screens.next(CommonShowFmActivity::class.java)
        var shown = listOf<Long>()
        screens.waitUntil("the daily papers") {
            val list = page.supportFragmentManager.fragments.filterIsInstance<MeteorDailyFragment>().firstOrNull()
            shown = list?.getAdapter()?.models?.filterIsInstance<DailyInfoItem>()?.map { it.dailyInfo.id }.orEmpty()
            shown.isNotEmpty()
        }
        // Exact equality, so order and count must both match the served list.
        assertEquals(served, shown)

        val list = page.supportFragmentManager.fragments.filterIsInstance<MeteorDailyFragment>().single()
        // The first DailyInfoItem is searched for, rather than position 0, because the models may
        // hold other kinds of rows.
        val first = list.getAdapter().models.indexOfFirst { it is DailyInfoItem }
        screens.waitUntil("the first paper's row") { list.getRecyclerView().findViewHolderForAdapterPosition(first) != null }
        list.getRecyclerView().findViewHolderForAdapterPosition(first)!!.itemView.performClick()
        // The URL is passed in the "h5_url" extra.
        assertEquals(papers[0].url, screens.next(H5InfoActivity::class.java).intent.getStringExtra("h5_url"))
    }
}
