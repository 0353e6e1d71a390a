/*
 * Logs in, grants storage permissions and opens the second category through IWallpaper, then taps
 * the first grid item to reach its details page. The info dialog's labels are checked against the
 * router's current item and the category title. With the daily limit set to one, the first of the
 * set dialog's three options is tapped. The test then waits for a home-screen wallpaper bitmap and
 * checks that the lock screen got none, that the backend's WallpaperArea counted one set for that
 * wallpaper, and that WallpaperHelper reports no quota left.
 */
package com.syverio.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.dialog.WallpaperInfoDialogFragment
import com.syverio.wallpaper.view.fragment.WallpaperClassifyGridFragment
import com.syverio.wallpaper.view.fragment.WallpaperDetailsFragment
import com.syverio.wallpaper.view.item.WallpaperGridItem
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.base.dialog.MeteorOptionDialogFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.loadServer
import com.zenmerex.router.wallpaper.IWallpaper
import com.zenmerex.share.helper.WallpaperHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.WallpaperArea

/**
 * A wallpaper's details page tells who made it and where it is from; set from there, it
 * becomes the home screen's wallpaper, and the set is reported and counts toward the day's limit.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperSetTest {
    private val screens = Screens()

    @Test
    fun aWallpaperIsSetFromItsDetails() {
        AiTestSupport.startApp()
        TestLogin.login("13600000291")
        WallPaperInitializer().coldStartForUserAgreement(app)
        // Grants both storage permissions before the flow starts, so the test never has to answer
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // lists[1] needs at least two category groups from the backend; the second one is used
        // here.
        val category = runBlocking { Http.createService(WallPaperApi::class.java).fetchCategoryGroup(emptyMap()) }.data!!.lists[1]
        loadServer(IWallpaper::class.java).startWallpaperList(category.category_id!!)

        val list = screens.next(CommonShowFmActivity::class.java)
        var grid: WallpaperClassifyGridFragment? = null
        screens.waitUntil("the category's wallpapers") {
            // The grid is a child fragment of one of the page's fragments, so the search looks one
            // level down.
            grid = list.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<WallpaperClassifyGridFragment>().firstOrNull()
            grid?.hasItemComposer() == true && grid!!.getRecyclerView().childCount > 1
        }
        (grid!!.getRecyclerView().findViewHolderForAdapterPosition(0) as WallpaperGridItem.ViewHolder).getContentView().performClick()
        val details = screens.next(CommonShowFmActivity::class.java)
        val page = details.supportFragmentManager.fragments.filterIsInstance<WallpaperDetailsFragment>().single()
        screens.waitUntil("the details") { (page.view?.findViewById<ViewPager2>(R.id.vp2_wallpaper_preview)?.adapter?.itemCount ?: 0) > 0 }
        // Item 0 of the router's current category is the wallpaper at the tapped position 0, whose
        // details the dialog must show.
        val shown = loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value!!.items!![0]

        page.requireView().findViewById<View>(R.id.view_click_info).performClick()
        var info: View? = null
        screens.waitUntil("its details") {
            // The info dialog sits among the details page's child fragments under its simple class
            // name.
            info = page.childFragmentManager.findFragmentByTag(WallpaperInfoDialogFragment::class.java.simpleName)?.view
            info != null
        }
        assertEquals(shown.author_name, info!!.findViewById<TextView>(R.id.tv_name).text.toString())
        // Both labels carry a fixed prefix before the wallpaper's source and the category title.
        assertEquals("来源：${shown.source}", info!!.findViewById<TextView>(R.id.tv_from).text.toString())
        assertEquals("来自分类：${category.category_title}", info!!.findViewById<TextView>(R.id.tv_classify).text.toString())
        info!!.findViewById<View>(R.id.iv_close).performClick()

        // The set dialog is ready only when its option list shows exactly three rows.
        page.requireView().findViewById<View>(R.id.view_click_set_wallpaper).performClick()
        var options: RecyclerView? = null
        screens.waitUntil("the set options") {
            options = page.childFragmentManager.fragments.filterIsInstance<MeteorOptionDialogFragment>().firstOrNull()?.view?.findViewById(R.id.rv_option_list)
            (options?.childCount ?: 0) == 3
        }
        // the day's limit the config sets: one
        WallpaperHelper.maxDailyCount = 1
        // 设为桌面
        options!!.getChildAt(0).performClick()
        // Robolectric's WallpaperManager keeps the bitmap set for each flag, so the test can tell
        // which screens got the wallpaper.
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        screens.waitUntil("the wallpaper") { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        // Only the home screen is set: the lock-screen flag has no bitmap.
        assertEquals(null, wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))
        // The backend must have counted exactly one "set" event for this wallpaper id.
        assertEquals(1, TestBackend.area(WallpaperArea::class.java).count(shown.wallpaper_id, "set"))
        // With a limit of one, a single counted set leaves no quota; this is polled because the
        // count may land after the bitmap.
        screens.waitUntil("the set to count toward the day's limit") { !WallpaperHelper.hasDownloadQuota() }
    }
}
