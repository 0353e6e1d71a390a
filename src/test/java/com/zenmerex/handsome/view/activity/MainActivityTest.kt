package com.zenmerex.handsome.view.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.fragment.HomePageFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailSelfFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AppArea

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val screens = Screens()

    /** HS-03: the main screen opens on Home; its Me tab asks a logged-out user to log in and stays on Home, and shows a logged-in user's own page. */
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

    /** HS-03: a link copied from a share, its values encoded by the server, opens its screen once the main screen has focus, with the values the server decodes. */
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
}
