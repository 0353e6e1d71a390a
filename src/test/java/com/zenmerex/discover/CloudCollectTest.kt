/*
 * Robolectric tests that drive web collecting against the test backend: the sites list, keyword
 * search, collecting a long-pressed picture into a favorite, and tearing down the preview's
 * WebView. Each test logs in and starts MeteorAboutActivity through screens. It then takes each
 * screen it expects the app to open with screens.next, and polls slow loads with waitUntil. What
 * the screens show is checked against DiscoverArea data read from TestBackend, and favorites are
 * checked through CollectionApi calls to the same backend.
 */
package com.zenmerex.discover

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.collection.manage.FavoriteItem
import app.discover.cards.ThirdPlatformController
import app.network.Http
import com.example.collection.CollectionApi
import com.example.collection.view.fragment.SelectFavoritesFragment
import com.example.discover.R
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.discover.view.a.CloudCollectActivity
import com.zenmerex.discover.view.a.CloudCollectSearchActivity
import com.zenmerex.discover.view.dialog.MeteorCloudCollectGuideDialogFragment
import com.zenmerex.discover.view.fragment.CloudPreviewFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.discover.IDiscover
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import server.DiscoverArea
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CloudCollectTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with its own Screens.
     */
    private val screens = Screens()
    /**
     * A getter rather than a stored value, so the area is looked up from TestBackend again on
     * every access.
     */
    private val area get() = TestBackend.area(DiscoverArea::class.java)

    /**
     * Reached through the IDiscover service that the app's Application registers:
     * web collecting lists the backend's sites; a site opens in the preview, with the collecting
     * guide over it, and back leaves it; a keyword searched opens the search page for it.
     */
    @Test
    fun sitesAndSearchOpenInThePreview() {
        TestLogin.login()
        screens.start(MeteorAboutActivity::class.java)

        loadServer(IDiscover::class.java).startCloudCollect()
        val collect = screens.next(CloudCollectActivity::class.java)
        val sites = collect.findViewById<RecyclerView>(R.id.rv_meteor_cloud_collection)
        // childCount counts only the rows the RecyclerView has laid out, so this waits for one
        // laid-out row per backend platform.
        screens.waitUntil("the sites") { sites.childCount == area.platforms.size }
        // Titles are compared in order, so the adapter must keep the backend's order; the cast
        // throws if any model is not a ThirdPlatformController.
        assertEquals(area.platforms.map { it["title"] }, collect.adapter!!.models.map { (it as ThirdPlatformController).platform.title })

        sites.getChildAt(0).performClick()
        val site = screens.next(CommonShowFmActivity::class.java)
        // The first row opens the preview for platforms[0], whose address reaches the fragment as
        // its "extra_load_rul" argument.
        assertEquals(area.platforms[0]["url"], preview(site).arguments?.getString("extra_load_rul"))
        assertTrue(site.supportFragmentManager.fragments.any { it is MeteorCloudCollectGuideDialogFragment })
        // A single back press must finish the host activity even with the guide dialog showing.
        site.onBackPressed()
        assertTrue(site.isFinishing)

        collect.findViewById<TextView>(R.id.tv_search).performClick()
        val search = screens.next(CloudCollectSearchActivity::class.java)
        search.findViewById<EditText>(R.id.et_search).apply {
            // The spaces around the keyword are trimmed: the expected address below ends in "晚霞"
            // with no spaces.
            setText(" 晚霞 ")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val results = screens.next(CommonShowFmActivity::class.java)
        assertEquals(area.queryUrl + "晚霞", preview(results).arguments?.getString("extra_load_rul"))
        // The search page finishes once it has handed the query to the preview.
        assertTrue(search.isFinishing)
    }

    /** A keyword with a space and an ampersand is searched whole, not cut at the '&'. */
    @Test
    fun keywordWithAmpersandSearchedWhole() {
        TestLogin.login()
        screens.start(MeteorAboutActivity::class.java)
        loadServer(IDiscover::class.java).startCloudCollect()
        val collect = screens.next(CloudCollectActivity::class.java)
        // Only needs the list to have loaded; unlike the first test, rows need not be laid out,
        // since only the search button is used.
        screens.waitUntil("the sites") { collect.adapter!!.models.isNotEmpty() }
        collect.findViewById<TextView>(R.id.tv_search).performClick()
        screens.next(CloudCollectSearchActivity::class.java).findViewById<EditText>(R.id.et_search).apply {
            setText("猫 & 狗")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val results = screens.next(CommonShowFmActivity::class.java)
        // Worked example: "猫 & 狗" becomes "猫%20%26%20狗", with each space as %20 and the ampersand
        // as %26, so the query is not split at the '&'.
        assertEquals(area.queryUrl + "猫%20%26%20狗", preview(results).arguments?.getString("extra_load_rul"))
    }

    /**
     * A picture long-pressed in the preview and collected goes, once the favorite is picked,
     * into that favorite.
     */
    @Test
    fun longPressedPictureGoesIntoThePickedFavorite() {
        TestLogin.login("13800009201")
        val favorites = Http.createService(CollectionApi::class.java)
        runBlocking { favorites.favoriteCreate(title = "网图") }
        // A local function, so each call fetches the favorites again; single() throws unless
        // exactly one favorite is titled 网图.
        fun favorite() = runBlocking { favorites.getUserFavorites() }.data!!.lists.single { it.title == "网图" }
        screens.start(MeteorAboutActivity::class.java)
        CloudPreviewFragment.openCloudPreview(area.platforms[0]["url"] as String)
        val site = screens.next(CommonShowFmActivity::class.java)

        val web = site.findViewById<WebView>(R.id.wv_cloud_search)
        // A real PNG, 480 by 360 pixels, encoded in memory so the backend can store actual image
        // bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB), "png", it) }
        val picture = TestBackend.backend.storeFile(png.toByteArray(), "sea.png")
        // Makes the WebView report an image under the press, with the stored picture as its extra,
        // so the long press is handled as one on a picture.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture))
        shadowOf(web).onLongClickListener.onLongClick(web)
        screens.waitUntil("the picture's options") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow != null }
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_meteor_option)
        // The popup's list is not inside a laid-out window here, so it is measured and laid out by
        // hand; without this, findViewHolderForAdapterPosition returns null.
        options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        options.layout(0, 0, 600, 600)
        // The option at position 1 is the one that starts the favorite picker, as the next lines
        // expect.
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // The picker is started for a result; Robolectric records that start instead of launching
        // it, so the test builds the picker from the recorded intent.
        val pick = shadowOf(site).nextStartedActivityForResult
        val picker = screens.start(CommonShowFmActivity::class.java, pick.intent)
        val list = picker.supportFragmentManager.fragments.filterIsInstance<SelectFavoritesFragment>().single()
        var row: RecyclerView.ViewHolder? = null
        // Each poll measures and lays out the list again, because the favorites may arrive after
        // the previous pass; position stays -1 until 网图 is among the models.
        screens.waitUntil("the favorite to pick") {
            val position = list.getAdapter().models.indexOfFirst { (it as? FavoriteItem)?.favorite?.title == "网图" }
            list.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.getRecyclerView().layout(0, 0, 1080, 1920)
            row = if (position < 0) null else list.getRecyclerView().findViewHolderForAdapterPosition(position)
            row != null
        }
        row!!.itemView.performClick()
        // Hands the picker's result code and data back to the preview, as the system would when
        // the picker finishes.
        shadowOf(site).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        screens.waitUntil("the picture in the favorite") { favorite().content_count == 1 }
    }

    /** Leaving the preview destroys its web page, with the page's script bridge. */
    @Test
    fun leavingThePreviewDestroysItsPage() {
        TestLogin.login()
        screens.start(MeteorAboutActivity::class.java)
        CloudPreviewFragment.openCloudPreview(area.platforms[0]["url"] as String)
        val site = screens.next(CommonShowFmActivity::class.java)
        val web = site.findViewById<WebView>(R.id.wv_cloud_search)

        site.onBackPressed()
        // Lets pending work run, so the destroy that follows the back press has happened before
        // the check.
        screens.settle()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    /**
     * single() fails when the host holds no CloudPreviewFragment or more than one.
     */
    private fun preview(host: CommonShowFmActivity) =
        host.supportFragmentManager.fragments.filterIsInstance<CloudPreviewFragment>().single()
}
