/*
 * Creates a favorite, publishes three contents into it, and reads the server's order of them. It
 * then opens ContentSortActivity with the favorite's id and waits until the grid shows that same
 * order. The drag is replayed by calling the grid's ItemTouchHelper callback in the order a real
 * gesture does, and the test waits until both the server and the grid show the third content
 * first.
 */
package com.example.collection

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import app.collection.manage.ContentSortItem
import app.network.Http
import com.example.collection.view.fragment.FavoriteContentSortFragment
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Reordering a favorite's contents (nothing in the app opens this screen: the test starts
 * it): a content dragged to the front of the grid is first in the favorite on the server, and in
 * the grid it reloads.
 */
@RunWith(RobolectricTestRunner::class)
class ContentSortActivityTest {
    private val api by lazy { Http.createService(CollectionApi::class.java) }

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun contentDraggedToTheFrontIsFirstInTheFavorite() {
        TestLogin.login("13800003080")
        runBlocking { api.favoriteCreate(title = "排序") }
        // getUserFavorites returns all of the user's favorites, so the new one is picked out by
        // its title.
        val favoriteId = runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "排序" }.id
        listOf("a", "b", "c").forEach {
            // Each call uploads an image under the given name and files the published content into
            // the favorite.
            PostsTestSupport.call("/v1/content/publish", "image" to PostsTestSupport.upload(it), "collection_id" to favoriteId)
        }
        // The starting order is read from the server rather than assumed to follow the publish
        // order.
        val before = serverOrder(favoriteId)

        val activity = Robolectric.buildActivity(ContentSortActivity::class.java,
            Intent().putExtra("favoriteIdKey", favoriteId)).setup().visible().get()
        val grid = activity.supportFragmentManager.findFragmentById(R.id.content_sort_fg) as FavoriteContentSortFragment
        val recycler = grid.getRecyclerView()
        // The grid must match the server's order and have a holder at position 2, because the drag
        // below needs real holders.
        TestBackend.waitUntil("the three contents in the grid") {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 1920)
            gridOrder(grid) == before && recycler.findViewHolderForAdapterPosition(2) != null
        }
        // the drag as the grid's ItemTouchHelper reports it: picked up, moved over the first cell, let go
        val dragged = recycler.findViewHolderForAdapterPosition(2)!!
        val first = recycler.findViewHolderForAdapterPosition(0)!!
        grid.callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG)
        grid.callback.onMove(recycler, dragged, first)
        // onMoved gets from-position 2 and to-position 0; the last two zeros are the drop's x and
        // y.
        grid.callback.onMoved(recycler, dragged, 2, first, 0, 0, 0)
        grid.callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE)

        // Moving the third content to the front turns [x, y, z] into [z, x, y].
        val after = listOf(before[2], before[0], before[1])
        TestBackend.waitUntil("the new order on the server and in the grid") {
            serverOrder(favoriteId) == after && gridOrder(grid) == after
        }
    }

    private fun serverOrder(favoriteId: String) =
        runBlocking { api.getCollectionContents(favoriteId) }.data!!.lists.map { it.id }

    private fun gridOrder(grid: FavoriteContentSortFragment) =
        grid.getAdapter().models.filterIsInstance<ContentSortItem>().map { it.item!!.id }
}
