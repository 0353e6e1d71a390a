package com.zenmerex.handsome.view.fragment

import app.chat.switchmap.DailyInfoItem
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.model.ContentApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeteorDailyFragmentTest {
    private val screens = Screens()

    /** HS daily papers: the daily page lists the papers the backend holds, in the order it serves them. */
    @Test
    fun dailyPapersListed() {
        TestLogin.startAccountModule()
        val served = runBlocking { Http.createService(ContentApi::class.java).fetchDailyList(mutableMapOf()) }.data!!.lists.map { it.id }
        screens.start(MeteorAboutActivity::class.java)

        MeteorDailyFragment.start()
        val page = screens.next(CommonShowFmActivity::class.java)
        var shown = listOf<Long>()
        screens.waitUntil("the daily papers") {
            val list = page.supportFragmentManager.fragments.filterIsInstance<MeteorDailyFragment>().firstOrNull()
            shown = list?.getAdapter()?.models?.filterIsInstance<DailyInfoItem>()?.map { it.dailyInfo.id }.orEmpty()
            shown.isNotEmpty()
        }
        assertEquals(served, shown)
    }
}
