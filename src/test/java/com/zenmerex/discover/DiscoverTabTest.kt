/*
 * Robolectric test that checks what the Discover tab shows against data that one account creates
 * on the backend: a topic, a favorite, and a picture published into that favorite. A second
 * account then opens DiscoverFragment in a bare FragmentActivity, with a proxy IFollowHandler
 * registered, and the test checks the recommended widgets, the hot topics and the first account's
 * favorite.
 */
package com.zenmerex.discover

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.discover.cards.HotTopicsController
import app.discover.cards.RecommendController
import app.network.Http
import app.upload.task.CollectionServerPostTask
import binding.mapper.FavoriteItem
import com.example.collection.CollectionApi
import com.zenmerex.account.TestLogin
import com.zenmerex.discover.view.fragment.DiscoverFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.registeServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.DiscoverArea
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class DiscoverTabTest {
    /** The Discover tab lists the operators' shortcuts, the topics and others' public favorites that the backend holds. */
    @Test
    fun tabListsWhatTheBackendHolds() {
        TestLogin.login("13800009101")
        runBlocking { Http.createService(TopicApi::class.java).createTopic("落日") }
        val favorites = Http.createService(CollectionApi::class.java)
        runBlocking { favorites.favoriteCreate(title = "海边的黄昏") }
        // single() throws unless exactly one favorite of this account is titled 海边的黄昏.
        val favoriteId = runBlocking { favorites.getUserFavorites() }.data!!.lists.single { it.title == "海边的黄昏" }.id
        runBlocking {
            val image = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "p.jpg")
            Http.createService(CollectionServerPostTask.PublishApi::class.java)
                .publish(mutableMapOf("content_type" to "1", "image" to image, "collection_id" to favoriteId))
        }
        // Switching accounts makes the favorite one held by another user.
        TestLogin.login("13800009102")

        // the follow service of the app's Application, which the favorites' follow buttons watch
        val followChanges = MutableLiveData<Pair<String, Boolean>>()
        // The proxy returns followChanges for followChange and null for every other method of
        // IFollowHandler.
        registeServer(this, IFollowHandler::class.java, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IFollowHandler::class.java)) { _, method, _ ->
            followChanges.takeIf { method.name == "followChange" }
        } as IFollowHandler)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = DiscoverFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        TestBackend.waitUntil("the favorite on the tab") {
            // The adapter is read only once hasItemComposer() is true; the wait ends when the
            // favorite created above appears as a FavoriteItem.
            tab.hasItemComposer() && tab.getAdapter().models.any { it is FavoriteItem && it.favorite?.id == favoriteId }
        }
        val models = tab.getAdapter().models
        val widgets = models.filterIsInstance<RecommendController>().single().widgets
        // Widget titles must match the backend's in number and order.
        assertEquals(TestBackend.area(DiscoverArea::class.java).widgets.map { it["title"] }, widgets.map { it.title })
        assertTrue(models.filterIsInstance<HotTopicsController>().single().topics.any { it.title == "落日" })
    }
}
