/*
 * Base list row for one IM session, built on SessionData. onBind fills a fixed holder from the
 * overridable avatar, title, content and muted hooks. Subclasses therefore change what a row shows
 * by overriding those hooks rather than onBind. The invite buttons are hidden here, and a subclass
 * that needs them shows them after calling super.
 */
package app.im.newsitem

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.helper.ChatModel
import app.image.ImageManager
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.galravan.photonim.imbase.session.SessionData
import com.zenmerex.im.R

/**
 * A one-to-one conversation in the session list: the other side's avatar and name, the last
 * message and its time, the unread count and whether it is muted.
 */
open class SessionNewsItem(val mSessionData: SessionData) : BaseItem<SessionNewsItem.Holder>() {

    override fun getLayoutRes(): Int = R.layout.im_item_session

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<Holder> =
        CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        super.onBind(holder)
        val data = mSessionData
        ImageManager.getInstance().loadUrl(holder.itemView.context, avatar(), R.drawable.meteor_avatar_default, holder.avatar)
        holder.name.text = title()
        holder.content.text = content()
        holder.time.text = ChatModel.formatTime(data.lastMsgTime)
        holder.unread.visibility = if (data.unreadCount > 0) View.VISIBLE else View.GONE
        // Counts above 99 are capped, e.g. 150 shows "99+"; a count of 0 or less hides the badge
        // on the line above.
        holder.unread.text = if (data.unreadCount > 99) "99+" else data.unreadCount.toString()
        holder.mute.visibility = if (muted()) View.VISIBLE else View.GONE
        // Hidden on every bind because rows are reused; only a subclass shows them again.
        holder.accept.visibility = View.GONE
        holder.refuse.visibility = View.GONE
    }

    open fun avatar(): String? = mSessionData.icon

    /**
     * Falls back to the chatWith id when no nickname is known.
     */
    open fun title(): String? = mSessionData.nickName ?: mSessionData.chatWith

    open fun content(): String? = mSessionData.lastMsgContent

    open fun muted(): Boolean = mSessionData.isMute

    /**
     * Two items are the same session when both chat type and chat partner match, whatever their
     * last message, time or unread count.
     */
    override fun isSameItem(item: BaseItem<*>): Boolean =
        item is SessionNewsItem && item.mSessionData.chatType == mSessionData.chatType && item.mSessionData.chatWith == mSessionData.chatWith

    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.im_session_avatar)
        val name: TextView = itemView.findViewById(R.id.im_session_name)
        val content: TextView = itemView.findViewById(R.id.im_session_content)
        val time: TextView = itemView.findViewById(R.id.im_session_time)
        val unread: TextView = itemView.findViewById(R.id.im_session_unread)
        val mute: View = itemView.findViewById(R.id.im_session_mute)
        val accept: View = itemView.findViewById(R.id.im_session_invite_accept)
        val refuse: View = itemView.findViewById(R.id.im_session_invite_refuse)
    }
}
