/*
 * Tests a content's similar button end to end against the test backend, and a similar-contents
 * model on an unknown id. The first test publishes three contents in one topic as one user and
 * collects one of them into a favorite as a second user. It then opens that picture's detail, taps
 * similar, and checks the dialog's list and its kind filter. Each step polls with waitUntil
 * because the lists fill asynchronously. The second test drives SimilarContentViewModel directly
 * and reads its result without any screen.
 */
package com.zenmerex.handsome.view.dialog

import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.FullContentController
import app.chat.switchmap.SimilarFavoritesAdapter
import app.content.label.SimilarContentViewModel
import android.view.View
import app.network.Http
import com.example.collection.CollectionApi
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.handsome.view.fragment.FeedsTestSupport
import com.zenmerex.handsome.view.fragment.SimilarContentFragment
import com.zenmerex.router.GlobalResult
import com.zenmerex.router.content.IContent
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimilarContentDialogFragmentTest {
    private val screens = Screens()

    /**
     * The similar button of a content shows the contents of its topic, of the kind picked,
     * and the favorites that collected it.
     */
    @Test
    fun similarShowsTheTopicsContentsAndTheFavoritesHoldingIt() {
        TestLogin.login("13800138631")
        // The topic id is read straight from the response, so a failed create ends the test here
        // with a null-pointer error.
        val topic = runBlocking { Http.createService(TopicApi::class.java).createTopic("橘猫") }.data!!.topic.id
        // Only this picture is collected and opened; the other two contents are what the similar
        // list is expected to show.
        val picture = FeedsTestSupport.publishPicture("橘猫睡觉", topic)
        FeedsTestSupport.publishPicture("橘猫吃饭", topic)
        runBlocking {
            // The media URL points at a .mp4 on the test backend, which makes this the only video
            // among the three contents.
            Http.createService(ContentApi::class.java)
                .publish(2, "橘猫跑步", emptyMap(), "${TestBackend.backend.baseUrl()}/cat.mp4", 12f, 100, 100, "", topic)
        }
        // A second user collects the picture, so the favorite listed under similar belongs to
        // someone other than the author.
        TestLogin.login("13800138632")
        val favorites = Http.createService(CollectionApi::class.java)
        runBlocking {
            favorites.favoriteCreate(title = "猫猫", is_private = 1)
            // The favorite is found again by title; single() fails if the user holds none or
            // several named "猫猫".
            favorites.addContent(favorites.getUserFavorites().data!!.lists.single { it.title == "猫猫" }.id, picture, "")
        }
        // the agreement given, the app registers its services
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)
        // skipContentInfoPage opens the detail from an already started screen of the app, and
        // screens.next then picks up that detail activity.
        loadServer(IContent::class.java).skipContentInfoPage(picture, "")
        val page = screens.next(PictureDetailActivity::class.java)
        var item: FullContentController? = null
        screens.waitUntil("the content") {
            val full = page.supportFragmentManager.findFragmentByTag("ContentFullFragment") as ContentFullFragment
            // The adapter is read only once hasItemComposer reports true, and only the first
            // FullContentController counts.
            item = full.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<FullContentController>()?.firstOrNull()
            item?.currentHolder != null
        }

        item!!.currentHolder!!.similarButton.performClick()
        var list: SimilarContentFragment? = null
        // Re-reads the current list on every call and yields an empty list until the fragment and
        // its composer exist.
        val shown = { list?.takeIf { it.hasItemComposer() }?.getAdapter()?.models.orEmpty() }
        screens.waitUntil("the similar contents and favorites") {
            list = page.supportFragmentManager.fragments.filterIsInstance<SimilarContentDialogFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<SimilarContentFragment>()?.firstOrNull()
            // Both kinds are awaited together because the favorites header and the content cards
            // can arrive at different times.
            shown().any { it is SimilarFavoritesAdapter } && shown().any { it is ContentCardItem }
        }
        // The opened picture itself is absent, and the other two run from last published to first:
        // the video, then "橘猫吃饭".
        assertEquals(listOf("橘猫跑步", "橘猫吃饭"), shown().filterIsInstance<ContentCardItem>().map { it.item?.description })
        val related = shown().filterIsInstance<SimilarFavoritesAdapter>().single()
        assertEquals(listOf("猫猫"), related.favorites!!.lists.map { it.title })

        // the kind picker narrows them to the videos
        val header = list!!.getRecyclerView().findViewHolderForAdapterPosition(shown().indexOf(related)) as SimilarFavoritesAdapter.SimilarFavoritesHolder
        header.triggerLayout.performClick()
        related.popWindow.contentView.findViewById<View>(R.id.tx_2).performClick()
        // Polled rather than asserted, as the filtered list is reloaded asynchronously after the
        // pick.
        screens.waitUntil("the videos only") { shown().filterIsInstance<ContentCardItem>().map { it.item?.description } == listOf("橘猫跑步") }
    }

    /** Similar contents of a content gone from the server come with no list: the empty state, not a failure. */
    @Test
    fun similarOfAContentGoneFromTheServerIsEmpty() {
        val model = SimilarContentViewModel().apply { contentId = "404404404" }
        // The paging source is set from pagingState before refresh is called, with no fragment or
        // view involved.
        model.pagingSource = model.pagingState.pagingSource
        model.refresh()
        // The same result object is kept and its state is polled, so the test relies on that
        // object changing in place.
        val result = model.result.value!!
        // FAIL also ends the wait, so a failed load shows up as an assertion failure rather than a
        // timeout.
        TestBackend.waitUntil("the answer") { result.state == GlobalResult.State.SUCCESS || result.state == GlobalResult.State.FAIL }
        assertEquals(GlobalResult.State.SUCCESS, result.state)
        // An empty list with SUCCESS is the outcome expected for an id the backend does not know.
        assertEquals(emptyList<Any>(), result.data)
    }
}
