package com.zenmerex.share

import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.network.Http
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.AiTestSupport
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.AIBFMoodValuesDialogFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class H5SheetTest {

    /**
     * The mood help opens the backend's help page in the H5 sheet; a link of the page to
     * the companion's "make a decision" is taken by the app, which asks the companion for a
     * decision and closes the sheet.
     */
    @Test
    fun aDecisionLinkOfTheSheetAsksTheCompanion() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("h5-sheet")
        AiBoyFriendInitializer().coldStartForUserAgreement(AiTestSupport.app)
        // The address the API returns is what the sheet's WebView must have loaded.
        val helpPage = runBlocking { Http.createService(AiBoyFriendApi::class.java).fetchFeelingInfo() }.data!!.info_url
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        runBlocking { AIBFMoodValuesDialogFragment.show(activity.supportFragmentManager) }
        AiTestSupport.idle()
        val mood = activity.supportFragmentManager.findFragmentByTag("AIBFMoodValuesDialogFragment")!!
        mood.requireView().findViewById<View>(R.id.tv_mood_help).performClick()
        // A lambda, so each check looks the sheet up again. It gives null once the sheet has
        // closed, which the last wait relies on.
        val sheet = { mood.childFragmentManager.findFragmentByTag("MeteorH5DialogFragment") }
        var web: WebView? = null
        TestBackend.waitUntil("the help page in the sheet") {
            // The WebView lies two fragment levels down: the mood dialog's child manager holds the
            // sheet, and the sheet's child manager holds the info fragment with dwb_h5.
            web = sheet()?.childFragmentManager?.findFragmentByTag("MeteorH5InfoFragment")?.view?.findViewById(R.id.dwb_h5)
            web != null
        }
        assertEquals(helpPage, shadowOf(web).lastLoadedUrl)

        // Taken before the link is followed, so its value can turn true from the request that link
        // makes.
        val decision = loadServer(IAiBoyFriend::class.java).fetchMakeDecision()
        // Calling the client directly stands for the page following the link. true means the
        // WebView does not load it itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "handsome://boyFriendMakeDecision"))
        TestBackend.waitUntil("the decision asked and the sheet closed") { decision.value == true && sheet() == null }
    }
}
