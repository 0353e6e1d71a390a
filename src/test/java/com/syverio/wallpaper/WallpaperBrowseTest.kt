package com.syverio.wallpaper

import androidx.viewpager2.widget.ViewPager2
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.fragment.WallpaperClassifyGridFragment
import com.syverio.wallpaper.view.fragment.WallpaperClassifyMainFragment
import com.syverio.wallpaper.view.fragment.WallpaperDetailsFragment
import com.syverio.wallpaper.view.item.WallpaperGridItem
import com.zenmerex.account.Screens
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.wallpaper.IWallpaper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A category opened through IWallpaper lists its wallpapers; a tapped one opens on its own details page. */
@RunWith(RobolectricTestRunner::class)
class WallpaperBrowseTest {
    private val screens = Screens()

    @Test
    fun aTappedWallpaperOpensOnItsDetails() {
        AiTestSupport.startApp()
        WallPaperInitializer().coldStartForUserAgreement(app)
        val category = runBlocking { Http.createService(WallPaperApi::class.java).fetchCategoryGroup(emptyMap()) }.data!!.lists[0]
        loadServer(IWallpaper::class.java).startWallpaperList(category.category_id!!)

        val page = screens.next(CommonShowFmActivity::class.java)
        val main = page.supportFragmentManager.fragments.filterIsInstance<WallpaperClassifyMainFragment>().single()
        var grid: WallpaperClassifyGridFragment? = null
        screens.waitUntil("the category's wallpapers") {
            grid = main.childFragmentManager.fragments.filterIsInstance<WallpaperClassifyGridFragment>().firstOrNull()
            grid?.hasItemComposer() == true && grid!!.getRecyclerView().childCount > 2
        }
        val shown = loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value!!.items!!
        assertEquals(category.category_id, loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value!!.category_id)
        (grid!!.getRecyclerView().findViewHolderForAdapterPosition(1) as WallpaperGridItem.ViewHolder).getContentView().performClick()

        val details = screens.next(CommonShowFmActivity::class.java)
        val detailsPage = details.supportFragmentManager.fragments.filterIsInstance<WallpaperDetailsFragment>().single()
        screens.waitUntil("the details") { detailsPage.view?.findViewById<ViewPager2>(R.id.vp2_wallpaper_preview)?.adapter?.itemCount == shown.size }
        assertEquals(1, detailsPage.requireView().findViewById<ViewPager2>(R.id.vp2_wallpaper_preview).currentItem)
    }
}
