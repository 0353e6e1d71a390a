package com.zenmerex.handsome.view.fragment

import android.content.Intent
import app.chat.switchmap.ContentCardItem
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeRecommendContentFragmentTest {
    private val screens = Screens()

    /** HS-01: the recommend feed shows, as picture cards, the pictures the backend holds. */
    @Test
    fun feedShowsPublishedPictures() {
        TestLogin.login()
        val pictures = listOf(FeedsTestSupport.publishPicture("湖边的树"), FeedsTestSupport.publishPicture("城市夜景"))
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonShowFmActivity::class.java)
            .putExtra("fragment_name", HomeRecommendContentFragment::class.java.name)
        val page = screens.start(CommonShowFmActivity::class.java, intent)

        screens.waitUntil("the pictures in the feed") {
            val feed = page.supportFragmentManager.fragments.filterIsInstance<HomeRecommendContentFragment>().firstOrNull()
            feed?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<ContentCardItem>()?.mapNotNull { it.item?.id }.orEmpty().containsAll(pictures)
        }
    }
}
