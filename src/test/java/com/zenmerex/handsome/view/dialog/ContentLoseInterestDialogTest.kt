/*
 * Tests the "not interested" dialog. One account publishes two pictures, and a second account
 * opens the dialog for one of them from a bare card fragment. The test picks the first reason,
 * which names the author, and commits. It expects a COMMIT event and a search that no longer finds
 * either picture for this viewer.
 */
package com.zenmerex.handsome.view.dialog

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.SearchApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** "not interested" on a card offers the content's reasons; a chosen one hides what it names. */
@RunWith(RobolectricTestRunner::class)
class ContentLoseInterestDialogTest {

    /**
     * Returns the descriptions that a picture search by keyword returns for the current login.
     */
    private fun found(keyword: String) = runBlocking {
        Http.createService(SearchApi::class.java).searchImage(keyword).data!!.lists.map { it.description }
    }

    @Test
    fun choosingTheAuthorHidesAllTheirContent() {
        TestLogin.login("13800138504")
        runBlocking {
            val api = Http.createService(ContentApi::class.java)
            for (name in listOf("不想看一", "不想看二")) {
                api.publish(1, name, emptyMap(), "${TestBackend.backend.baseUrl()}/c.png", 0f, 100, 100, "", "")
            }
        }
        // A second account views the content, so hiding it by its author is a choice of another
        // user.
        TestLogin.login("13800138505")
        val id = runBlocking { Http.createService(SearchApi::class.java).searchImage("不想看一").data!!.lists.single().id }
        // Before the choice, the shared keyword finds both pictures.
        assertEquals(2, found("不想看").size)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An empty fragment stands in as the card; the dialog is added to its child fragment
        // manager.
        val card = Fragment()
        activity.supportFragmentManager.beginTransaction().add(card, "card").commitNow()
        val events = mutableListOf<ContentLoseInterestDialog.LoseInterestAction>()
        ContentLoseInterestDialog.show(card, id) { events += it.action }
        TestBackend.waitUntil("the dialog") { card.childFragmentManager.findFragmentByTag("ContentLoseInterestDialog") != null }
        val dialog = card.childFragmentManager.findFragmentByTag("ContentLoseInterestDialog") as ContentLoseInterestDialog
        // A lambda re-finds the list on each call, since the view exists only once the dialog is
        // shown.
        val tags = { dialog.requireView().findViewById<RecyclerView>(R.id.lose_interest_tags) }
        TestBackend.waitUntil("the reasons") { dialog.view != null && tags().childCount > 0 }

        val author = tags().getChildAt(0).findViewById<TextView>(R.id.txt_label)
        // The first reason is expected to be the one naming the author.
        assertEquals(true, author.text.startsWith("不想看作者"))
        // Tapping selects the reason; nothing is sent until commit is pressed.
        tags().getChildAt(0).performClick()
        dialog.requireView().findViewById<TextView>(R.id.lose_interest_commit).performClick()
        TestBackend.waitUntil("the dialog to close") { events.isNotEmpty() }

        assertEquals(listOf(ContentLoseInterestDialog.LoseInterestAction.COMMIT), events)
        // Both pictures by that author are now absent from this viewer's search, not only the one
        // the dialog was opened for.
        assertEquals(emptyList<String>(), found("不想看"))
    }
}
