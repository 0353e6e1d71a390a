/*
 * Builds the message tab on a paging list whose items come from IMNewsViewModel. loadData wires
 * the fixed entry views, gives the view model callbacks that push items into the adapter, adds the
 * row binders and joins EventBus. Each received PhotonIMMessage, each tab resume and each accepted
 * invite refetches the session list. Row clicks go through the adapter binders: a tap opens a chat
 * after clearing unread, a long press deletes, and the invite buttons answer a favorites invite.
 */
package com.zenmerex.im.view.fragment

import android.view.View
import app.im.list.IMNewsViewModel
import app.im.newsitem.GroupSessionItem
import app.im.newsitem.InviteFavItem
import app.im.newsitem.SessionNewsItem
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder
import app.recycler.ItemAdapter
import app.toast.ToastUtils
import com.galravan.photon.im.PhotonIMMessage
import com.galravan.photonim.imbase.chat.bean.FavoriteMsgInfo
import com.google.gson.Gson
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.im.R
import com.zenmerex.im.view.a.CreateGroupActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Messages tab: the message-centre entries (comments and @s, posts, favorites, new
 * followers), creating a group and the group square, then the conversations, latest first, each
 * with its unread count. A tap opens the chat, a long press deletes the conversation, and the
 * list follows the messages that come in.
 */
class NewsFragment : BaseTabOptionListV2Fragment<IMNewsViewModel>() {

    /** The list's adapter once the list is set up. */
    val dataStore: ItemAdapter?
        get() = if (hasItemComposer()) getAdapter() else null

    /**
     * The base fragment creates the view model from this class, so it must stay IMNewsViewModel or
     * a subclass.
     */
    override fun getViewModelClass(): Class<out PagingListViewModel> = IMNewsViewModel::class.java

    override fun getLayoutId(): Int = R.layout.im_fragment_news

    override fun loadData() {
        // super runs first so the base list, adapter and view model exist before they are used
        // below.
        super.loadData()
        val im = loadServer(IIm::class.java)
        // The safe call leaves an entry inert when the layout has no view with that id.
        findViewById<View>(R.id.im_news_comment)?.setOnClickListener { im.startCommentMessageList() }
        findViewById<View>(R.id.im_news_post)?.setOnClickListener { im.startPostMessageList() }
        findViewById<View>(R.id.im_news_board)?.setOnClickListener { im.startBoardMessageList() }
        findViewById<View>(R.id.im_news_follow)?.setOnClickListener { im.startFollowingMessageList() }
        findViewById<View>(R.id.im_news_create_group)?.setOnClickListener { CreateGroupActivity.start(this) }
        findViewById<View>(R.id.im_news_group_square)?.setOnClickListener { GroupChatSquareFragment.open() }
        // Each delivery replaces the adapter's whole item list rather than appending to it.
        viewModel.mNewPagedDataCallback = { items -> getAdapter().setItems(items) }
        // When the first argument is 0 the list is refetched to show the new state; otherwise the
        // second argument, if not null, is shown as a toast.
        viewModel.mInviteStatusCallback = { ec, em, _, _, _ -> if (ec == 0) viewModel.fetchNewSessionList() else em?.let { ToastUtils.showToastCatching(it) } }
        registerItemEvents()
        // The guard matters because EventBus throws when the same subscriber registers twice, and
        // loadData may run again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onTabResume() {
        super.onTabResume()
        // The list is refetched only once its adapter exists; the unread count is refreshed on
        // every resume.
        if (hasItemComposer()) viewModel.fetchNewSessionList()
        viewModel.refreshUnreadCount()
    }

    override fun onDestroy() {
        // Unregistering keeps EventBus from holding and calling a destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the view model call and its adapter callback run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(message: PhotonIMMessage) {
        viewModel.fetchNewSessionList()
    }

    private fun registerItemEvents() {
        // This binder attaches to the whole row, so a tap anywhere on a session opens its chat.
        getAdapter().addBinder(object : CementBinder<SessionNewsItem.Holder>(SessionNewsItem.Holder::class.java) {
            override fun onBind(holder: SessionNewsItem.Holder): View = holder.itemView

            override fun onClick(view: View, holder: SessionNewsItem.Holder, position: Int, rawModel: BaseItem<*>) {
                openChat(rawModel as SessionNewsItem)
            }
        })
        getAdapter().addBinder(object : CementLongClickBinder<SessionNewsItem.Holder>(SessionNewsItem.Holder::class.java) {
            override fun onBind(holder: SessionNewsItem.Holder): View = holder.itemView

            // The row is dropped from the adapter at once, without waiting for deleteSession.
            // Returning true consumes the press, so no click follows it.
            override fun onLongClick(view: View, holder: SessionNewsItem.Holder, position: Int, rawModel: BaseItem<*>): Boolean {
                val item = rawModel as SessionNewsItem
                viewModel.deleteSession(item.mSessionData)
                getAdapter().removeModel(item)
                return true
            }
        })
        // One binder is added per button, each pairing its view id with the attitude string sent
        // to the server: "1" for accept, "0" for refuse.
        for ((id, attitude) in listOf(R.id.im_session_invite_accept to "1", R.id.im_session_invite_refuse to "0")) {
            getAdapter().addBinder(object : CementBinder<SessionNewsItem.Holder>(SessionNewsItem.Holder::class.java) {
                // The click is bound to the button inside the row, not the row, so it does not
                // trigger the open-chat binder.
                override fun onBind(holder: SessionNewsItem.Holder): View = holder.itemView.findViewById(id)

                override fun onClick(view: View, holder: SessionNewsItem.Holder, position: Int, rawModel: BaseItem<*>) {
                    // Only invite rows carry the data; any other row type makes the click do
                    // nothing.
                    val data = (rawModel as? InviteFavItem)?.mSessionData ?: return
                    // The last message is read as FavoriteMsgInfo JSON. A parse failure, a null
                    // result or a missing board ends the click silently.
                    val board = runCatching { Gson().fromJson(data.lastMsgData, FavoriteMsgInfo::class.java).board }.getOrNull() ?: return
                    // The row's data and position go along so the status callback above can react
                    // to this exact row.
                    viewModel.requestFavoritesInvite(board.id, data.lastMsgFr, attitude, data, position)
                }
            })
        }
    }

    private fun openChat(item: SessionNewsItem) {
        val data = item.mSessionData
        // Unread is cleared before the chat opens, so the list shows zero on return.
        viewModel.clearUnread(data.chatType, data.chatWith)
        val im = loadServer(IIm::class.java)
        if (item is GroupSessionItem) {
            im.startImGroupChat(data.chatWith)
        } else {
            // The current user may be unset; then a null avatar is passed on.
            val me = loadServer(IAccount::class.java).fetchCurUser().value
            im.startActivity(activity, 1, data.chatWith, me?.avatar_thumb, data.nickName, data.icon, false)
        }
    }
}
