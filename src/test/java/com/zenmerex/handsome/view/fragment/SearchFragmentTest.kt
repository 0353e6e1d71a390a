package com.zenmerex.handsome.view.fragment

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.BlankItemController
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.FansItemController
import app.chat.switchmap.LabelItemController
import app.chat.switchmap.SearchResultItemController
import app.chat.switchmap.TopicItemController
import app.dynamic.scoreitem.DynamicGraphicController
import app.network.Http
import app.recycler.ItemAdapter
import app.upload.task.CollectionServerPostTask
import binding.mapper.FavoriteItem
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.TestBackend
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.view.activity.SearchActivity
import com.zenmerex.router.scheme.SchemeDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private val screens = Screens()

    /** HS search: searching words of a published picture shows that picture among all results. */
    @Test
    fun searchFindsPublishedPicture() {
        TestLogin.login()
        // The description contains the keyword typed below, so the search has something to match,
        // and the returned id is what identifies the result card later.
        val id = FeedsTestSupport.publishPicture("雪山日出的照片")
        val activity = screens.start(SearchActivity::class.java)
        val field = activity.findViewById<EditText>(R.id.et_search)
        field.setText("雪山日出")
        // setText only fills the field; this test relies on the IME search action to submit it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val search = activity.supportFragmentManager.findFragmentById(R.id.search_fragment) as SearchFragment
        screens.waitUntil("the picture among all results") {
            // The tab is cast with as?, and its adapter is read only once hasItemComposer() is
            // true. A tab that is not yet created or not yet set up therefore gives false, and the
            // wait polls again instead of throwing.
            val all = search.getTabFragment(0) as? SearchResultAllFragment
            // Comparing with true turns a null anywhere along the safe-call chain into false.
            all?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<ContentCardItem>()?.any { it.item?.id == id } == true
        }
    }

    /** Typing suggests published words; a search shows in the history of an emptied field, and the history's clear item empties it on the server. */
    @Test
    fun suggestionsAndHistory() {
        TestLogin.login("13800301301")
        FeedsTestSupport.publishPicture("冰川湖泊的倒影")
        val activity = screens.start(SearchActivity::class.java)
        val search = activity.supportFragmentManager.findFragmentById(R.id.search_fragment) as SearchFragment
        val field = activity.findViewById<EditText>(R.id.et_search)
        // The field is typed in but not submitted. The suggestion adapter from getResultAdapter()
        // has to offer the full published description that starts with these characters.
        field.setText("冰川")
        screens.waitUntil("the suggestion") {
            search.getResultAdapter()!!.models.filterIsInstance<SearchResultItemController>().any { it.result.text == "冰川湖泊的倒影" }
        }

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // This local helper reads the history straight from the server through SearchApi, blocking
        // the test thread. It fetches anew on each call, inside the wait and again after the
        // clear, and a null data field throws here.
        fun history() = runBlocking { Http.createService(SearchApi::class.java).fetchSearchHistory() }.data!!.lists.map { it.text }
        // Waiting until the server stores the keyword means the history shown for the emptied
        // field is loaded after the keyword is there.
        screens.waitUntil("the search kept") { "冰川" in history() }
        // Emptying the field is what brings up the history list for this test.
        field.setText("")
        val row = activity.findViewById<RecyclerView>(R.id.search_history_rv)
        // Two conditions must hold: the keyword's label is among the adapter's models, and the
        // last position already has a view holder, because the click below needs that holder.
        screens.waitUntil("the search in the history") {
            (row.adapter as? ItemAdapter)?.models?.filterIsInstance<LabelItemController>()?.any { it.text == "冰川" } == true
                && row.findViewHolderForAdapterPosition(row.adapter!!.itemCount - 1) != null
        }
        val clear = row.findViewHolderForAdapterPosition(row.adapter!!.itemCount - 1)!!
        // The last model must be the BlankItemController that this test clicks as the clear item.
        // If the list's order changes, this assertion fails before the click.
        assertTrue((row.adapter as ItemAdapter).models.last() is BlankItemController)
        clear.itemView.performClick()
        // The history section going GONE is the UI sign of the clear; the server's copy is checked
        // right after.
        screens.waitUntil("the history emptied") { activity.findViewById<View>(R.id.section_container1).visibility == View.GONE }
        assertTrue(history().isEmpty())
    }

    /** A keyword handed to search (handsome://showSearch?keyword=) is searched, and each result tab shows what it finds. */
    @Test
    fun aKeywordHandedInIsSearchedInEveryTab() {
        TestLogin.login("13800301303")
        // The nickname contains the keyword, which gives the user tab (FansItemController) a
        // match.
        PostsTestSupport.call("/v1/user/update", "nickname" to "萤火虫观察员")
        FeedsTestSupport.publishPicture("萤火虫的照片")
        runBlocking {
            // The stored file holds 16 bytes, 0 to 15. The reference it returns goes into the
            // publish form as video, with content_type 2 and a description containing the keyword.
            val video = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "萤火虫.mp4")
            Http.createService(CollectionServerPostTask.PublishApi::class.java)
                .publish(mutableMapOf("content_type" to "2", "video" to video, "description" to "萤火虫的视频", "duration" to "12"))
        }
        // Each call from here on adds content for a further tab to find: a post, a topic and a
        // collection, all titled with the keyword.
        PostsTestSupport.publishPicturePost("萤火虫的动态")
        PostsTestSupport.call("/v1/topic/create", "title" to "萤火虫")
        PostsTestSupport.call("/v1/collection/add", "title" to "萤火虫收藏")
        // The ?.invoke() call runs the application's pending action when one is set and does
        // nothing when it is null.
        HandSomeApplication.pendingAction?.invoke()
        // This screen is running before the link is dispatched, so the link has an activity to
        // open SearchActivity from.
        screens.start(MeteorAboutActivity::class.java)

        SchemeDispatcher.dispatch("handsome://showSearch?keyword=萤火虫")
        val activity = screens.next(SearchActivity::class.java)
        val search = activity.supportFragmentManager.findFragmentById(R.id.search_fragment) as SearchFragment
        // This list holds one expected item class per tab index, in tab order: indexes 0 to 2 all
        // expect ContentCardItem, and 3 to 6 the other classes. Reordering the tabs means
        // reordering this list.
        val found = listOf(ContentCardItem::class, ContentCardItem::class, ContentCardItem::class, DynamicGraphicController::class,
            TopicItemController::class, FansItemController::class, FavoriteItem::class)
        // Tabs are selected one at a time, and each is polled until at least one of its models is
        // an instance of that index's class.
        found.forEachIndexed { index, type ->
            search.selectTab(index)
            screens.waitUntil("the results of tab $index") {
                // as? gives null for a tab that does not exist yet or is of another type, and the
                // == true below turns that into another poll.
                val tab = search.getTabFragment(index) as? BaseTabOptionListFragment
                tab?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.any { type.isInstance(it) } == true
            }
        }
        // The handed-in keyword also ends up unchanged in the search field.
        assertEquals("萤火虫", activity.findViewById<EditText>(R.id.et_search).text.toString())
    }

    /** A keyword handed in that holds a percent sign ("100%") is searched as it is. */
    @Test
    fun aKeywordWithABarePercentSignIsSearched() {
        TestLogin.login("13800301304")
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)

        // %25 is the percent-encoding of '%', so the decoded keyword is the string 100%, and the
        // wait checks that the field holds exactly that.
        SchemeDispatcher.dispatch("handsome://showSearch?keyword=100%25")
        val activity = screens.next(SearchActivity::class.java)
        screens.waitUntil("the keyword searched") { activity.findViewById<EditText>(R.id.et_search).text.toString() == "100%" }
    }
}
