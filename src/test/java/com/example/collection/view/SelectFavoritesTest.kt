/*
 * Drives the favorite picker under Robolectric against the test backend. Each test logs in its own
 * account, seeds favorites through the collection API, and opens the picker. The picker is either
 * a dialog in a bare FragmentActivity or a screen started through the selector service. Rows are
 * then tapped by their model rather than by position. The helpers picker and row poll with
 * TestBackend.waitUntil because the list fills asynchronously, and each outcome is checked against
 * the favorite list read back from the server.
 */
package com.example.collection.view

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.collection.manage.FavoriteItem
import app.collection.manage.NewsFavoriteItem
import app.network.Http
import com.zenmerex.base.CommonShowFmActivity
import com.example.collection.CollectionApi
import com.example.collection.CollectionInitializer
import com.example.collection.view.fragment.SelectFavoritesFragment
import com.example.collection.view.fragment.dialog.MeteorSelectFDialogFragment
import com.example.collection.view.fragment.dialog.NewFolderDialogFragment
import com.example.collection.R
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.collection.IFavoriteSelector
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The favorite picker lists my favorites and hands the one tapped to its caller: in the
 * dialog, to the callback; as a screen opened through the selector service, as the screen's result.
 * A favorite made from the picker joins it.
 */
@RunWith(RobolectricTestRunner::class)
class SelectFavoritesTest {
    /**
     * Built lazily on first use, which in every test comes after that test's login.
     */
    private val api by lazy { Http.createService(CollectionApi::class.java) }

    @After
    fun logOut() {
        // Dropping the token ends the session, so the next test's login starts with no account
        // carried over.
        Http.deviceToken = null
    }

    @Test
    fun tappedFavoriteGoesToTheCallerAndTheDialogCloses() {
        // Both favorites exist on the server before the picker opens, so they can only reach the
        // list through its load.
        TestLogin.login("13800003040")
        runBlocking { api.favoriteCreate(title = "猫") }
        runBlocking { api.favoriteCreate(title = "狗") }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var picked: Triple<String?, String?, Boolean?>? = null
        // The callback packs id, title and private flag into one Triple, so a single assertEquals
        // checks all three.
        MeteorSelectFDialogFragment.showInActivity(host, null) { id, title, private -> picked = Triple(id, title, private) }

        val list = picker(host)
        val dog = row(list) { (it as? FavoriteItem)?.favorite?.title == "狗" }
        // This only waits for the new-favorite row to be present, which shows it is offered
        // alongside the existing favorites.
        row(list) { it is NewsFavoriteItem }
        dog.itemView.performClick()

        // The id is read back from the server rather than kept from favoriteCreate; single fails
        // if the account holds no favorite or more than one with this title.
        val id = runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "狗" }.id
        assertEquals(Triple(id, "狗", false), picked)
        // The dismissal may land after the callback, so the test polls until the dialog's tag is
        // gone instead of checking at once.
        TestBackend.waitUntil("the dialog closed") { host.supportFragmentManager.findFragmentByTag("meteor_select_f_tag") == null }
    }

    @Test
    fun selectorServiceReturnsTheTappedFavoriteAsTheScreensResult() {
        TestLogin.login("13800003041")
        runBlocking { api.favoriteCreate(title = "书") }
        val app = RuntimeEnvironment.getApplication()
        // The collection module's cold start comes before loadServer resolves IFavoriteSelector.
        CollectionInitializer().coldStart(app)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Request code 7 is checked to come back unchanged on the recorded request.
        loadServer(host, IFavoriteSelector::class.java).showSelectDialogFragment(host, "", 7)

        // Robolectric records the start instead of launching it, so the test builds the screen
        // itself from the recorded intent.
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, request.requestCode)
        val screen = Robolectric.buildActivity(CommonShowFmActivity::class.java, request.intent).setup().visible().get()
        // On this screen the picker fragment sits directly in the activity's fragment manager, not
        // under a dialog fragment as in the other tests.
        val list = screen.supportFragmentManager.fragments.filterIsInstance<SelectFavoritesFragment>().single()
        row(list) { (it as? FavoriteItem)?.favorite?.title == "书" }.itemView.performClick()

        // A tap here must finish the screen with RESULT_OK and carry the favorite's id and title
        // as string extras.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val id = runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "书" }.id
        assertEquals(id, shadowOf(screen).resultIntent.getStringExtra("selectFavoritesFragment_set_result_id"))
        assertEquals("书", shadowOf(screen).resultIntent.getStringExtra("selectFavoritesFragment_set_result_title"))
    }

    /** The picker's "new favorite" row creates a private favorite, and the list shows it. */
    @Test
    fun newFolderMadeInThePickerJoinsTheList() {
        // The account is fresh and nothing is seeded, so after the create it should hold exactly
        // one favorite, which the last assertion relies on.
        TestLogin.login("13800003042")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        MeteorSelectFDialogFragment.showInActivity(host, null) { _, _, _ -> }
        val list = picker(host)
        row(list) { it is NewsFavoriteItem }.itemView.performClick()

        // The new-folder dialog is shown in the picker's parent fragment manager, and possibly
        // later than the tap, so its view is polled for.
        var folder: NewFolderDialogFragment? = null
        TestBackend.waitUntil("the new folder dialog") {
            folder = list.parentFragmentManager.findFragmentByTag("NewFolderDialogFragment") as NewFolderDialogFragment?
            folder?.view != null
        }
        // The name is padded with spaces; both the row lookup and the server check below expect
        // the bare title.
        folder!!.requireView().findViewById<EditText>(R.id.et_folder_name).setText("  花  ")
        folder!!.requireView().findViewById<CheckBox>(R.id.cb_new_folder_set_private).isChecked = true
        folder!!.requireView().findViewById<View>(R.id.tv_new_folder_confirm).performClick()

        // Waits until the picker's list has picked up the new favorite.
        row(list) { (it as? FavoriteItem)?.favorite?.title == "花" }
        // Comparing against a one-element list also proves the picker created no extra favorite.
        assertEquals(listOf("花" to true), runBlocking { api.getUserFavorites() }.data!!.lists.map { it.title to it.is_private })
    }

    /**
     * Finds the picker fragment as a child of the dialog tagged meteor_select_f_tag and polls
     * until its view exists, so the result is never returned before it is created.
     */
    private fun picker(host: FragmentActivity): SelectFavoritesFragment {
        var list: SelectFavoritesFragment? = null
        TestBackend.waitUntil("the picker shown") {
            list = host.supportFragmentManager.findFragmentByTag("meteor_select_f_tag")
                ?.childFragmentManager?.fragments?.filterIsInstance<SelectFavoritesFragment>()?.firstOrNull()
            list?.view != null
        }
        return list!!
    }

    /** The holder of the first row whose model passes the test, once the list has loaded. */
    private fun row(list: SelectFavoritesFragment, test: (Any) -> Boolean): RecyclerView.ViewHolder {
        // The RecyclerView only makes holders during layout, so every poll measures and lays it
        // out at a fixed 1080x1920. A row placed below that height gets no holder and keeps the
        // wait going.
        val recycler = list.getRecyclerView()
        var position = -1
        TestBackend.waitUntil("the favorite rows") {
            position = list.getAdapter().models.indexOfFirst(test)
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 1920)
            position >= 0 && recycler.findViewHolderForAdapterPosition(position) != null
        }
        // This is the position found by the last, successful poll.
        return recycler.findViewHolderForAdapterPosition(position)!!
    }
}
