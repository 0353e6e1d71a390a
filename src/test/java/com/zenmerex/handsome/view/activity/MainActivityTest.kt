package com.zenmerex.handsome.view.activity

import android.view.View
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.HomePageFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailSelfFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
