package com.zenmerex.discover

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.discover.cards.ThirdPlatformController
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
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.DiscoverArea

@RunWith(RobolectricTestRunner::class)
class CloudCollectTest {
    private val screens = Screens()
    private val area get() = TestBackend.area(DiscoverArea::class.java)

    /**
     * DI-03: web collecting lists the backend's sites; a site opens in the preview, with the
     * collecting guide over it, and back leaves it; a keyword searched opens the search page for it.
     */
    @Test
    fun sitesAndSearchOpenInThePreview() {
        TestLogin.login()
        DiscoverInitializer().let {
            registeServer(this, ApplicationLifecycleProvider::class.java, it)
            it.coldStart(RuntimeEnvironment.getApplication())
        }
        screens.start(MeteorAboutActivity::class.java)

        loadServer(IDiscover::class.java).startCloudCollect()
        val collect = screens.next(CloudCollectActivity::class.java)
        val sites = collect.findViewById<RecyclerView>(R.id.rv_meteor_cloud_collection)
        screens.waitUntil("the sites") { sites.childCount == area.platforms.size }
        assertEquals(area.platforms.map { it["title"] }, collect.adapter!!.models.map { (it as ThirdPlatformController).platform.title })

        sites.getChildAt(0).performClick()
        val site = screens.next(CommonShowFmActivity::class.java)
        assertEquals(area.platforms[0]["url"], preview(site).arguments?.getString("extra_load_rul"))
        assertTrue(site.supportFragmentManager.fragments.any { it is MeteorCloudCollectGuideDialogFragment })
        site.onBackPressed()
        assertTrue(site.isFinishing)

        collect.findViewById<TextView>(R.id.tv_search).performClick()
        val search = screens.next(CloudCollectSearchActivity::class.java)
        search.findViewById<EditText>(R.id.et_search).apply {
            setText(" 晚霞 ")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val results = screens.next(CommonShowFmActivity::class.java)
        assertEquals(area.queryUrl + "晚霞", preview(results).arguments?.getString("extra_load_rul"))
        assertTrue(search.isFinishing)
    }

    private fun preview(host: CommonShowFmActivity) =
        host.supportFragmentManager.fragments.filterIsInstance<CloudPreviewFragment>().single()
}
