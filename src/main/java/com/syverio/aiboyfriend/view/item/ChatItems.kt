/*
 * Builds the rows of the companion chat list and the one voice player they share. Each kind of
 * message has its own item class, and its onBind fills a MsgHolder from one of the two bubble
 * layouts, or fills the time-row layout. In the bubble layouts, onBind hides whichever of the text
 * or image view the row does not use. Message bodies arrive as JSON strings in msg.msg and are
 * parsed on every bind. When parsing fails, the row falls back to the raw string or to a null
 * image url. Voice rows work through MediaPlayerHelper and a shared ObservableLong, so starting
 * one voice message first ends the one already playing and resets its label.
 */
package com.syverio.aiboyfriend.view.item

import android.media.MediaPlayer
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ObservableLong
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.viewmodel.AIBFIMViewModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer

/** The one player of the chat's voice messages. */
object MediaPlayerHelper {
    /**
     * At most one MediaPlayer is held at a time. play replaces it, and release clears it only when
     * handed this same instance.
     */
    private var player: MediaPlayer? = null
    /**
     * Lets stop end the current message. play sets it, and end or release clears it.
     */
    private var onEndOfPlayer: (() -> Unit)? = null

    /**
     * Stays non-null after its message completes, until stop or a release of this same instance
     * clears it.
     */
    fun getPlayer(): MediaPlayer? = player

    /** Stops the message playing now, telling it that it ended. */
    fun stop() {
        // Read before the release, because release clears onEndOfPlayer when it frees the current
        // player, so reading it afterwards would give null.
        val previousEnd = onEndOfPlayer
        release(player)
        // Runs once the old player is already released. If nothing was playing, it is null and
        // nothing happens.
        previousEnd?.invoke()
    }

    fun play(url: String, onEnd: () -> Unit) {
        // Ends the previous message first, so its callback resets its own label before this
        // message's callback is stored.
        stop()
        onEndOfPlayer = onEnd
        player = MediaPlayer().apply {
            // Playback begins only when the asynchronous preparation completes.
            setOnPreparedListener { it.start() }
            setOnCompletionListener { end(onEnd) }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener for it.
            setOnErrorListener { _, _, _ -> end(onEnd); true }
            // setDataSource or prepareAsync can throw at once. That failure ends the message
            // straight away instead of propagating, and the failed player stays assigned.
            runCatching {
                setDataSource(url)
                prepareAsync()
            }.onFailure { end(onEnd) }
        }
    }

    private fun end(onEnd: () -> Unit) {
        // Clears the stored callback only if it still belongs to this play, so an older player
        // finishing cannot wipe a newer message's callback. onEnd runs either way.
        if (onEndOfPlayer === onEnd) onEndOfPlayer = null
        onEnd()
    }

    /**
     * Frees whatever player it is given. The shared state is reset only when that player is the
     * current one, so releasing an older instance leaves the playing message alone.
     */
    fun release(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.release()
        if (mediaPlayer === player) {
            player = null
            onEndOfPlayer = null
        }
    }
}

/** The text a message shows: 10001 messages are sent as {"text": ...}. */
private fun textOf(msg: AiBoyFriendApi.AIBFMsg): String =
    runCatching { JsonParser.parseString(msg.msg).asJsonObject.get("text").asString }.getOrNull() ?: msg.msg

/**
 * Glide is bound to the view, so each load replaces any earlier load into it and follows the
 * view's lifecycle.
 */
private fun loadInto(view: ImageView, url: String?) {
    Glide.with(view).load(url).placeholder(R.drawable.bg_d8d8d8).into(view)
}

/** Items of several kinds share layouts here, so the kind, not the layout, names the view type. */
abstract class ChatItem<VH : ItemViewHolder> : BaseItem<VH>() {
    /**
     * Every instance of one class gets the same value. For example, all BFTextMsgModel rows share
     * one pool and never receive a BFMediaMsgModel holder, even though both use the same layout.
     */
    override fun getViewType() = javaClass.name.hashCode()
}

/**
 * The avatar, text and image views are nullable because a layout may lack them. msg_content is
 * required: if it is missing, building the holder throws.
 */
class MsgHolder(itemView: View) : ItemViewHolder(itemView) {
    val avatarView: ImageView? = itemView.findViewById(R.id.iv_msg_avatar)
    val contentView: View = itemView.findViewById(R.id.msg_content)
    val textView: TextView? = itemView.findViewById(R.id.tv_msg_text)
    val imageView: ImageView? = itemView.findViewById(R.id.iv_msg_image)
}

