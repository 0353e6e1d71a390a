/*
 * Connects the chats to the IM SDK. It reads messages from PhotonIMDatabase and turns each
 * PhotonIMMessage into ChatData with toChatData, which also picks the row type and notice text and
 * then calls decorate. Going the other way, toMessage builds the message that PhotonIMClient
 * sends. Loaders go through deliver, which adds time labels and hands the callback both the list
 * and a map by id. Resend and forward change the given ChatData in place, giving it a fresh id and
 * time before it is sent.
 */
package app.chat.helper

import chat.presenter.ChatDataPresenter
import com.galravan.photon.im.PhotonIMClient
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photon.im.PhotonIMMessage
import com.galravan.photon.im.messagebody.PhotonIMCustomBody
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.model.bean.GroupSysMsg40002
import com.google.gson.Gson
import com.galravan.photonim.imbase.utils.event.ChatDataWrapper
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The messages of one chat, over the IM SDK: loads them from its store, sends through its client
 * (posting a ChatDataWrapper with the result), and turns its messages into ChatData. decorate fills
 * the sender's name and avatar of a message for the screen.
 */
class ChatModel(
    private val myId: String,
    private val decorate: (PhotonIMMessage, ChatData) -> Unit
) : ChatDataPresenter() {

    fun sendMessage(message: ChatData, chatSendCallback: ChatSendCallback?) {
        sendMessage(message, null, chatSendCallback)
    }

    /**
     * msgStatus is copied from im.status right after the message is handed to the client, and
     * again in the send callback, which also posts the SDK's code and text on the default
     * EventBus.
     */
    override fun sendMessage(message: ChatData, resend: String?, chatSendCallback: ChatSendCallback?) {
        val im = toMessage(message)
        PhotonIMClient.getInstance().sendMessage(im) { code, msg, _ ->
            message.msgStatus = im.status
            EventBus.getDefault().post(ChatDataWrapper(message, code, msg))
        }
        message.msgStatus = im.status
    }

    /**
     * Does nothing when the store has no such message.
     */
    fun updateMsgStatus(chatType: Int, chatWith: String?, msgId: String?, status: Int) {
        PhotonIMDatabase.getInstance().findMessage(chatType, chatWith, msgId)?.let {
            it.status = status
            PhotonIMDatabase.getInstance().updateMessage(it)
        }
    }

    /**
     * Loads up to limit messages before the one with id startDate (the latest when it is null).
     */
    override fun syncMessages(
        chatType: Int, chatWith: String, startDate: String?, isFirst: Boolean, loadLocal: Boolean,
        limit: Int, count: String?, chatListCallback: ChatListCallback
    ) {
        deliver(PhotonIMDatabase.getInstance().findMessageList(chatType, chatWith, startDate, limit), chatListCallback)
    }

    /**
     * Loads the messages sent between startDate and endDate (ms).
     */
    override fun loadHistory(
        chatType: Int, chatWith: String, includeLocal: Int, startDate: Long, endDate: Long,
        chatListCallback: ChatListCallback
    ) {
        // Reads the whole conversation and filters it in memory. The range is inclusive at both
        // ends, so startDate 1000 and endDate 2000 keep messages at exactly 1000 and exactly 2000.
        val all = PhotonIMDatabase.getInstance().findMessageList(chatType, chatWith, null, Int.MAX_VALUE)
        deliver(all.filter { it.time in startDate..endDate }, chatListCallback)
    }

    override fun deleteChat(chatType: Int, chatWith: String, chatId: String?) {
        // A null chatId clears the whole session instead of one message.
        if (chatId == null) {
            PhotonIMDatabase.getInstance().deleteSession(chatType, chatWith, true)
        } else {
            PhotonIMDatabase.getInstance().deleteMessage(chatType, chatWith, chatId)
        }
    }

    override fun resendMessage(chatData: ChatData, chatRecallCallback: ChatRecallCallback?) {
        // The stored copy is removed first so that resending under a new id and the current time
        // leaves no duplicate. The callback gets 0 and an empty text without waiting for the send
        // result.
        PhotonIMDatabase.getInstance().deleteMessage(chatData.chatType, chatData.chatWith, chatData.msgId)
        chatData.msgId = UUID.randomUUID().toString()
        chatData.time = System.currentTimeMillis()
        sendMessage(chatData, chatData.msgId, null)
        chatRecallCallback?.onRecallResult(chatData, 0, "")
    }

    /**
     * Takes a sent message back: it stays in the chat as recalled (status 1).
     */
    override fun recallMessage(chatData: ChatData, chatResendCallback: ChatResendCallback?) {
        updateMsgStatus(chatData.chatType, chatData.chatWith, chatData.msgId, 1)
        chatData.msgStatus = 1
        chatResendCallback?.onResendResult(chatData, 0, "")
    }

    override fun markRead(chatData: ChatData) {
        // Marking any message read zeroes the unread count of its whole session.
        PhotonIMDatabase.getInstance().updateSessionUnreadCount(chatData.chatType, chatData.chatWith, 0)
    }

    /**
     * Sends a copy of the message to its chatWith.
     */
    override fun forwardMessage(chatData: ChatData, chatOpenCallback: ChatOpenCallback?) {
        // The fresh id and time are written into the passed ChatData itself, so that object
        // becomes the copy.
        chatData.msgId = UUID.randomUUID().toString()
        chatData.time = System.currentTimeMillis()
        sendMessage(chatData, null)
    }

    fun toChatData(message: PhotonIMMessage): ChatData {
        val body = message.body as? PhotonIMCustomBody
        val data = ChatData()
        data.msgId = message.id
        data.chatType = message.chatType
        data.chatWith = message.chatWith
        data.from = message.from
        data.to = message.to
        data.time = message.time
        data.msgType = message.messageType
        data.msgStatus = message.status
        data.atType = message.atType
        data.msgAtList = message.msgAtList
        // direction 1 marks a message sent by myId; below, it picks item type 5 over 4.
        data.direction = if (message.from == myId) 1 else 0
        if (body != null) {
            data.customArg1 = body.arg1
            data.customData = body.data
            data.customDataSize = body.size
        }
        // Recalled messages and custom types listed in SYSTEM_TYPES become item type 6, with
        // contentShow read from the body's JSON. A body without data leaves contentShow null.
        if (message.status == 1 || data.customArg1 in SYSTEM_TYPES) {
            data.itemType = 6
            data.contentShow = body?.data?.let { noticeText(String(it)) }
        } else {
            data.itemType = if (data.direction == 1) 5 else 4
        }
        // decorate runs last, so it sees the fully filled ChatData.
        decorate(message, data)
        return data
    }

    /**
     * The line a group notice shows: remote_text to the users it names, text to the others.
     */
    private fun noticeText(json: String): String? {
        // JSON that cannot be parsed yields null instead of throwing.
        val notice = runCatching { Gson().fromJson(json, GroupSysMsg40002::class.java) }.getOrNull() ?: return null
        // The user is addressed when named as remote_id or listed in remote_ids; a null remote_ids
        // counts as not named.
        val toMe = notice.remote_id == myId || notice.remote_ids?.contains(myId) == true
        return if (toMe && !notice.remote_text.isNullOrEmpty()) notice.remote_text else notice.text
    }

    private fun toMessage(data: ChatData): PhotonIMMessage {
        val message = PhotonIMMessage()
        message.id = data.msgId ?: UUID.randomUUID().toString()
        // The id is written back so the ChatData and the sent message share one id, which
        // updateMsgStatus and deleteChat look up.
        data.msgId = message.id
        message.chatType = data.chatType
        message.chatWith = data.chatWith
        message.to = data.to ?: data.chatWith
        // A time of 0 means unset and is replaced by the current time.
        message.time = if (data.time == 0L) System.currentTimeMillis() else data.time
        message.messageType = 1
        message.atType = data.atType
        message.msgAtList = data.msgAtList
        message.body = PhotonIMCustomBody().apply {
            arg1 = data.customArg1
            this.data = data.customData
            size = data.customData?.size ?: 0
            srcDescription = data.contentShow
        }
        return message
    }

    /**
     * Hands the messages on as ChatData, each with the time above it when it came more than five
     * minutes after the one before.
     */
    private fun deliver(messages: List<PhotonIMMessage>, callback: ChatListCallback) {
        val list = messages.map { toChatData(it) }
        // last starts at 0, so the first message is labelled for any time more than five minutes
        // after the epoch. With messages at 10:00, 10:03 and 10:09, the first and third get a
        // label: the 3-minute gap stays within five minutes, and the 6-minute gap goes past it.
        var last = 0L
        for (data in list) {
            if (data.time - last > 5 * 60 * 1000) data.timeContent = formatTime(data.time)
            last = data.time
        }
        // The map is keyed by msgId; if two messages share an id, the later one in the list wins.
        callback.onLoaded(list, list.associateBy { it.msgId })
    }

    companion object {
        val SYSTEM_TYPES = setOf(40001, 40002, 50001)

        fun formatTime(time: Long): String {
            val today = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            // A message from the same calendar day as now, in the default time zone, shows only
            // HH:mm; on any other day the month and day are put in front.
            val pattern = if (today.format(Date(time)) == today.format(Date())) "HH:mm" else "MM-dd HH:mm"
            return SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))
        }
    }
}
