/*
 * Tests FavoriteClearUpActivity against a real favorite on the test backend. Before opening the
 * screen, each test registers its own IContent; only its fetchRemoveContentLiveData does anything,
 * returning removed, so any removal notice the screen posts can be read back. The first test picks
 * one content, taps remove, and checks the grid, the notice and the server. The second taps remove
 * with nothing picked and watches the thread for uncaught exceptions while the server answers.
 */
package com.example.collection

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.collection.manage.ClearUpItem
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.content.IContent
import com.zenmerex.router.content.Lists
import com.zenmerex.router.registeServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Tidying a favorite: the content picked in its grid is removed from the favorite and from
 * the grid, and the app is told of the removal; the rest stays.
 */
@RunWith(RobolectricTestRunner::class)
class FavoriteClearUpActivityTest {
    private val api by lazy { Http.createService(CollectionApi::class.java) }
    /**
     * Holds the last removal notice: a content id and a second value, which the first test expects
     * to be null.
     */
    private val removed = MutableLiveData<Pair<String, String?>>()

    /** The app's content service as far as this screen uses it: the removal notices. */
    private val content = object : IContent {
        override fun skipContentInfoPage(id: String, from: String, source: String) {}
        override fun skipContentInfoPage(id: String, from: String) {}
        override fun skipContentInfoPage(position: Int, list: List<Lists>, source: String) {}
        override fun skipFullVideoPage(bundle: Bundle) {}
        override fun skipRightsProtectionActivity(url: String) {}
        override fun fetchRemoveContentLiveData() = removed
    }

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun pickedContentIsRemovedFromTheFavorite() {
        TestLogin.login("13800003060")
        // Registered before the activity starts, so the screen uses this IContent for its notices.
        registeServer(this, IContent::class.java, content)
        runBlocking { api.favoriteCreate(title = "旧照片") }
        val favoriteId = runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "旧照片" }.id
        val keep = publish("keep", favoriteId)
        val drop = publish("drop", favoriteId)

        val activity = Robolectric.buildActivity(FavoriteClearUpActivity::class.java,
            Intent().putExtra("favoriteIdKey", favoriteId)).setup().visible().get()
        val grid = activity.contentFragment
        val recycler = grid.getRecyclerView()
        // The row is found inside the wait because the models arrive later; it stays -1 until the
        // dropped content is loaded.
        var row = -1
        TestBackend.waitUntil("both contents in the grid") {
            row = grid.getAdapter().models.indexOfFirst { (it as? ClearUpItem)?.item?.id == drop }
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 1920)
            // Both contents must be loaded and the picked row laid out before it can be clicked.
            grid.getAdapter().models.filterIsInstance<ClearUpItem>().size == 2 && recycler.findViewHolderForAdapterPosition(row) != null
        }
        // Tapping the row picks it, and the remove button then acts on the picked contents.
        recycler.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        activity.findViewById<View>(R.id.remove_btn).performClick()

        TestBackend.waitUntil("the picked content gone from the grid, and the app told") {
            grid.getAdapter().models.filterIsInstance<ClearUpItem>().map { it.item.id } == listOf(keep) && removed.value != null
        }
        // The notice carries the removed content's id and null as its second value.
        assertEquals(drop to null, removed.value)
        // The server keeps only the content that was not picked.
        assertEquals(listOf(keep), runBlocking { api.getCollectionContents(favoriteId) }.data!!.lists.map { it.id })
    }

    /** Remove tapped with nothing picked: the server takes the empty list, and the screen keeps all. */
    @Test
    fun removeWithNothingPickedKeepsTheContent() {
        TestLogin.login("13800003061")
        registeServer(this, IContent::class.java, content)
        runBlocking { api.favoriteCreate(title = "旧照片") }
        val favoriteId = runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "旧照片" }.id
        val keep = publish("keep", favoriteId)

        val activity = Robolectric.buildActivity(FavoriteClearUpActivity::class.java,
            Intent().putExtra("favoriteIdKey", favoriteId)).setup().visible().get()
        val grid = activity.contentFragment
        TestBackend.waitUntil("the content in the grid") { grid.getAdapter().models.filterIsInstance<ClearUpItem>().size == 1 }
        // what would crash the app on a device: an exception no coroutine handled
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        // The current thread's handler is swapped to collect any exception no coroutine handled
        // instead of ending the test run.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            activity.findViewById<View>(R.id.remove_btn).performClick()
            // The wait ends when the success toast shows, the sign the server has answered the
            // empty removal.
            TestBackend.waitUntil("the removal answered") { ShadowToast.getTextOfLatestToast() == "删除成功" }
        } finally {
            // Restored in finally, so a failed wait still leaves later tests with the earlier
            // handler.
            thread.uncaughtExceptionHandler = before
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // Nothing was removed, so no notice is posted and the grid keeps its one content.
        assertEquals(null, removed.value)
        assertEquals(listOf(keep), grid.getAdapter().models.filterIsInstance<ClearUpItem>().map { it.item.id })
    }

    /** Publishes a picture of mine into the favorite; returns the content's id. */
    private fun publish(name: String, favoriteId: String): String =
        PostsTestSupport.call("/v1/content/publish", "image" to PostsTestSupport.upload(name), "collection_id" to favoriteId)
            .getJSONObject("data").getJSONObject("content").getString("id")
}
