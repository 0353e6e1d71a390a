/*
 * Exercises the wallpaper module against the test backend. openFirstCategory starts the app,
 * fetches the category groups, opens the first one through the IWallpaper router and waits until
 * its grid shows more than two items. The first test then taps the second item and checks that the
 * details pager opens on that same position. The second test points every cover at a local socket
 * server that holds its answer until released, leaves the page while the load waits, and checks
 * that the app's coroutine exception handler reported nothing. openHList builds on
 * openFirstCategory and switches the category to its one-per-page list.
 */
package com.syverio.wallpaper

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.network.Http
import app.util.AppUtils
import com.syverio.aiboyfriend.AiTestSupport
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.fragment.WallpaperClassifyGridFragment
import com.syverio.wallpaper.view.fragment.WallpaperClassifyHListFragment
import com.syverio.wallpaper.view.fragment.WallpaperClassifyMainFragment
import com.syverio.wallpaper.view.fragment.WallpaperDetailsFragment
import com.syverio.wallpaper.view.item.WallpaperGridItem
import com.zenmerex.account.Screens
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import com.zenmerex.router.wallpaper.IWallpaper
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/** A category opened through IWallpaper lists its wallpapers; a tapped one opens on its own details page. */
@RunWith(RobolectricTestRunner::class)
class WallpaperBrowseTest {
    private val screens = Screens()

    @Test
    fun aTappedWallpaperOpensOnItsDetails() {
        val (category, main) = openFirstCategory()
        val grid = main.childFragmentManager.fragments.filterIsInstance<WallpaperClassifyGridFragment>().first()
        // The router's current category is the one the grid shows, and its items are kept so the
        // pager's size can be checked below.
        val shown = loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value!!.items!!
        assertEquals(category.category_id, loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value!!.category_id)
        (grid.getRecyclerView().findViewHolderForAdapterPosition(1) as WallpaperGridItem.ViewHolder).getContentView().performClick()

        // The grid item at adapter position 1 was tapped, so the details pager must hold every
        // shown item and open at index 1, not at the start.
        val details = screens.next(CommonShowFmActivity::class.java)
        val detailsPage = details.supportFragmentManager.fragments.filterIsInstance<WallpaperDetailsFragment>().single()
        // Waits until the pager's adapter holds as many pages as the category had items, which
        // shows the details page was given the whole list.
        screens.waitUntil("the details") { detailsPage.view?.findViewById<ViewPager2>(R.id.vp2_wallpaper_preview)?.adapter?.itemCount == shown.size }
        assertEquals(1, detailsPage.requireView().findViewById<ViewPager2>(R.id.vp2_wallpaper_preview).currentItem)
    }

    /** The page is left while the first wallpaper's blurred background still loads: the load ends with no error shown. */
    @Test
    fun leavingWhileTheBackgroundLoadsShowsNoError() {
        // Fetches a real cover from the backend so that the local server can answer with a valid
        // PNG.
        val cover = runBlocking { Http.createService(WallPaperApi::class.java).fetchCategoryGroup(emptyMap()) }.data!!.lists[0].items!![0].cover_url
        val png = OkHttpClient().newCall(Request.Builder().url(cover).build()).execute().body()!!.bytes()
        // a picture server that answers only when let go
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val asked = CountDownLatch(1)
        val letGo = CountDownLatch(1)
        // Accepts connections until server.close makes accept throw, which runCatching turns into
        // null to end the loop. Each connection gets its own daemon thread, so one held answer
        // blocks no other request.
        thread(isDaemon = true) {
            while (true) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    socket.use {
                        val request = it.getInputStream().bufferedReader()
                        // Reads the request headers up to the blank line that ends them; any body
                        // is ignored.
                        while (request.readLine()?.isNotEmpty() == true) continue
                        // asked tells the test that a request arrived; letGo holds the answer back
                        // until the test has left the page.
                        asked.countDown()
                        letGo.await()
                        // The exact Content-Length and Connection: close let the client read the
                        // whole image and then end the exchange.
                        it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: ${png.size}\r\nConnection: close\r\n\r\n".toByteArray() + png)
                    }
                }
            }
        }
        // what the app's coroutines fail with, as the app reports it (and shows it in a toast)
        val errors = Collections.synchronizedList(mutableListOf<String>())
        val log = object : IRemoteLog {
            override fun reportLog(customName: String, scene: String, content: String) {
                // Only reports from the coroutine exception handler's scene are counted; all other
                // remote log calls are ignored.
                if (scene == "SimpleCoroutineExceptionHandler...handleException") errors += content
            }
        }
        // The fake log is registered under this test object and removed with the same pair once
        // the load has ended.
        registeServer(this, IRemoteLog::class.java, log)
        val (page, list) = openHList("http://127.0.0.1:${server.localPort}/cover.png")
        screens.waitUntil("the background asked for") { asked.count == 0L }
        // The page is finished while the request is held, so the background load is still in
        // flight when the page goes.
        page.finish()
        screens.settle()
        // Releasing the answer only now makes the load finish after the page is gone.
        letGo.countDown()
        // The load is over once the list view model's scope has no child jobs left; only then is
        // the error list checked.
        TestBackend.waitUntil("the background load to end") { AppUtils.getScope(list.viewModel).coroutineContext[Job]!!.children.none() }
        removeServer(this, IRemoteLog::class.java, log)
        server.close()
        assertEquals(emptyList<String>(), errors)
    }

    /** Opens the first category through IWallpaper and waits for its grid of wallpapers. */
    private fun openFirstCategory(): Pair<IWallpaper.Category, WallpaperClassifyMainFragment> {
        AiTestSupport.startApp()
        WallPaperInitializer().coldStartForUserAgreement(app)
        val category = runBlocking { Http.createService(WallPaperApi::class.java).fetchCategoryGroup(emptyMap()) }.data!!.lists[0]
        loadServer(IWallpaper::class.java).startWallpaperList(category.category_id!!)
        val page = screens.next(CommonShowFmActivity::class.java)
        val main = page.supportFragmentManager.fragments.filterIsInstance<WallpaperClassifyMainFragment>().single()
        screens.waitUntil("the category's wallpapers") {
            // The grid must have its item composer and more than two visible children before the
            // test taps position 1.
            main.childFragmentManager.fragments.filterIsInstance<WallpaperClassifyGridFragment>().firstOrNull()?.takeIf { it.hasItemComposer() }?.getRecyclerView()?.childCount ?: 0 > 2
        }
        return category to main
    }

    /** Opens the first category, its covers at this URL, and switches it to one wallpaper a page. */
    private fun openHList(coverUrl: String): Pair<CommonShowFmActivity, WallpaperClassifyHListFragment> {
        val main = openFirstCategory().second
        val page = main.requireActivity() as CommonShowFmActivity
        // Rewrites every item's cover URL in the router's current category before the list is
        // built, so covers shown after the switch point at coverUrl.
        loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value!!.apply { items = items!!.map { it.copy(cover_url = coverUrl) } }
        // This tap switches the category to the list with one wallpaper a page.
        main.requireView().findViewById<View>(R.id.iv_right).performClick()
        var list: WallpaperClassifyHListFragment? = null
        screens.waitUntil("one wallpaper a page") {
            list = main.childFragmentManager.fragments.filterIsInstance<WallpaperClassifyHListFragment>().firstOrNull()
            // Ready once the list fragment exists, has its item composer, and its adapter holds
            // models.
            list?.hasItemComposer() == true && list!!.getAdapter().models.isNotEmpty()
        }
        return page to list!!
    }
}
