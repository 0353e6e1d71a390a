/*
 * Drives CloudAlbum's pick flow with hand-built activities. In the first test, a picture is
 * published into a new favorite, showAlbum starts CloudAlbumActivity from a resumed host, the test
 * waits for the grid and the preview to show the picture, confirms, and hands the album's result
 * back to the stopped host. The callback receives the pick only after the host restarts and
 * resumes. The other two tests check that selectMedia ends with an empty list when no screen is in
 * front and when the album is cancelled.
 */
package com.zenmerex.cloudalbum

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.network.Http
import cloud.tellerel.adapter.ImageGridAdapter
import com.example.collection.CollectionApi
import com.zenmerex.account.TestLogin
import com.zenmerex.cloudalbum.model.CloudAlbumApi
import com.zenmerex.cloudalbum.view.a.CloudAlbumActivity
import com.zenmerex.cloudalbum.view.f.CloudAlbumFragment
import com.zenmerex.cloudalbum.view.f.CloudMultiMediaFragment
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The cloud album shows the pictures in my favorites, and the one I pick goes back to the
 * caller of showAlbum once its screen is back in front.
 */
@RunWith(RobolectricTestRunner::class)
class CloudAlbumTest {
    @After
    fun logOut() {
        // Clears Http.deviceToken after each test so that the next test starts without it.
        Http.deviceToken = null
    }

    @Test
    fun pickedPictureGoesBackToTheCaller() {
        TestLogin.login("13800003050")
        // The cloud album's consent-gated start is run by hand, as TestLogin does for the account
        // module.
        CloudAlbumInitiator().coldStartForUserAgreement(RuntimeEnvironment.getApplication())
        val api = Http.createService(CollectionApi::class.java)
        runBlocking { api.favoriteCreate(title = "海边") }
        val favoriteId = runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "海边" }.id
        // collection_id puts the published picture into the new favorite, and the content id is
        // kept for the checks below.
        val pictureId = PostsTestSupport.call("/v1/content/publish", "image" to PostsTestSupport.upload("sea"),
            "collection_id" to favoriteId).getJSONObject("data").getJSONObject("content").getString("id")

        // A resumed host is the screen in front, which showAlbum needs in order to start the
        // album.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var picked: List<LocalMedia>? = null
        val pictures = CloudAlbumApi.Tab("图片", arrayListOf(CloudAlbumApi.Media(CloudAlbumFragment.imageType(), 9)))
        CloudAlbum.showAlbum(CloudAlbumApi.AlbumConfig(arrayListOf(pictures), 1)) { picked = it }
        // The album is started through the main looper, so idling it lets the start be recorded.
        shadowOf(host.get().mainLooper).idle()
        val request = shadowOf(host.get()).nextStartedActivityForResult
        // Stopping the host leaves the album in front, as it would be on a device.
        host.pause().stop()

        val album = Robolectric.buildActivity(CloudAlbumActivity::class.java, request.intent).setup().visible().get()
        val screen = album.supportFragmentManager.fragments.filterIsInstance<CloudAlbumFragment>().single()
        val grid = screen.childFragmentManager.fragments.filterIsInstance<CloudMultiMediaFragment>().single()
        // The favorites load without waiting, so the test polls the grid's models for the picture.
        TestBackend.waitUntil("the picture in the grid") {
            grid.getAdapter().models.any { (it as? ImageGridAdapter)?.lists?.id == pictureId }
        }
        TestBackend.waitUntil("the picture previewed") { screen.currentLists.get()?.id == pictureId }
        // picture_right confirms the previewed picture and sets the album's result.
        album.findViewById<TextView>(R.id.picture_right).performClick()

        shadowOf(host.get()).receiveResult(request.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        // The result arrived while the host was stopped, and the callback is expected to fire only
        // after the host restarts and resumes.
        host.restart().resume()
        assertEquals(listOf(pictureId), picked?.map { it.cloudMediaId })
    }

    /** With no screen in front no album can open, and the pick ends with nothing picked. */
    @Test
    fun noScreenInFrontPicksNothing() {
        var picked: List<LocalMedia>? = null
        // No activity is built in this test, so selectMedia has nowhere to open.
        // Dispatchers.Unconfined runs the coroutine on this thread until its first suspension, so
        // picked is already set when the assertion runs.
        GlobalScope.launch(Dispatchers.Unconfined) { picked = CloudAlbum.selectMedia(arrayListOf(), 9) }
        assertEquals(emptyList<LocalMedia>(), picked)
    }

    /** An album closed with nothing picked ends the pick with nothing picked. */
    @Test
    fun closedAlbumPicksNothing() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var picked: List<LocalMedia>? = null
        GlobalScope.launch(Dispatchers.Unconfined) { picked = CloudAlbum.selectMedia(arrayListOf(), 9) }
        shadowOf(host.get().mainLooper).idle()
        val request = shadowOf(host.get()).nextStartedActivityForResult
        host.pause().stop()
        // A cancelled result with no data stands in for the user closing the album.
        shadowOf(host.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        host.restart().resume()
        assertEquals(emptyList<LocalMedia>(), picked)
    }
}