/** A time header above the messages that follow it. */
class MsgTimeModel(val msg: AiBoyFriendApi.AIBFMsg) : ChatItem<MsgTimeModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_msg_time)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_time

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        // created_at is in seconds, and times 1000 gives milliseconds (for example, 90 becomes
        // 90000). The result is shown as month-day hour:minute in the device's zone.
        holder.timeView.text = DateFormat.format("MM-dd HH:mm", msg.created_at * 1000)
    }
}

/** A line the companion said; unsupported: a message of a kind this version does not show. */
class BFTextMsgModel(
    val viewModel: AIBFIMViewModel,
    val playState: ObservableLong,
    val msg: AiBoyFriendApi.AIBFMsg,
    val lover: IAiBoyFriend.Lover?,
    val unsupported: Boolean = false
) : ChatItem<BFTextMsgModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val holder = MsgHolder(itemView)
        val contentView = holder.contentView
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_lover

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        // The message's own avatar wins. lover.avatar_url is used only when msg.avatar is null,
        // and with neither, Glide gets a null url.
        holder.holder.avatarView?.let { loadInto(it, msg.avatar ?: lover?.avatar_url) }
        // Text rows never show the image view, whatever the layout's default.
        holder.holder.imageView?.visibility = View.GONE
        // Unsupported rows show a fixed string without parsing the body. Otherwise textOf returns
        // the raw msg when the body is not a JSON object with a text field.
        holder.holder.textView?.text = if (unsupported) holder.itemView.context.getString(R.string.ai_bf_msg_unsupported) else textOf(msg)
    }
}

/** A picture, video, gif or interaction from the companion: its thumb, tapped to open. */
class BFMediaMsgModel(
    val viewModel: AIBFIMViewModel,
    val playState: ObservableLong,
    val msg: AiBoyFriendApi.AIBFMsg,
    val lover: IAiBoyFriend.Lover?
) : ChatItem<BFMediaMsgModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val holder = MsgHolder(itemView)
        val contentView = holder.contentView
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_lover

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.holder.avatarView?.let { loadInto(it, msg.avatar ?: lover?.avatar_url) }
        // When msg_type is 10007, the body is read as an Interaction and its icon_url is used. Any
        // other type is read as MultiMediaMsgInfo, preferring thumb over url. A parse failure
        // leaves thumb null, so only the placeholder shows.
        val thumb = if (msg.msg_type == 10007) {
            runCatching { Gson().fromJson(msg.msg, IAiBoyFriend.Interaction::class.java).icon_url }.getOrNull()
        } else {
            runCatching { Gson().fromJson(msg.msg, AiBoyFriendApi.MultiMediaMsgInfo::class.java).let { it.thumb ?: it.url } }.getOrNull()
        }
        // Media rows show only the image. The text view is hidden because the same layout serves
        // text rows.
        holder.holder.textView?.visibility = View.GONE
        holder.holder.imageView?.let {
            it.visibility = View.VISIBLE
            loadInto(it, thumb)
        }
    }
}

/**
 * A voice message from the companion; tapping plays it. playState holds the news id playing;
 * stopPlayTime changes when the chat stops all playing.
 */
class BFVoiceMsgModel(
    val viewModel: AIBFIMViewModel,
    val playState: ObservableLong,
    val msg: AiBoyFriendApi.AIBFMsg,
    val cachePath: String,
    val stopPlayTime: ObservableLong,
    val lover: IAiBoyFriend.Lover?
) : ChatItem<BFVoiceMsgModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val holder = MsgHolder(itemView)
        val contentView = holder.contentView
        /**
         * The text view doubles as the voice control. A layout without tv_msg_text makes this line
         * throw when the holder is built.
         */
        val voiceView: View = holder.textView!!
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_lover

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.holder.avatarView?.let { loadInto(it, msg.avatar ?: lover?.avatar_url) }
        holder.holder.imageView?.visibility = View.GONE
        // Parsed once per bind and reused by the click below. A body that fails to parse leaves
        // info null, so a tap does nothing.
        val info = runCatching { Gson().fromJson(msg.msg, AiBoyFriendApi.MultiMediaMsgInfo::class.java) }.getOrNull()
        // The label follows the shared playState on every bind, so a rebound row for the message
        // still playing shows the playing text.
        holder.holder.textView?.text = holder.itemView.context.getString(
            if (playState.get() == msg.news_id) R.string.ai_bf_voice_playing else R.string.ai_bf_voice
        )
        holder.voiceView.setOnClickListener {
            // With no url, the tap is ignored and any message already playing keeps playing.
            val url = info?.url ?: return@setOnClickListener
            // Stopping first runs the previous message's end callback while playState still holds
            // that message's id, so the old row is reset before this id is stored.
            MediaPlayerHelper.stop()
            playState.set(msg.news_id)
            holder.holder.textView?.setText(R.string.ai_bf_voice_playing)
            // Runs on completion, on an error, on a failed setup or on a later stop. It clears
            // playState only if playState still holds this id: if message 7 ends while playState
            // reads 7, it becomes 0, but if it reads 9, it is left alone.
            MediaPlayerHelper.play(url) {
                if (playState.get() == msg.news_id) playState.set(0)
                // The label is reset whether or not playState was cleared.
                holder.holder.textView?.setText(R.string.ai_bf_voice)
            }
        }
    }
}

