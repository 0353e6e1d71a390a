/*
 * The screen's state is datas, the shown messages from oldest to newest, which the adapter reads
 * directly; each method that changes it notifies the adapter afterwards. getPresenter makes one
 * ChatPresenter for chatType and chatWith on its first call and keeps it. The presenter loads
 * pages through querySync and answers through showMessageList, appendMessages, addMessage and
 * updateMessageStatus. Event-bus messages and send results go the same way. Picked media, picked @
 * members and upload progress arrive through LiveData observed for this activity's lifecycle.
 */
package com.galravan.photonim.imbase.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.helper.ChatDataManager
import app.chat.popup.ChatMenuPopup
import app.core.im.base.util2.adapter.ChatItemBase
import app.core.im.base.util2.mvp.BasePresenter
import app.im.helper.ImManager
import app.im.helper.handleMultiMediaPreview
import app.im.helper.sendMultiMedia
import chat.item.ChatLeftItemHolder
import com.galravan.photon.im.PhotonIMMessage
import com.galravan.photonim.imbase.R
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.chat.bean.TextMsgInfo
import com.galravan.photonim.imbase.chat.ichat.IChatView
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.galravan.photonim.imbase.utils.event.ChatDataWrapper
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.im.IIm
import com.zenmerex.router.im.IImMediaUploadProvider
import com.zenmerex.router.im.MUElement
import com.zenmerex.router.im.MURecord
import com.zenmerex.router.loadServer
import com.zenmerex.ui.at.AtEditText
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The chat screen: the messages with chatWith (a user, or a group when isGroupChat), newest at the
 * bottom and older ones loaded on scrolling up, and the box to write and send a text, with @s of
 * group members (atType 1, their ids in msgAtList), and pictures and videos picked from the album.
 * Messages that come in while it is open are shown and read at once.
 */
abstract class ChatBaseActivity : IChatView() {
    /**
     * Set from EXTRA_CHAT_WITH, "" when missing. It is the id each query and send addresses, and
     * onSendResult drops results of any other chat.
     */
    @JvmField
    var chatWith: String = ""

    /** The names the sender of a message shows: the user's own, and the other side's. */
    @JvmField
    var selfLabel: String = ""

    /**
     * Set from EXTRA_NAME; in a single chat with no name it is filled later by requestUserInfo.
     */
    @JvmField
    var peerLabel: String = ""

    /**
     * Set from EXTRA_MY_AVATAR, or else from the current account's avatar_thumb.
     */
    @JvmField
    var selfAvatar: String? = null

    /**
     * decorate uses it only for the other side's messages in a single chat.
     */
    @JvmField
    var peerAvatar: String? = null

    /**
     * Shared with the adapter, which gets this list in its constructor. Copy-on-write lets the
     * list be read while it is being changed, at the cost of a copy per change.
     */
    private val datas = CopyOnWriteArrayList<ChatData>()
    /**
     * Built on first use, so isGroupChat() is asked then, not at construction.
     */
    private val adapter by lazy { ChatLeftItemHolder(datas, null, null, null, !isGroupChat()) }
    /**
     * Stays null until getPresenter runs; until then onReceive drops messages.
     */
    private var presenter: ChatPresenter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var input: AtEditText
    private lateinit var titleView: TextView
    /**
     * Set once an older page comes back empty; it stops loadOlder from querying again.
     */
    private var noMoreHistory = false
    /**
     * Raw screen x and y of the latest touch, used to place the long-press menu.
     */
    private val lastTouch = FloatArray(2)

    abstract fun getSenderLabel(message: PhotonIMMessage): String

    abstract fun openChatDetail()

    abstract fun isGroupChat(): Boolean

    /**
     * "" when ImManager has no host; it is compared with ChatData.from to tell own messages apart.
     */
    protected val myId: String
        get() = ImManager.getInstance().host?.userName.orEmpty()

