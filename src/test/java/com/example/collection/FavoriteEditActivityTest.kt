/*
 * Tests FavoriteEditActivity for a favorite the logged-in user owns. myNewFavorite logs in,
 * creates the favorite "旅行" with a description, registers an IFavoriteChange that appends each
 * changed notice to changes, and returns the new id. open then starts the edit screen through
 * Screens with that id. Each test waits until the loaded title fills the name field, edits fields,
 * and presses save. Outcomes are read from the screen's finishing state, the toast, the server
 * through getCollectionInfo, and the recorded changes.
 */
package com.example.collection

import android.content.Intent
import android.widget.EditText
import android.widget.Switch
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.registeServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The owner's edit of a favorite: the edit screen shows the favorite, saves a new name,
 * description and invite setting, and tells the favorite page; a name the server refuses keeps the
 * screen open with its message.
 */
@RunWith(RobolectricTestRunner::class)
class FavoriteEditActivityTest {
    private val screens = Screens()
    private val api by lazy { Http.createService(CollectionApi::class.java) }
    /**
     * Each changed call appends its id and type; cooperatorChanged records nothing.
     */
    private val changes = mutableListOf<Pair<String, IFavoriteChange.Type>>()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun ownerSavesTheEditAndTheFavoritePageIsTold() {
        val id = myNewFavorite("13800003030")
        val activity = open(id)
        val title = activity.findViewById<EditText>(R.id.favorite_title_et)
        // The fields are filled after the favorite loads, so the test waits for the name before
        // editing.
        screens.waitUntil("the favorite shown") { title.text.toString() == "旅行" }
        assertEquals("去过的地方", activity.findViewById<EditText>(R.id.favorite_desc_et).text.toString())

        title.setText("远方")
        activity.findViewById<EditText>(R.id.favorite_desc_et).setText("想去的地方")
        // Switching invites on must come back from the server as collaborators_could_invite true.
        activity.findViewById<Switch>(R.id.favorite_invite_switch).isChecked = true
        activity.findViewById<android.view.View>(R.id.favorite_save_btn).performClick()

        // A successful save closes the screen; isFinishing is the sign the test waits for.
        screens.waitUntil("the screen closed") { activity.isFinishing }
        val saved = runBlocking { api.getCollectionInfo(id) }.data!!.collection
        assertEquals("远方", saved.title)
        assertEquals("想去的地方", saved.description)
        assertTrue(saved.collaborators_could_invite)
        // Exactly one notice, of type EDIT, for this favorite.
        assertEquals(listOf(id to IFavoriteChange.Type.EDIT), changes)
    }

    @Test
    fun refusedNameKeepsTheScreenWithTheServersMessage() {
        val id = myNewFavorite("13800003031")
        val activity = open(id)
        val title = activity.findViewById<EditText>(R.id.favorite_title_et)
        screens.waitUntil("the favorite shown") { title.text.toString() == "旅行" }

        // A name of only spaces; the expected toast is the refusal text, while the screen stays,
        // the server keeps "旅行", and no notice is sent.
        title.setText("   ")
        activity.findViewById<android.view.View>(R.id.favorite_save_btn).performClick()

        screens.waitUntil("the refusal shown") { ShadowToast.getTextOfLatestToast() == "收藏夹名称不能为空" }
        assertFalse(activity.isFinishing)
        assertEquals("旅行", runBlocking { api.getCollectionInfo(id) }.data!!.collection.title)
        assertEquals(emptyList<Pair<String, IFavoriteChange.Type>>(), changes)
    }

    /** Logs in, makes a favorite as the app's create dialog does, and listens for favorite changes. */
    private fun myNewFavorite(phone: String): String {
        TestLogin.login(phone)
        runBlocking { api.favoriteCreate(title = "旅行", desc = "去过的地方") }
        // Registered before the screen opens, so a save can notify this listener.
        registeServer(this, IFavoriteChange::class.java, object : IFavoriteChange {
            override suspend fun changed(id: String, typeInfo: IFavoriteChange.Type) {
                changes += id to typeInfo
            }

            override suspend fun cooperatorChanged(id: String, userId: String, cooperatorId: String, typeInfo: IFavoriteChange.Type) {}
        })
        // The id is found by title among all of the user's favorites.
        return runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "旅行" }.id
    }

    /**
     * The intent carries the favorite's id under "favoriteIdKey", the extra the edit screen reads.
     */
    private fun open(id: String) = screens.start(
        FavoriteEditActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FavoriteEditActivity::class.java).putExtra("favoriteIdKey", id)
    )
}