/** A notice in the chat, centred, not said by anyone. */
class BFCardMsgModel(val msg: AiBoyFriendApi.AIBFMsg?, val lover: IAiBoyFriend.Lover?, val unsupported: Boolean = false) :
    ChatItem<BFCardMsgModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_msg_time)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_time

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        // Uses the time-row layout. A null msg is treated like an unsupported one and shows the
        // fixed string.
        holder.timeView.text = if (unsupported || msg == null) holder.itemView.context.getString(R.string.ai_bf_msg_unsupported) else textOf(msg)
    }
}

/** A line you sent. */
class SelfTextMsgModel(val msg: AiBoyFriendApi.AIBFMsg, val unsupported: Boolean = false) : ChatItem<SelfTextMsgModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val holder = MsgHolder(itemView)
        val contentView = holder.contentView
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_self

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        // Rows you sent fall back to the current user's avatar, read from the IAccount service at
        // bind time. If that is null too, Glide gets a null url.
        holder.holder.avatarView?.let { loadInto(it, msg.avatar ?: loadServer(IAccount::class.java).fetchCurUser().value?.avatar) }
        holder.holder.imageView?.visibility = View.GONE
        holder.holder.textView?.text = if (unsupported) holder.itemView.context.getString(R.string.ai_bf_msg_unsupported) else textOf(msg)
    }
}

/** An interaction you sent (a hug, a pat...): its picture and name. */
class SelfInteractionMsgModel(val msg: AiBoyFriendApi.AIBFMsg) : ChatItem<SelfInteractionMsgModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val holder = MsgHolder(itemView)
        val contentView = holder.contentView
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_self

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.holder.avatarView?.let { loadInto(it, msg.avatar ?: loadServer(IAccount::class.java).fetchCurUser().value?.avatar) }
        // A body that does not parse as an Interaction, or one without a title, shows the raw body
        // as its text. A missing icon_url leaves only the placeholder.
        val interaction = runCatching { Gson().fromJson(msg.msg, IAiBoyFriend.Interaction::class.java) }.getOrNull()
        holder.holder.textView?.text = interaction?.title ?: msg.msg
        holder.holder.imageView?.let {
            it.visibility = View.VISIBLE
            loadInto(it, interaction?.icon_url)
        }
    }
}

/** The line under the earlier messages; when it is first shown the newest messages follow it. */
class HistoryMsgModel(private val onShown: (HistoryMsgModel) -> Unit) : ChatItem<HistoryMsgModel.ViewHolder>() {
    /**
     * Set on the first bind only, so onShown fires once per item even when the row is bound again
     * as it scrolls back into view.
     */
    private var shown = false

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_msg_time)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_msg_time

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.timeView.setText(R.string.ai_bf_history_msg)
        if (!shown) {
            shown = true
            onShown(this)
        }
    }
}

/** One of the companion's skills under the chat: decision opens the decision panel, others their page. */
class BFSkillOptionModel(
    val skill: IAiBoyFriend.Skill,
    private val onMakeDecision: () -> Unit,
    private val onOpenPage: (String) -> Unit
) : ChatItem<BFSkillOptionModel.ViewHolder>() {
    /**
     * Read only in onBind, so showDot changes nothing on screen until the row is bound again.
     */
    private var dot = false

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_skill_icon)
        val titleView: TextView = itemView.findViewById(R.id.tv_skill_title)
        val dotView: View = itemView.findViewById(R.id.view_skill_dot)
    }

    fun showDot(show: Boolean) {
        dot = show
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_skill_option

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        loadInto(holder.iconView, skill.icon)
        holder.titleView.text = skill.title
        holder.dotView.visibility = if (dot) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Only the key "decision" opens the decision panel. Every other key, an empty one
            // included, is passed to onOpenPage.
            if (skill.key == "decision") onMakeDecision() else onOpenPage(skill.key)
        }
    }
}
