/*
 * Logs in, creates two favorites through CollectionApi, opens CollectionEditActivity, and taps the
 * pin button on the row titled "乙". It then checks two things: the reloaded row shows its unpin
 * button, and the server reports only that favorite as top. row looks the holder up again by title
 * on every call, since the list reloads after pinning and the earlier holder may no longer stand
 * for that favorite.
 */
package com.example.collection

import android.view.View
import app.network.Http
import binding.mapper.EditFavoriteItem
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Ordering my favorites: the pin button of a favorite's row pins it on the server, and the
 * reloaded row offers to unpin it.
 */
@RunWith(RobolectricTestRunner::class)
class CollectionEditActivityTest {
    /**
     * lazy puts off creating the service until first use, which comes after the login in each
     * test.
     */
    private val api by lazy { Http.createService(CollectionApi::class.java) }

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun pinnedFavoriteIsTopOnTheServerAndItsRowOffersToUnpin() {
        TestLogin.login("13800003070")
        runBlocking { api.favoriteCreate(title = "甲") }
        runBlocking { api.favoriteCreate(title = "乙") }
        val activity = Robolectric.buildActivity(CollectionEditActivity::class.java).setup().visible().get()
        val list = activity.supportFragmentManager.findFragmentById(R.id.collection_edit_fg) as CollectionEditFragment

        row(list, "乙").binding.topBtn.performClick()

        // Waits on a freshly found holder, since only the reloaded row shows cancelTopBtn.
        TestBackend.waitUntil("the row reloaded pinned") { row(list, "乙").binding.cancelTopBtn.visibility == View.VISIBLE }
        val favorites = runBlocking { api.getUserFavorites() }.data!!.lists
        // Keyed by title, the server's list must show "甲" not pinned and "乙" pinned.
        assertEquals(mapOf("甲" to false, "乙" to true), favorites.associate { it.title to it.is_top })
    }

    /** The holder of the row of the favorite with this title, once it is laid out. */
    private fun row(list: CollectionEditFragment, title: String): EditFavoriteItem.EditViewHolder {
        // Each poll measures and lays out the list again, so models loaded since the last poll get
        // holders; a position of -1 means the title hasn't arrived yet.
        val recycler = list.getRecyclerView()
        var holder: EditFavoriteItem.EditViewHolder? = null
        TestBackend.waitUntil("the row of $title") {
            val position = list.getAdapter().models.indexOfFirst { (it as? EditFavoriteItem)?.favorite?.title == title }
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 1920)
            holder = recycler.findViewHolderForAdapterPosition(position) as? EditFavoriteItem.EditViewHolder
            // The wait ends only once the title is among the models and the holder at its position
            // is an EditViewHolder.
            position >= 0 && holder != null
        }
        return holder!!
    }
}
