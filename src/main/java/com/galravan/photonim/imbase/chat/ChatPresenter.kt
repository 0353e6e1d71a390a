/*
 * Connects the chat screen to ChatModel. Actions on the screen become calls on the model, and the
 * model's callbacks go back to the view through IChatView. One instance serves one chat: chatType,
 * chatWith and myId are fixed for its life. buildMessage stamps outgoing messages with them, and
 * onReceive drops messages from other chats. The history, sync and removal calls take chatType and
 * chatWith as arguments instead.
 */
package com.galravan.photonim.imbase.chat

import android.content.Context
import app.chat.helper.ChatHelper
import app.chat.helper.ChatModel
import chat.presenter.ChatBasePresenter
import com.galravan.photon.im.PhotonIMMessage
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.chat.ichat.IChatView
import com.zenmerex.router.im.IIm
import com.zenmerex.router.im.MURecord
import com.zenmerex.router.loadServer
import java.io.File
import java.util.UUID

/**
 * The presenter of a chat screen: the chat with chatWith (chatType 1 a user, 2 a group) of the
 * user myId.
 */
class ChatPresenter(
    view: ChatBaseActivity,
    private val myId: String,
    private val chatType: Int,
    private val chatWith: String
) : ChatBasePresenter<IChatView, ChatModel>(view) {

    init {
        // The model gets the view's decorate function, the same one buildMessage calls on new
        // messages.
        model = ChatModel(myId, view::decorate)
    }

    override fun onStart() {
        // A ChatData holding only chatType and chatWith stands for the whole chat, so the whole
        // chat is marked read.
        model.markRead(ChatData.Builder().chatType(chatType).chatWith(chatWith).build())
    }

    override fun onStop() {
        // Leaving the screen marks the chat read again, in the same way as opening it.
        onStart()
    }

    override fun onDestroy() {
        detachView()
    }

    override fun onSend(message: ChatData) {
        // A group chat passes chatWith as the second argument and null as the third; a one to one
        // chat does the reverse.
        iView.addMessage(message, if (chatType == 2) chatWith else null, if (chatType == 1) chatWith else null)
        // The message is in the list, in its sending state, before the model sends it.
        model.sendMessage(message, null)
    }

    override fun onResend(message: ChatData) {
        model.resendMessage(message) { data, code, msg -> iView.updateMessageStatus(data, code, msg) }
    }

    override fun queryHistory(chatType: Int, chatWith: String, count: Int, beginTime: Long, endTime: Long) {
        // Older history is added without scrolling to the bottom (isBottom false).
        model.loadHistory(chatType, chatWith, count, beginTime, endTime) { data, map ->
            iView.appendMessages(data, map, false)
        }
    }

    /**
     * Loads i messages before the one with id startCount (the latest when it is null): they replace
     * the list, or go before it when isAppend.
     */
    override fun querySync(
        chatType: Int, chatWith: String, startCount: String?, isAppend: Boolean, isBottom: Boolean,
        i: Int, tips: String?, isYesOrNo: Boolean
    ) {
        // Example: ChatGroupActivity's call (2, chatWith, null, false, true, 20, …) becomes
        // syncMessages(2, chatWith, null, true, true, 20, null), and its result replaces the list
        // through showMessageList.
        model.syncMessages(chatType, chatWith, startCount, !isAppend, true, i, tips) { data, map ->
            if (isAppend) iView.appendMessages(data, map, isBottom) else iView.showMessageList(data, map)
        }
    }

    /**
     * Makes sure the IM is signed in before the chat is used.
     */
    override fun openChat(context: Context, token: String?) {
        // With a token present nothing is done; with none, or an empty one, the IM host handles
        // the token.
        if (token.isNullOrEmpty()) loadServer(context, IIm::class.java).handleImToken(false)
    }

    override fun onRead(message: ChatData) {
        model.markRead(message)
    }

    override fun removeChat(chatType: Int, chatWith: String, chatId: String?) {
        // With a null chatId the model gets no single message id; the view's list is then emptied
        // in every case.
        model.deleteChat(chatType, chatWith, chatId)
        iView.clearMessages()
    }

    override fun updateStatus(msg: ChatData, isReceived: Boolean) {
        // The status goes to the model first and then to the view, with an empty message text.
        model.updateMsgStatus(msg.chatType, msg.chatWith, msg.msgId, msg.msgStatus)
        iView.updateMessageStatus(msg, msg.msgStatus, "")
    }

    /**
     * A new message of the user to this chat, being sent.
     */
    override fun buildMessage(builder: ChatData.Builder): ChatData {
        // to and chatWith are both the other side. Direction 1, row 5 (sent) and status 2
        // (sending) make it an outgoing message on its way. The random UUID gives it an id before
        // any server answer.
        val data = builder.chatType(chatType).chatWith(chatWith).to(chatWith).from(myId)
            .msgId(UUID.randomUUID().toString()).time(System.currentTimeMillis())
            .direction(1).itemType(5).msgStatus(2).build()
        (iView as? ChatBaseActivity)?.decorate(null, data)
        // decorate is skipped when the view is not a ChatBaseActivity.
        return data
    }

    override fun onDelete(message: ChatData) {
        // A message's msgId takes the place of chatId, so this deletes one message and not the
        // chat.
        model.deleteChat(message.chatType, message.chatWith, message.msgId)
        // listPostion must still match the row, or a different row is removed.
        iView.removeMessage(message.listPostion.toLong())
    }

    override fun getCacheFile(context: Context): File {
        // Each chat has its own folder, such as cacheDir/chat/42 for chatWith "42", so clearCache
        // removes just this chat's files.
        return File(context.cacheDir, "chat/$chatWith")
    }

    override fun clearCache() {
        (iView as? ChatBaseActivity)?.let { getCacheFile(it).deleteRecursively() }
    }

    override fun routeMessage(chatData: ChatData, murecord: MURecord, chatType: Int, chatWith: String, chatId: String?) {
        ChatHelper.updateAndSendMsg(chatData, murecord, chatType, myId, chatWith, model)
    }

    override fun onRecall(message: ChatData) {
        // On a successful recall the row shows status 1 (recalled).
        model.recallMessage(message) { data, _, _ -> iView.updateMessageStatus(data, 1, "") }
    }

    /**
     * A message that came in: shown and read when it belongs to this chat.
     */
    fun onReceive(message: PhotonIMMessage) {
        // Both the type and the partner must match, because a user and a group may share an id.
        if (message.chatType != chatType || message.chatWith != chatWith) return
        val data = model.toChatData(message)
        iView.onMessageReceived(data)
        // Messages are marked read as they arrive, because the chat is open.
        model.markRead(data)
    }
}
