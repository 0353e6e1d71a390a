package com.zenmerex.handsome.view.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import app.network.Http
import app.upload.task.CollectionServerPostTask
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.handsome.view.fragment.HomePageFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailSelfFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AppArea

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val screens = Screens()

    /** The main screen opens on Home; its Me tab asks a logged-out user to log in and stays on Home, and shows a logged-in user's own page. */
    @Test
    fun meTabNeedsLogin() {
        // the consent-gated start, as after the agreement
        HandSomeApplication.pendingAction?.invoke()
        val main = screens.start(MainActivity::class.java)
        assertTrue(main.currentFragment is HomePageFragment)

        main.findViewById<View>(R.id.main_tab_user).performClick()
        screens.next(OnKeyActivity::class.java)
        assertTrue(main.currentFragment is HomePageFragment)

        TestLogin.login("13800300301")
        main.findViewById<View>(R.id.main_tab_user).performClick()
        screens.waitUntil("the Me tab") { main.currentFragment is UserDetailSelfFragment }
    }

    /** A link copied from a share, its values encoded by the server, opens its screen once the main screen has focus, with the values the server decodes. */
    @Test
    fun copiedLinkOpensItsScreen() {
        HandSomeApplication.pendingAction?.invoke()
        TestLogin.login("13800300302")
        val topic = runBlocking { Http.createService(TopicApi::class.java).createTopic("剪贴板里的话题") }.data!!.topic.id
        val link = "hs://topic?id=" + TestBackend.area(AppArea::class.java).encode(topic)
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", link))

        screens.start(MainActivity::class.java).onWindowFocusChanged(true)
        val page = screens.next(TopicDetailsCommonActivity::class.java)
        screens.waitUntil("the topic's name") { page.findViewById<TextView>(R.id.tv_topic_name)?.text == "#剪贴板里的话题" }
    }

    /** Home's "视频" tab shows the videos, and its share icon opens the share sheet on the video shown. */
    @Test
    fun videoTabSharesTheVideoShown() {
        TestLogin.login("13800300303")
        runBlocking {
            val video = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "home.mp4")
            Http.createService(CollectionServerPostTask.PublishApi::class.java)
                .publish(mutableMapOf("content_type" to "2", "video" to video, "description" to "首页的视频", "duration" to "12"))
        }
        HandSomeApplication.pendingAction?.invoke()
        val main = screens.start(MainActivity::class.java)
        val home = main.currentFragment as HomePageFragment
        screens.waitUntil("the home tabs") { home.currentItem == 1 }
        home.tabLayout!!.getTabAt(3)!!.select()
        screens.waitUntil("a video shown") { (home.getTabFragment(3) as? ContentFullFragment)?.getCurrentLists() != null }
        val shown = (home.getTabFragment(3) as ContentFullFragment).getCurrentLists()!!

        main.findViewById<View>(R.id.share_trigger_iv).performClick()
        screens.waitUntil("the share sheet") { main.supportFragmentManager.findFragmentByTag("InviteCooperateDialogFragment") != null }
        val sheet = main.supportFragmentManager.findFragmentByTag("InviteCooperateDialogFragment")!!
        assertEquals(shown.id, sheet.requireArguments().getString("dialog_target_id"))
        assertEquals(2, shown.content_type)
    }
}
