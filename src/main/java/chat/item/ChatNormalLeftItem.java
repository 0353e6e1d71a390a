/*
 * Binds incoming chat rows. bind runs the base bind, tags the sender-name view with the row's
 * item, and then calls fillAvatar, fillSenderName and dispatchCallbacks in that order. One binder
 * instance is shared by all rows, so the inherited chatData and listPosition fields hold whichever
 * row was bound last. For that reason, asynchronous user-info lookups capture their own ChatData
 * and, through isBoundTo, touch the views only while the holder still shows that item.
 * dispatchCallbacks then passes the row to optional listeners when local file, chat-type or sender
 * details need outside handling.
 */
package chat.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galravan.photonim.imbase.R;
import com.galravan.photonim.imbase.chat.bean.ChatData;
import com.galravan.photonim.imbase.utils.recycleadapter.ItemData;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.im.helper.ImManager;
import app.chat.helper.ChatMemberManager;
import chat.model.ChatMember;
import app.im.helper.view.adapter.ItemViewHolder;
import app.util.ResourceUtils;
import app.util.ViewUtils;
import app.util.AppContextHolder;
import app.log.DebugLog;

import java.util.concurrent.atomic.AtomicReference;

public class ChatNormalLeftItem extends ChatMessageRowBinder {

    /**
     * Called for message type 4 rows whose local file path is null or empty.
     */
    public interface LocalFileListener {

        void accept(ChatData data);
        
    }

    /**
     * Called for chat type 1 rows whose message status is neither 6 nor 1.
     */
    public interface ChatTypeListener {

        void accept(ChatData data);
    }

    /**
     * Called when the icon is null, or when a chat type 2 row has no sender name.
     */
    public interface FallbackListener {

        void accept(ChatData data);
    }

    /**
     * Any of the three listeners may be null; each is checked before it is invoked.
     */
    public LocalFileListener localFileListener;
    public ChatTypeListener chatTypeListener;
    public FallbackListener fallbackListener;

    public ChatNormalLeftItem(LocalFileListener localFileListener, ChatTypeListener chatTypeListener,
            FallbackListener fallbackListener) {
        this.localFileListener = localFileListener;
        this.chatTypeListener = chatTypeListener;
        this.fallbackListener = fallbackListener;
    }

    /**
     * The three checks are independent, so one row can reach several listeners. Example: a chat
     * type 2 row with a null icon and an empty name fires only the fallback listener, once,
     * because the two conditions are joined by "or". The conditions read the chatData field that
     * super.bind set, not the itemData argument.
     */
    public final void dispatchCallbacks(ItemData itemData) {
        if (chatData.getMsgType() == 4) {
            ChatData chatData = (ChatData) itemData;
            // TextUtils.isEmpty treats both null and "" as empty.
            if (TextUtils.isEmpty(chatData.getLocalFile()) && this.localFileListener != null) {
                this.localFileListener.accept(chatData);
            }
        }
        if (chatData.getChatType() == 1 && chatData.getMsgStatus() != 6 && chatData.getMsgStatus() != 1) {
            if (this.chatTypeListener != null) {
                this.chatTypeListener.accept((ChatData) itemData);
            }
        }
        // Only a null icon triggers this branch; an empty-string icon does not.
        if (chatData.getIcon() == null
                || (chatData.getChatType() == 2 && TextUtils.isEmpty(chatData.getFromName()))) {
            if (this.fallbackListener != null) {
                this.fallbackListener.accept((ChatData) itemData);
            }
        }
    }

    /**
     * The content is bound at once when both icon and file name are present. Otherwise, if a
     * sender id exists, the host is asked for user info. Its callback stores the icon and name on
     * the ChatData, so later binds find them, and it rebinds only if the holder still shows that
     * item. The bind at the end runs on every path.
     */
    public final void fillAvatar(final ItemViewHolder viewHolder) { // 加载头像
        if (!TextUtils.isEmpty(chatData.getIcon()) && !TextUtils.isEmpty(chatData.getFileName())) {
            bindContentWithFlag(viewHolder, true);
        } else if (!TextUtils.isEmpty(chatData.getFrom())) {
            ImManager.ImHost imHost = ImManager.getInstance().getHost();
            if (imHost != null) {
                // Captured now, because the shared fields may belong to a different row by the
                // time the callback runs.
                final ChatData data = chatData;
                final int position = listPosition;
                // With no host, no lookup happens and the row keeps whatever icon and name it
                // already has.
                imHost.requestUserInfo(data.getFrom(), (icon, name) -> {
                    data.setIcon(icon);
                    data.setFromName(name);
                    if (isBoundTo(viewHolder, data)) {
                        // The binder is shared by all rows, so the row's own data is put back
                        // before rebinding it.
                        chatData = data;
                        listPosition = position;
                        bindContentWithFlag(viewHolder, true);
                    }
                });
            }
        }
        bindContentWithFlag(viewHolder, true);
    }

