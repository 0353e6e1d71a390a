package com.zenmerex.handsome.view.dialog

import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.FullContentController
import app.chat.switchmap.SimilarFavoritesAdapter
import app.network.Http
import com.example.collection.CollectionApi
import com.tencent.mmkv.MMKV
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.handsome.view.fragment.FeedsTestSupport
import com.zenmerex.handsome.view.fragment.SimilarContentFragment
import com.zenmerex.router.content.IContent
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimilarContentDialogFragmentTest {
    private val screens = Screens()

    /** The next test class starts logged out, as its process would. */
    @After
    fun forgetTheUser() = listOf("key_user_info", "key_user_id").forEach { MMKV.defaultMMKV().removeValueForKey(it) }

    /**
     * HS-12: the similar button of a content shows the contents of its topic and the favorites
     * that collected it.
     */
    @Test
    fun similarShowsTheTopicsContentsAndTheFavoritesHoldingIt() {
        TestLogin.login("13800138631")
        val topic = runBlocking { Http.createService(TopicApi::class.java).createTopic("橘猫") }.data!!.topic.id
        val (picture, sameTopic) = FeedsTestSupport.publishPicture("橘猫睡觉", topic) to FeedsTestSupport.publishPicture("橘猫吃饭", topic)
        TestLogin.login("13800138632")
        val favorites = Http.createService(CollectionApi::class.java)
        runBlocking {
            favorites.favoriteCreate(title = "猫猫")
            favorites.addContent(favorites.getUserFavorites().data!!.lists.single { it.title == "猫猫" }.id, picture, "")
        }
        // the agreement given, the app registers its services
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)
        loadServer(IContent::class.java).skipContentInfoPage(picture, "")
        val page = screens.next(PictureDetailActivity::class.java)
        var item: FullContentController? = null
        screens.waitUntil("the content") {
            val full = page.supportFragmentManager.findFragmentByTag("ContentFullFragment") as ContentFullFragment
            item = full.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<FullContentController>()?.firstOrNull()
            item?.currentHolder != null
        }

        item!!.currentHolder!!.similarButton.performClick()
        var similar = listOf<Any>()
        screens.waitUntil("the similar contents and favorites") {
            val list = page.supportFragmentManager.fragments.filterIsInstance<SimilarContentDialogFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<SimilarContentFragment>()?.firstOrNull()
            similar = list?.takeIf { it.hasItemComposer() }?.getAdapter()?.models.orEmpty()
            similar.any { it is SimilarFavoritesAdapter } && similar.any { it is ContentCardItem }
        }
        assertEquals(listOf(sameTopic), similar.filterIsInstance<ContentCardItem>().map { it.item?.id })
        assertEquals(listOf("猫猫"), similar.filterIsInstance<SimilarFavoritesAdapter>().single().favorites!!.lists.map { it.title })
    }
}
