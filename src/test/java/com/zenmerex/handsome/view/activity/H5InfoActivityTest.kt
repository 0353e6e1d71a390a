package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.registeServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.share.ShareInitializer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class H5InfoActivityTest {
    /** A handsome://h5 link opens its page in the web screen. */
    @Test
    fun h5LinkOpensItsPage() {
        // Runs the application's held-back start, if one is pending, as after the agreement,
        // before any screen opens or a link is dispatched.
        HandSomeApplication.pendingAction?.invoke()
        val page = TestBackend.backend.storeFile("<html><body>页面</body></html>".toByteArray(), "page.html")
        val screens = Screens()
        screens.start(MeteorAboutActivity::class.java)

        // Uri.encode keeps the page URL's own ":", "/" and "?" from breaking the link's query, so
        // the extra can be compared with page exactly.
        SchemeDispatcher.dispatch("handsome://h5?url=" + Uri.encode(page))
        assertEquals(page, screens.next(H5InfoActivity::class.java).intent.getStringExtra("h5_url"))
    }

    /** A daily paper's page offers its share, which opens the share panel. */
    @Test
    fun dailyPaperPageOffersItsShare() {
        TestLogin.startAccountModule()
        ShareInitializer().let {
            // The share initializer is registered and cold-started by hand before the page opens,
            // so that tapping share has a panel to show.
            registeServer(this, ApplicationLifecycleProvider::class.java, it)
            it.coldStart(RuntimeEnvironment.getApplication())
        }
        val paper = PostsTestSupport.call("/v1/discover/dailyPapers").getJSONObject("data").getJSONArray("lists").getJSONObject(0)
        val intent = Intent(RuntimeEnvironment.getApplication(), H5InfoActivity::class.java).putExtra("h5_url", paper.getString("url"))
        val activity = Robolectric.buildActivity(H5InfoActivity::class.java, intent).setup().get()

        val share = activity.findViewById<ImageView>(R.id.iv_h5_share)
        // The button is not visible straight after setup, so the wait keeps running the main
        // looper until it is.
        TestBackend.waitUntil("the share button") { share.visibility == View.VISIBLE }
        share.performClick()
        TestBackend.waitUntil("the share panel") {
            activity.supportFragmentManager.fragments.any { it is MeteorShareOrInviteDialogFragment }
        }
        // single also fails if the share panel was added more than once.
        assertNotNull(activity.supportFragmentManager.fragments.single { it is MeteorShareOrInviteDialogFragment })
    }
}