    /**
     * Outside chat type 2 rows that pass isDisplayable, the label is hidden. Inside them, the name
     * comes from fromName, then from a host lookup, and then from the raw sender id when no host
     * exists. Afterwards a group-master drawable is attached when the member record for chatWith
     * has the sender's user id.
     */
    public final void fillSenderName(ItemViewHolder holder) { // 群聊的需要显示名称
        if (chatData.getChatType() == 2 && isDisplayable(chatData)) {
            final TextView tvSenderName = (TextView) holder.getView(R.id.tvSenderName);
            // Clears any drawable left on a recycled view before the name is worked out.
            ViewUtils.setTextDrawable(AppContextHolder.getContext(), tvSenderName, null);
            // Lambdas may only capture effectively final locals, so the mutable name is held in an
            // AtomicReference.
            AtomicReference<String> nameRef = new AtomicReference<>(chatData.getFromName());
            if (TextUtils.isEmpty(nameRef.get())) {
                if (!TextUtils.isEmpty(chatData.getFrom())) {
                    ImManager.ImHost imHost = ImManager.getInstance().getHost();
                    if (imHost != null) {
                        final ChatData data = chatData;
                        imHost.requestUserInfo(data.getFrom(), (icon, name) -> {
                            // If the holder has been recycled for another item, the label is left
                            // alone. The fetched icon is still saved on the data below.
                            if (isBoundTo(holder, data)) {
                                nameRef.set(name);
                                tvSenderName.setText(nameRef.get());
                                tvSenderName.setText(nameRef.get());
                                tvSenderName.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(tvSenderName, View.VISIBLE);
                            }
                            data.setIcon(icon);
                        });
                    } else {
                        // Without a host, the sender id itself is shown as the name.
                        tvSenderName.setText(chatData.getFrom());
                        tvSenderName.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(tvSenderName, View.VISIBLE);
                    }
                }
            } else {
                nameRef.set(nameRef.get());
                tvSenderName.setText(nameRef.get());
                tvSenderName.setText(nameRef.get());
                tvSenderName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvSenderName, View.VISIBLE);
            }
            DebugLog.debug("ChatNormalLeftItem---fillContent---name---" + chatData.getFromName());
            if (!TextUtils.isEmpty(chatData.getChatWith())) {
                // The member record is looked up by conversation id and matched against the
                // sender. A missing record, or a different sender, clears the drawable.
                ChatMember chatMember = ChatMemberManager.getInstance().getMember(chatData.getChatWith());
                if (chatMember != null) {
                    if (chatMember.userId.equals(chatData.getFrom())) {
                        ViewUtils.setTextDrawable(AppContextHolder.getContext(), tvSenderName,
                                ResourceUtils.getDrawable(R.drawable.meteor_group_master));
                    } else {
                        ViewUtils.setTextDrawable(AppContextHolder.getContext(), tvSenderName, null);
                    }
                } else {
                    ViewUtils.setTextDrawable(AppContextHolder.getContext(), tvSenderName, null);
                }
            } else {
                ViewUtils.setTextDrawable(AppContextHolder.getContext(), tvSenderName, null);
            }
        } else {
            View tvSenderName = holder.getView(R.id.tvSenderName);
            tvSenderName.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvSenderName, View.GONE);
        }
    }

    @Override
    public int getViewType() {
        // Matches the value other binders use to tell row types apart; the right item returns 5
        // and the system item returns 6.
        return 4;
    }

    /**
     * Identity comparison against the tag set in bind; a holder rebound to another ChatData
     * returns false.
     */
    private boolean isBoundTo(ItemViewHolder holder, ChatData data) {
        return holder.getView(R.id.tvSenderName).getTag(R.id.tvSenderName) == data;
    }

    @Override
    public int[] getClickIds() {
        return new int[]{
                R.id.tvContent, R.id.tvVoice, R.id.ivPic,
                R.id.ivIcon,R.id.goto_view,R.id.tv_invite_refuse, R.id.tv_invite_receive,R.id.tv_look_over,
                R.id.ic_assistant, R.id.tv_look_over_30002, R.id.ic_assistant_30003,
                R.id.ic_favorite, R.id.ic_content,R.id.iv_avatar,R.id.iv_avatar_f,
                R.id.ic_multi_media,R.id.ic_topic,R.id.tv_invite_refuse, R.id.tv_invite_receive
        };
    }

    @Override
    public int[] getOtherClickIds() {
        return new int[]{
                R.id.tvContent, R.id.tvVoice, R.id.ivPic,
                R.id.ic_favorite,R.id.ic_assistant_30003,R.id.ic_assistant,R.id.ic_content,
                R.id.ic_multi_media,R.id.ic_favorite_cooperate_20006
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_chat_item_normal_left;
    }

    @Override
    public boolean shouldShowAvatar() {
        return true;
    }

    @Override
    public boolean hasBubble() {
        return true;
    }

    @Override
    public void bind(ItemViewHolder holder, int position, ItemData itemData) {
        super.bind(holder, position, itemData);
        // The tag must be in place before fillAvatar and fillSenderName start lookups whose
        // callbacks check it.
        holder.getView(R.id.tvSenderName).setTag(R.id.tvSenderName, itemData);
        fillAvatar(holder);
        fillSenderName(holder);
        dispatchCallbacks(itemData);
    }
}
