package com.syverio.aiboyfriend

import android.view.View
import android.widget.EditText
import app.network.Http
import com.google.gson.Gson
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.ReplyBFDialogFragment
import com.syverio.aiboyfriend.view.fragment.AIBFIMFragment
import com.syverio.aiboyfriend.view.item.BFTextMsgModel
import com.syverio.aiboyfriend.view.item.SelfTextMsgModel
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What is typed in the chat's reply box is sent to the companion, shows in the chat, and he answers it. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @Test
    fun aTypedLineIsSentAndAnswered() {
        val (lover, chat) = openChat("13800138041")
        val api = Http.createService(AiBoyFriendApi::class.java)
        var reply: ReplyBFDialogFragment? = null
        TestBackend.waitUntil("the reply box") {
            reply = chat.childFragmentManager.findFragmentByTag("ReplyBFDialogFragment") as ReplyBFDialogFragment?
            reply?.view != null
        }
        // the tap brings up the chat itself, which loads his history (his greeting): the line is typed once it shows
        TestBackend.waitUntil("his greeting") { chat.getAdapter().models.any { it is BFTextMsgModel } }
        reply!!.requireView().findViewById<EditText>(R.id.etInput).setText(" 你叫什么名字 ")
        reply!!.requireView().findViewById<View>(R.id.iv_send_msg).performClick()

        TestBackend.waitUntil("the sent line") { chat.getAdapter().models.any { it is SelfTextMsgModel } }
        val sent = chat.getAdapter().models.filterIsInstance<SelfTextMsgModel>().single().msg
        assertEquals("你叫什么名字", Gson().fromJson(sent.msg, AiBoyFriendApi.TxTMsg::class.java).text)
        val said = runBlocking { api.fetchMsgList(lover.lover_id) }.data!!.lists
        assertTrue(said.any { it.symbol == 2 && it.msg.contains(lover.nickname) })
    }

    /** A line of the user's sent from elsewhere comes in with his answer when new messages are pushed, on the user's side. */
    @Test
    fun aLineSentElsewhereShowsAsTheUsers() {
        val (lover, chat) = openChat("13800138047")
        val api = Http.createService(AiBoyFriendApi::class.java)
        TestBackend.waitUntil("his greeting") { chat.getAdapter().models.any { it is BFTextMsgModel } }

        runBlocking { api.sendToAiBFMsg(lover.lover_id, 10001, Gson().toJson(AiBoyFriendApi.TxTMsg("早上好"))) }
        loadServer(IAiBoyFriend::class.java).fetchNewBFMsg().postValue(1)
        TestBackend.waitUntil("the line") {
            AiTestSupport.layOut(chat.requireActivity())
            chat.getAdapter().models.any { it is SelfTextMsgModel && it.msg.msg.contains("早上好") }
        }
    }

    /** Logs in with this phone, makes a companion and opens his chat, tapped into so that it loads his history. */
    private fun openChat(phone: String): Pair<IAiBoyFriend.Lover, AIBFIMFragment> {
        TestLogin.login(phone)
        val lover = runBlocking { Http.createService(AiBoyFriendApi::class.java).loverCreate2d(101) }.data!!.lover!!
        AiBoyFriendInitializer().coldStartForUserAgreement(app)
        val chat = AiTestSupport.openPage<AIBFIMFragment> { putExtra("key_bf_love_info", lover) }
        TestBackend.waitUntil("the chat") { chat.hasItemComposer() }
        chat.requireView().findViewById<View>(R.id.et_input).performClick()
        return lover to chat
    }
}
