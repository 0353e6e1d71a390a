/*
 * Binds outgoing chat rows. bind runs the base bind and bindContent, then sets the sender label's
 * visibility, installs the avatar click and fills the status line. Status display depends first on
 * the message's notice text and then on its status code. The hideDelivered flag is read only for
 * status 4.
 */
package chat.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galravan.photonim.imbase.R;
import com.galravan.photonim.imbase.utils.recycleadapter.ItemData;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.im.helper.IMOperationHelper;
import app.chat.helper.ChatMemberManager;
import chat.model.ChatMember;
import app.im.helper.view.adapter.ItemViewHolder;

public class ChatNormalRightItem extends ChatMessageRowBinder {

    /**
     * Read only in the status 4 branch of fillStatus.
     */
    public boolean hideDelivered;

    public ChatNormalRightItem(boolean hideDelivered) {
        this.hideDelivered = hideDelivered;
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public int[] getClickIds() {
        return new int[]{R.id.tvContent, R.id.tvVoice,  R.id.ivWarn, R.id.ivPic,
                R.id.ic_favorite,R.id.ic_content,R.id.iv_avatar,R.id.iv_avatar_f,
                R.id.ic_multi_media,R.id.ic_topic,R.id.tv_invite_refuse, R.id.tv_invite_receive};
    }

    @Override
    public int[] getOtherClickIds() {
        return new int[]{R.id.tvContent, R.id.tvVoice, R.id.ivPic,
                R.id.ic_favorite,R.id.ic_content,R.id.ic_multi_media,R.id.ic_topic,
                R.id.ic_favorite_cooperate_20006
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_chat_item_normal_right;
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
        bindContent(holder);
        fillSenderVisibility(holder);
        bindIconClick(holder);
        fillStatus(holder);
    }

    /**
     * A non-empty notice is written to the status view, and the warning icon is shown. Otherwise
     * the warning icon is hidden and the status code decides the text. Statuses 2, 3, 4 and 5 set
     * the status view to GONE, and status 3 also shows the warning icon again. The visibility of
     * the status view is not changed in the notice branch.
     */
    public final void fillStatus(ItemViewHolder holder) {
        TextView status = (TextView) holder.getView(R.id.tvStatus);
        if (!TextUtils.isEmpty(chatData.getNotic())) {
            status.setText(chatData.getNotic());
            View ivWarn = holder.getView(R.id.ivWarn);
            ivWarn.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ivWarn, View.VISIBLE);
        } else {
            View ivWarn = holder.getView(R.id.ivWarn);
            ivWarn.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ivWarn, View.GONE);
            // Example: status 3 with no notice. The warning icon is first hidden, then shown again
            // in case 3, and the status view ends up GONE.
            switch (chatData.getMsgStatus()) {
                case 4:
                    // Both branches hide the status view; they differ only in whether the text is
                    // also set.
                    if (!hideDelivered) {
                        status.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(status, View.GONE);
                        status.setText("\u5df2\u9001\u8fbe");
                    } else {
                        status.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(status, View.GONE);
                    }
                    break;
                case 5:
                    status.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(status, View.GONE);
                    status.setText("\u5df2\u8bfb");
                    break;
                case 3:
                    status.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(status, View.GONE);
                    status.setText("\u53d1\u9001\u5931\u8d25");
                    View ivWarnSend = holder.getView(R.id.ivWarn);
                    ivWarnSend.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(ivWarnSend, View.VISIBLE);
                    break;
                case 2:
                    status.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(status, View.GONE);
                    status.setText("\u53d1\u9001\u4e2d");
                    break;
                // Visibility is left as it was, so a recycled view keeps the state from its
                // previous bind.
                default:
                    status.setText("");
            }
        }
    }

    /**
     * For chat type 2 rows that pass isDisplayable, the label starts hidden. It becomes visible
     * only when the member record for chatWith has the sender's user id. The label's text is not
     * set here.
     */
    public final void fillSenderVisibility(ItemViewHolder holder) {
        if (chatData.getChatType() == 2 && isDisplayable(chatData)) {
            TextView tvSenderName = (TextView) holder.getView(R.id.tvSenderName);
            tvSenderName.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvSenderName, View.GONE);
            if (!TextUtils.isEmpty(chatData.getChatWith())) {
                ChatMember chatMember = ChatMemberManager.getInstance().getMember(chatData.getChatWith());
                if (chatMember != null) {
                    if (chatMember.userId.equals(chatData.getFrom())) {
                        tvSenderName.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(tvSenderName, View.VISIBLE);
                    }
                }
            }
        } else {
            View tvSenderName = holder.getView(R.id.tvSenderName);
            tvSenderName.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvSenderName, View.GONE);
        }
    }

    /**
     * Each bind installs a new listener that replaces the old one. The click is reported to
     * VdsAgent and then opens the current user through IMOperationHelper, whatever the row's data.
     */
    public final void bindIconClick(final ItemViewHolder holder) {
        final View iconView = holder.getView(R.id.ivIcon);
        iconView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            IMOperationHelper.INSTANCE.skipToCurrentUser();
        });
    }
}