    /**
     * 2 for a group and 1 for a single chat, as the presenter, querySync and routeMessage take it.
     */
    private val chatType: Int
        get() = if (isGroupChat()) 2 else 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate, so chatWith and the labels are already set
        // for anything the base class runs during it.
        chatWith = intent.getStringExtra(EXTRA_CHAT_WITH).orEmpty()
        selfAvatar = intent.getStringExtra(EXTRA_MY_AVATAR)
        peerLabel = intent.getStringExtra(EXTRA_NAME).orEmpty()
        peerAvatar = intent.getStringExtra(EXTRA_AVATAR)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_chat)
        titleView = findViewById(R.id.im_chat_title)
        findViewById<View>(R.id.im_chat_back).setOnClickListener { finish() }
        findViewById<View>(R.id.im_chat_more).setOnClickListener { openChatDetail() }
        recyclerView = findViewById(R.id.im_chat_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Scrolling that stops where the list can't scroll further up (-1) asks for the
                // page before the oldest shown message.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) loadOlder()
            }
        })
        adapter.onChildClickListener = ChatItemBase.OnChildClickListener { view, data, _ -> onChildClick(view, data) }
        adapter.onChildLongClickListener = ChatItemBase.OnChildLongClickListener { view, data, _ -> showMenu(view, data) }
        input = findViewById(R.id.et_input_message)
        findViewById<View>(R.id.iv_send_msg).setOnClickListener { sendText() }
        val im = loadServer(IIm::class.java)
        // The picks don't come back from this call; they arrive through handleSelectMultiMedia
        // below.
        findViewById<View>(R.id.ic_multi_media).setOnClickListener { lifecycleScope.launch { sendMultiMedia() } }
        // the picks are taken once: the service keeps its last value for the next chat
        im.handleSelectMultiMedia().observe(this, Observer { picked ->
            (picked as? List<*>)?.filterIsInstance<LocalMedia>()?.forEach { sendMedia(it) } ?: return@Observer
            // Setting null fires the observer again, but a null value isn't a List, so it returns
            // at once and nothing is sent twice.
            im.handleSelectMultiMedia().value = null
        })
        if (isGroupChat()) {
            // The @ button and a typed "@" both open the same member picker.
            findViewById<View>(R.id.emotion_at).setOnClickListener { pickAtMember() }
            input.setOnAtInputListener(object : AtEditText.OnAtInputListener {
                override fun onAtClick() = pickAtMember()
            })
            im.groupAtGroupMemberLiveData().observe(this, Observer { member ->
                // the picker posts a member without uid when it closes without a pick
                if (member == null || member.uid.isEmpty()) return@Observer
                putAt(member.uid, member.nickname)
                // Clearing fires the observer again with null, which the first check lets through
                // without adding an @.
                im.groupAtGroupMemberLiveData().value = null
            })
        } else {
            // Single chats have no @ button.
            findViewById<View>(R.id.emotion_at).visibility = View.GONE
        }
        // In a single chat opened without a name, the title stays "" until requestUserInfo
        // answers.
        setTitleText(peerLabel)
        // Uses the account only when it is already loaded; otherwise selfLabel stays "".
        loadServer(IAccount::class.java).fetchCurUser().value?.let {
            selfLabel = it.name
            if (selfAvatar.isNullOrEmpty()) selfAvatar = it.avatar_thumb
        }
        if (!isGroupChat() && peerLabel.isEmpty()) {
            // Messages decorated before this answer keep the old peerAvatar.
            ImManager.getInstance().host?.requestUserInfo(chatWith) { icon, name ->
                peerAvatar = icon
                peerLabel = name.orEmpty()
                setTitleText(name)
            }
        }
        chatPresenter.openChat(this, ImManager.getInstance().host?.token)
        // The first page starts from the latest message (anchor null) and holds PAGE_SIZE (20)
        // messages.
        chatPresenter.querySync(chatType, chatWith, null, false, true, PAGE_SIZE, null, false)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Recorded before dispatch for every touch, so it holds the point where a long press
        // began.
        lastTouch[0] = ev.rawX
        lastTouch[1] = ev.rawY
        return super.dispatchTouchEvent(ev)
    }

    fun setTitleText(title: String?) {
        titleView.text = title
    }

    override fun onResume() {
        super.onResume()
        // The presenter runs only while the screen is in front: started here and stopped in
        // onPause.
        chatPresenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        chatPresenter.onStop()
    }

    override fun onDestroy() {
        // The presenter is torn down before the activity's own onDestroy.
        chatPresenter.onDestroy()
        super.onDestroy()
    }

    override fun getPresenter(): BasePresenter<*, *> {
        return presenter ?: ChatPresenter(this, myId, chatType, chatWith).also { presenter = it }
    }

    override fun getAdapter(): ChatItemBase = adapter

    override fun getRecyclerView(): RecyclerView = recyclerView

    /**
     * Fills the sender's name and avatar of a message (message is null for one being written).
     */
    open fun decorate(message: PhotonIMMessage?, data: ChatData) {
        // A message is own when its sender is myId. Own messages get selfAvatar. In a group,
        // another sender's icon is left as the data has it. In a single chat it becomes
        // peerAvatar.
        val own = data.from == myId
        // With no message (one being written) the name is selfLabel; otherwise the subclass's
        // getSenderLabel decides.
        data.fromName = if (message != null) getSenderLabel(message) else selfLabel
        if (own) {
            data.icon = selfAvatar
        } else if (!isGroupChat()) {
            data.icon = peerAvatar
        }
    }

    private fun sendText() {
        // Spaces alone count as empty, so "  " sends nothing.
        val text = input.text.toString().trim()
        if (text.isEmpty()) return
        // The body is TextMsgInfo as JSON in bytes, under message type 10001.
        val body = Gson().toJson(TextMsgInfo().also { it.text = text }).toByteArray()
        val message = chatPresenter.buildMessage(ChatData.Builder().msgType(10001).msgBody(body).content(text))
        // The same member @-ed twice is listed once: ids a, a, b give [a, b].
        val ats = input.atListV2.map { it.id }.distinct()
        if (ats.isNotEmpty()) {
            message.atType = 1
            message.msgAtList = ats
        }
        chatPresenter.onSend(message)
        // reset runs before setText(""), and both run after onSend has taken the message.
        input.reset()
        input.setText("")
    }

    /** Opens the group's member list, whose pick comes back on IIm.groupAtGroupMemberLiveData. */
    private fun pickAtMember() {
        ImManager.getInstance().host?.startChat(this, chatWith)
    }

    /** Puts "@name" of the user uid into the input, over an "@" just typed. */
    private fun putAt(uid: String, name: String) {
        val text = input.text.toString()
        // Over a trailing "@": with "hi @" start is 3; with "hi" it is 2. The end adds the name
        // and its trailing space, so "Ann" at 3 ends at 7.
        val start = if (text.endsWith("@")) text.length - 1 else text.length
        input.addAt(uid, "$name ", start.toString(), (start + name.length + 1).toString())
    }

    /**
     * Sends a picture or video picked from the album: shown at once, and sent as a media message
     * (10002 picture, 10003 video, 10004 gif) when its upload has its guid.
     */
    private fun sendMedia(media: LocalMedia) {
        // A media item without a path is skipped.
        val path = media.path ?: return
        val mime = media.mimeType.orEmpty()
        // Video is checked before gif, so a type matching both counts as a video (10003).
        val kind = if (PictureMimeType.isHasVideo(mime)) 10003 else if (PictureMimeType.isGif(mime)) 10004 else 10002
        val info = MultiMediaSendInfo().apply {
            localPath = path
            mimeType = mime
            width = media.width
            height = media.height
            duration = media.duration.toDouble()
            msgType = kind
        }
        val uploads = loadServer(IImMediaUploadProvider::class.java)
        val to = listOf(chatWith)
        // The one recipient goes in the user list for a single chat and in the group list for a
        // group; execute returns the id the upload is tracked under.
        info.uploadId = uploads.execute(MUElement(path, mime, false, if (isGroupChat()) emptyList() else to, if (isGroupChat()) to else emptyList()))
        val data = chatPresenter.buildMessage(ChatData.Builder().msgType(kind).msgBody(Gson().toJson(info).toByteArray()))
        // The message is stored under the upload id, for the code that later looks it up by that
        // id.
        ChatDataManager.getInstance().saveChatData(info.uploadId, data)
        // Shown before the upload ends; the route calls below update it.
        addMessage(data, null, null)
        // With no record for the upload the message stays shown and is never routed.
        val record = uploads.query(info.uploadId) ?: return
        record.observe(this, object : Observer<MURecord> {
            override fun onChanged(value: MURecord) {
                chatPresenter.routeMessage(data, value, chatType, chatWith, null)
                // Each record change is routed; state 2 or 3 is routed too, and then the observer
                // detaches.
                if (value.state == 2 || value.state == 3) record.removeObserver(this)
            }
        })
    }

    private fun loadOlder() {
        // Without any shown message there is no anchor, so nothing is queried.
        if (noMoreHistory || datas.isEmpty()) return
        // The anchor is datas[0], the oldest message shown.
        chatPresenter.querySync(chatType, chatWith, datas[0].msgId, true, false, PAGE_SIZE, null, false)
    }

    private fun onChildClick(view: View, data: ChatData) {
        when (view.id) {
            // A tap on one's own avatar does nothing.
            R.id.ivIcon -> if (data.from != myId) loadServer(IUserInfo::class.java).skipPage(data.from)
            R.id.ivWarn -> chatPresenter.onResend(data)
            R.id.ivPic, R.id.ic_multi_media -> lifecycleScope.launch {
                // The preview gets the whole list, so it can show every media item of the chat
                // around the tapped one.
                handleMultiMediaPreview(data, myId, datas, data.msgId)
            }
        }
    }

    private fun showMenu(view: View, data: ChatData) {
        val own = data.from == myId
        // Copy is offered for text messages (10001), and the @ entry for other members in a group.
        // Relay and report do nothing here.
        ChatMenuPopup(data.time, data.customArg1 == 10001, isGroupChat() && !own, own, true, false, false, this,
            object : ChatMenuPopup.ChatMenuListener {
                override fun onCopyClick() {
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("chat", data.contentShow))
                }

                override fun onRevertClick() {
                    chatPresenter.onRecall(data)
                }

                override fun onRelayClick() {}

                override fun onReportClick() {}

                override fun onAtClick() {
                    ImManager.getInstance().host?.requestUserInfo(data.from) { _, name -> putAt(data.from, name.orEmpty()) }
                }
            }).showAtAnchor(lastTouch, view.rootView, view)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(message: PhotonIMMessage) {
        // A message that arrives before the presenter exists is dropped.
        presenter?.onReceive(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendResult(wrapper: ChatDataWrapper) {
        // Results of other chats are ignored, since the event bus delivers every chat's results.
        if (wrapper.chatData.chatWith != chatWith) return
        updateMessageStatus(wrapper.chatData, wrapper.code, wrapper.msg)
        // A failure toasts only when it carries a message.
        if (wrapper.code != 0 && !wrapper.msg.isNullOrEmpty()) Toast.makeText(this, wrapper.msg, Toast.LENGTH_SHORT).show()
    }

    override fun showMessageList(messages: MutableList<ChatData>, idMap: MutableMap<String, ChatData>) {
        datas.clear()
        datas.addAll(messages)
        adapter.notifyDataSetChanged()
        // After a full reload the list shows the newest message.
        if (datas.isNotEmpty()) recyclerView.scrollToPosition(datas.size - 1)
    }

    override fun appendMessages(newMessages: MutableList<ChatData>, idMap: MutableMap<String, ChatData>, atEnd: Boolean) {
        if (newMessages.isEmpty()) {
            // An empty older page (atEnd false) ends history; an empty newer page sets the flag
            // back to false.
            noMoreHistory = !atEnd
            return
        }
        if (atEnd) {
            datas.addAll(newMessages)
        } else {
            // Older messages go above the shown ones, keeping oldest-first order.
            datas.addAll(0, newMessages)
        }
        adapter.notifyDataSetChanged()
    }

    override fun addMessage(messageData: ChatData, groupId: String?, singleId: String?) {
        // groupId and singleId are not used; the message always goes to the bottom, which is then
        // scrolled into view.
        datas.add(messageData)
        adapter.notifyItemInserted(datas.size - 1)
        recyclerView.scrollToPosition(datas.size - 1)
    }

    override fun removeMessage(messageId: Long) {
        // The Long is used as a position in datas: 5 removes the sixth row, and a value outside 0
        // until size does nothing.
        val index = messageId.toInt()
        if (index !in datas.indices) return
        datas.removeAt(index)
        adapter.notifyItemRemoved(index)
    }

    override fun clearMessages() {
        datas.clear()
        adapter.notifyDataSetChanged()
    }

    override fun updateMessageStatus(messageData: ChatData, type: Int, statusMsg: String?) {
        // The row is matched by msgId and replaced with the given object. An unknown msgId does
        // nothing, and type and statusMsg aren't used here.
        val index = datas.indexOfFirst { it.msgId == messageData.msgId }
        if (index < 0) return
        datas[index] = messageData
        adapter.notifyItemChanged(index)
    }

    override fun onMessageReceived(messageData: ChatData) {
        addMessage(messageData, null, null)
    }

    companion object {
        /**
         * Keys of the extras onCreate reads; PAGE_SIZE is the message count each history query
         * asks for.
         */
        const val EXTRA_CHAT_WITH = "chat_with"
        const val EXTRA_MY_AVATAR = "my_avatar"
        const val EXTRA_NAME = "name"
        const val EXTRA_AVATAR = "avatar"
        private const val PAGE_SIZE = 20
    }
}
