/*
 * Drives the chat screen of a newly created companion and taps each skill chip in turn, checking
 * that every chip but the decision one opens a Cocos2dH5Fragment whose web view loads the URL the
 * test backend's AiArea lists for that chip's key, and that this URL serves an HTML page. The tab
 * URL map is cleared before login and cold start, so the pages have to come from the config read
 * in this run. The chat is opened only once that config is present, and the loop relies on the
 * chips being in the same order as lover.skills.
 */
package com.syverio.aiboyfriend

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.fragment.AIBFIMFragment
import com.syverio.aiboyfriend.view.fragment.Cocos2dH5Fragment
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.AiArea
import wendu.dsbridge.DWebView
import java.net.URL

/**
 * Each skill chip under the chat, but the decision's, opens its page (the app config's page
 * for the chip's key) in the companion's H5 page.
 */
@RunWith(RobolectricTestRunner::class)
class Cocos2dH5PageTest {
    private val screens = Screens()

    @Test
    fun eachSkillOpensItsPage() {
        // the pages come with the app config, which a new process has not read yet
        AiBoyFriendManager.tabUrls.clear()
        TestLogin.login("13800138046")
        val lover = runBlocking { Http.createService(AiBoyFriendApi::class.java).loverCreate2d(101) }.data!!.lover!!
        AiBoyFriendInitializer().coldStartForUserAgreement(app)
        screens.waitUntil("the app config") { AdjectiveInitiator.configLiveData.value != null }
        val chat = screens.start(CommonShowFmActivity::class.java, Intent(app, CommonShowFmActivity::class.java)
            .putExtra("fragment_name", AIBFIMFragment::class.java.name)
            .putExtra("extra_not_title", true)
            .putExtra("key_bf_love_info", lover))
        val skills = chat.findViewById<RecyclerView>(R.id.rv_bf_option)
        AiTestSupport.layOut(chat)
        // The loop pairs child i with lover.skills[i], so the chip count must match the skill
        // count exactly.
        assertEquals(lover.skills.size, skills.childCount)

        val pages = TestBackend.area(AiArea::class.java).tabUrls
        val opened = mutableListOf<String>()
        for (i in 0 until skills.childCount) {
            val key = lover.skills[i].key
            // The decision chip is skipped here and is also taken out of the expected list at the
            // end.
            if (key == "decision") continue
            skills.getChildAt(i).performClick()
            // Each tap is expected to start a new CommonShowFmActivity, and idling afterwards lets
            // its fragment and web view load before they are inspected.
            val page = screens.next(CommonShowFmActivity::class.java)
            AiTestSupport.idle()
            assertTrue(page.supportFragmentManager.fragments.single() is Cocos2dH5Fragment)
            val url = shadowOf(page.findViewById<DWebView>(R.id.wv_unity_h5_info)).lastLoadedUrl
            assertEquals(pages[key], url)
            // Fetching the URL checks that a page is really served there, not only that the
            // address matches.
            assertTrue(URL(url).readText().contains("<html"))
            opened += key
        }
        // Comparing lists also checks order: with skills [a, decision, b] the expected list is [a,
        // b].
        assertEquals(lover.skills.map { it.key } - "decision", opened)
    }
}
