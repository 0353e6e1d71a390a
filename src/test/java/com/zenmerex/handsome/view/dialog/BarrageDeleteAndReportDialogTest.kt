/*
 * Tests that a barrage's author can delete it from the long-press dialog. The test publishes a
 * picture, finds its id by search and sends two barrages. It then hosts the dialog in a bare
 * activity with a recording listener, taps the handle, and expects the listener to get that
 * barrage and the backend to keep only the other.
 */
package com.zenmerex.handsome.view.dialog

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.adventive.barrage.BarrageEntity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.model.SearchApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A long-pressed danmaku lets its author delete it. */
@RunWith(RobolectricTestRunner::class)
class BarrageDeleteAndReportDialogTest {

    /**
     * A getter, so each use creates the service anew with the current login.
     */
    private val home get() = Http.createService(HomeApi::class.java)

    /**
     * Returns only the text of each barrage listed for the content.
     */
    private fun barrages(contentId: String) = runBlocking { home.barrageLists(contentId).data!!.lists.map { it.content } }

    /**
     * Hosts the dialog in a fresh activity on each call and returns what the listener received,
     * after waiting for at least one callback.
     */
    private fun tapHandle(barrage: BarrageEntity): List<BarrageEntity> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val handled = mutableListOf<BarrageEntity>()
        val dialog = BarrageDeleteAndReportDialog(barrage).apply { listener = { handled += it } }
        dialog.show(activity.supportFragmentManager, "barrage")
        TestBackend.waitUntil("the dialog") { dialog.view != null }
        dialog.requireView().findViewById<View>(R.id.img_handle).performClick()
        TestBackend.waitUntil("the action") { handled.isNotEmpty() }
        return handled
    }

    @Test
    fun theAuthorDeletesTheirDanmaku() {
        TestLogin.login("13800138506")
        // The publish result is not used; the content id is found by searching its description.
        val (contentId, barrage) = runBlocking {
            Http.createService(ContentApi::class.java)
                .publish(1, "弹幕内容", emptyMap(), "${TestBackend.backend.baseUrl()}/d.png", 0f, 100, 100, "", "")
            val id = Http.createService(SearchApi::class.java).searchImage("弹幕内容").data!!.lists.single().id
            home.barrageSend(id, "前排", "0", null)
            // Only the second barrage's returned entity is kept, and it becomes the one deleted.
            id to home.barrageSend(id, "第二条弹幕", "1", null).data!!
        }
        // A set is compared, so the backend's list order does not matter here.
        assertEquals(setOf("前排", "第二条弹幕"), barrages(contentId).toSet())

        // The listener must receive exactly the tapped barrage, once.
        assertEquals(listOf(barrage), tapHandle(barrage))
        assertEquals(listOf("前排"), barrages(contentId))
    }
}
