/*
 * A Robolectric test of the start-a-dialogue list. One account follows another, and the IM
 * initializer is cold-started by hand. EstablishDialogueFragment is then opened in
 * CommonShowFmActivity through Navigator. Once the followed user appears, tapping the first row
 * must start ChatSingleActivity with that user's uid and finish the list's page.
 */
package com.zenmerex.im

import app.core.im.model.dialogue.DialogueUserItem
import app.navigation2.Navigator
import app.network.Http
import app.social.api.FollowApi
import com.galravan.photonim.imbase.chat.ChatBaseActivity
import com.galravan.photonim.imbase.chat.ChatSingleActivity
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.im.view.fragment.EstablishDialogueFragment
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.registeServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EstablishDialogueTest {
    private val screens = Screens()

    /** Starting a dialogue: the list offers the users I follow; tapping one opens the chat with them and closes the list. */
    @Test
    fun followedUserOpensTheChat() {
        // The friend is logged in first only to create the account and get its uid; the second
        // login leaves the other account as the current user.
        val friend = TestLogin.login("13800009001")
        TestLogin.login("13800009002")
        // The follow is made as the account logged in last.
        runBlocking { Http.createService(FollowApi::class.java).follow(friend.uid) }
        val app = RuntimeEnvironment.getApplication()
        // ImInitializer is registered as the ApplicationLifecycleProvider and put through both
        // cold starts, in this order, before any screen starts.
        ImInitializer().let {
            registeServer(this, ApplicationLifecycleProvider::class.java, it)
            it.coldStart(app)
            it.coldStartForUserAgreement(app)
        }
        val host = screens.start(MeteorAboutActivity::class.java)

        // The fragment is opened by its class name, with a back icon and an empty title.
        Navigator.startCommonShowFragment(host, R.mipmap.back_gray_icon, "", EstablishDialogueFragment::class.java.name)
        val page = screens.next(CommonShowFmActivity::class.java)
        val list = page.supportFragmentManager.fragments.filterIsInstance<EstablishDialogueFragment>().single()
        screens.waitUntil("the followed user") {
            list.getAdapter().models.any { it is DialogueUserItem && it.user.uid == friend.uid }
        }
        // Position 0 is tapped, which relies on the followed user being the first row; the wait
        // above only shows it is somewhere in the list.
        list.getRecyclerView().findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The started chat is read as an intent from the shadow application and is never launched.
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatSingleActivity::class.java.name, chat.component?.className)
        assertEquals(friend.uid, chat.getStringExtra(ChatBaseActivity.EXTRA_CHAT_WITH))
        // The list's page has to finish as part of opening the chat.
        assertTrue(page.isFinishing)
    }
}
