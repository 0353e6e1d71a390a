package com.zenmerex.im

import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.galravan.photon.im.PhotonIMClient
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photonim.imbase.chat.ChatSingleActivity
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.fragment.NewsFragment
import app.im.newsitem.SessionNewsItem
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer
import org.junit.After
import org.junit.Assert.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A message typed in the one-to-one chat, opened through the IIm service the way a
 * profile's message button opens it, is sent through the IM and lands in the other user's
 * session list as unread.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val app = RuntimeEnvironment.getApplication()

    private val screens = mutableListOf<ActivityController<*>>()

    /** Closes the screens (which leave the EventBus then) and signs out of the IM, whose client polls until then. */
    @After
    fun signOut() {
        screens.forEach { it.pause().stop().destroy() }
        PhotonIMClient.getInstance().logout()
        PhotonIMClient.getInstance().detachUserId()
    }

    @Test
    fun aMessageSentInTheChatReachesTheOtherUser() {
        val receiverPhone = "13800007001"
        val receiver = TestLogin.login(receiverPhone)
        val sender = TestLogin.login("13800007002")
        sendFromChat(receiver, "hello there")

        TestLogin.login(receiverPhone)
        val receiverIm = TestIm.signIn(receiver)
        TestBackend.waitUntil("the message received") {
            PhotonIMDatabase.getInstance().findSessionList(0, 10).any { it.chatWith == sender.uid && it.unreadCount == 1 }
        }
        TestBackend.waitUntil("the unread badge") { receiverIm.fetchAllUnReadCount().value == 1 }
        val session = PhotonIMDatabase.getInstance().findSessionList(0, 10).single { it.chatWith == sender.uid }
        assertEquals(sender.uid, session.lastMessage.from)
    }

    /** The Messages tab lists a conversation that came in, with its unread count. */
    @Test
    fun theMessagesTabListsTheConversationWithItsUnreadCount() {
        val receiverPhone = "13800007004"
        val receiver = TestLogin.login(receiverPhone)
        val sender = TestLogin.login("13800007005")
        sendFromChat(receiver, "are you there")
        TestLogin.login(receiverPhone)
        TestIm.signIn(receiver)
        TestBackend.waitUntil("the message received") {
            PhotonIMDatabase.getInstance().findSessionList(0, 10).any { it.chatWith == sender.uid }
        }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens += it }.get()
        val tab = NewsFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        TestBackend.waitUntil("the conversation on the tab") {
            tab.dataStore?.items.orEmpty().any { it is SessionNewsItem && it.mSessionData.chatWith == sender.uid }
        }
        val row = tab.getRecyclerView().findViewHolderForAdapterPosition(
            tab.getAdapter().items.indexOfFirst { it is SessionNewsItem && it.mSessionData.chatWith == sender.uid }
        ) as SessionNewsItem.Holder
        assertEquals("1", row.unread.text.toString())
    }

    /** Opens the chat with the receiver through the IIm service and sends a text from it, as the signed-in user. */
    private fun sendFromChat(receiver: UserLiteModel, text: String) {
        val im = TestIm.signIn(loadServer(IAccount::class.java).fetchCurUser().value ?: error("nobody logged in"))
        // the screen the user is on when asking for the chat
        screens += Robolectric.buildActivity(FragmentActivity::class.java).setup()
        im.startImWithChat(receiver.uid)
        val chat = Robolectric.buildActivity(ChatSingleActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { screens += it }.get()
        chat.findViewById<EditText>(R.id.et_input_message).setText(text)
        chat.findViewById<android.view.View>(R.id.iv_send_msg).performClick()
        TestBackend.waitUntil("the message sent") {
            PhotonIMDatabase.getInstance().findMessageList(1, receiver.uid, null, 10).any { it.status == 4 }
        }
    }

    /** The main screen's kick check: a new IM sign-in of the same account elsewhere sets the IM state to 3. */
    @Test
    fun aSignInElsewhereSetsTheKickedState() {
        val user = TestLogin.login("13800007003")
        val im = TestIm.signIn(user)
        runBlocking { Http.createService(IMApi::class.java).loginIm(mapOf()) }
        TestBackend.waitUntil("the kicked state") { im.imState().value == 3 }
    }
}
