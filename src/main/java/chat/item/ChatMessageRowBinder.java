/*
 * Renders one chat message row from a ChatData item into a recycled ItemViewHolder. bind stores
 * the item and its position in fields and sets the timestamp. bindContent or bindContentWithFlag
 * must follow, since they and every helper read that chatData field. A msgType of 1 goes to
 * bindByCustomArg, which hides all optional blocks, sends recalled messages to bindRecall and
 * otherwise switches on customArg1 to one binder; other msgTypes go to bindByMsgType. Most binders
 * parse the customData bytes as JSON into a bean, show their own block and then load the sender
 * avatar into ivIcon.
 */
package chat.item;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.galravan.photonim.imbase.R;
import com.galravan.photonim.imbase.chat.bean.ChatData;
import com.galravan.photonim.imbase.chat.bean.FavoriteMsgInfo;
import com.galravan.photonim.imbase.chat.bean.GotoMsg30002Info;
import com.galravan.photonim.imbase.chat.bean.GotoMsg30003Info;
import com.galravan.photonim.imbase.chat.bean.GotoMsgInfo;
import com.galravan.photonim.imbase.chat.bean.GroupMasterRevertInfo;
import com.galravan.photonim.imbase.chat.bean.TextMsgInfo;
import com.galravan.photonim.imbase.model.bean.GroupSysMsg40001;
import com.galravan.photonim.imbase.model.bean.GroupSysMsg40002;
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo;
import com.galravan.photonim.imbase.utils.recycleadapter.ItemData;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.view.ProgressCircle;
import com.zenmerex.router.collection.Creator;
import com.zenmerex.router.collection.Favorite;
import com.zenmerex.router.collection.TopicInfo;
import com.zenmerex.router.content.Lists;
import com.zenmerex.router.dynamic.Dynamic;
import com.zenmerex.router.content.Topic;
import com.zenmerex.router.scheme.SchemeDispatcher;
import com.zenmerex.ui.cement.agreement.AgreementTextView;

import app.util.StringUtils2;
import app.util.GsonUtils;
import app.util.ResourceUtils;
import app.util.FileUriUtils;
import app.util.FileUtils;
import app.util.CollectionUtils;
import app.im.helper.IMOperationHelper;
import app.im.helper.ImManager;
import app.chat.helper.ChatMemberManager;
import chat.model.ChatMember;
import app.util2.RecallTextBinder;
import app.image.ImageManager;
import app.im.helper.view.adapter.BaseChatItem;
import app.im.helper.view.adapter.ItemViewHolder;
import app.textspan.SpanBuilder;
import app.network.Http;
import app.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each binder instance keeps one row's state in the public chatData and listPosition fields, so
 * its methods assume one row is bound at a time. Everything except bind, bindContent,
 * bindContentWithFlag, hideAllViews and isDisplayable is final, so those five are the only methods
 * a subclass can override.
 */
public abstract class ChatMessageRowBinder extends BaseChatItem {
    /**
     * Set in bind(), and put back by ChatNormalLeftItem before a late user info answer rebinds
     * its row. The invite handlers in bindFavoriteCooperate capture this field when bound, so a
     * later bind on the same binder does not change what a pending tap sends.
     */
    public ChatData chatData;


    /**
     * Position from the last bind(). It is passed to handleCooperateInvite when an invite button
     * is tapped, as captured when that row was bound.
     */
    public int listPosition = 0;

    /**
     * Chooses the URL suffix in getMediaPath and the badge in bindMultiMedia. GIF shows tv_isGif,
     * MEDIA shows tv_duration and, once a guid or a finished upload exists, the play flag, and
     * IMAGE shows neither. bindByCustomArg maps customArg1 10002, 10003 and 10004 to IMAGE, MEDIA
     * and GIF.
     */
    public enum MediaKind {
        IMAGE,
//        视频
        MEDIA,
//        GIF动态图
        GIF
    }

    /**
     * Resets a recycled row by setting each optional block to GONE, mirroring every change to
     * VdsAgent.onSetViewVisibility as the rest of this class does. bindByCustomArg calls it before
     * dispatching, so each binder starts from a blank row and only has to show its own block. The
     * views are dereferenced without null checks, so the row layout must contain every id used
     * here. When hideGoToInfo is false, the goto, assistant and invite views keep whatever
     * visibility the previous message gave them.
     */
    public void hideAllViews(ItemViewHolder helper, boolean hideGoToInfo) {
        View vc = helper.getView(R.id.ic_content);
        vc.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vc, View.GONE);

        View vf = helper.getView(R.id.ic_favorite);
        vf.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vf, View.GONE);

        View vmm = helper.getView(R.id.ic_multi_media);
        vmm.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vmm, View.GONE);

        View vmm2 = helper.getView(R.id.cd_multi_media);
        vmm2.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vmm2, View.GONE);

        View vvoice = helper.getView(R.id.tvVoice);
        vvoice.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vvoice, View.GONE);

        View vt = helper.getView(R.id.ic_topic);
        vt.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vt, View.GONE);


        View vm = helper.getView(R.id.clMsgRoot);
        vm.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vm, View.GONE);

        View vtc = helper.getView(R.id.tvContent);
        vtc.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vtc, View.GONE);

        // 默认隐藏头像
        View viconV = helper.getView(R.id.ivIcon);
        // The avatar starts hidden. Binders that want it set ivIcon back to VISIBLE at their end.
        // bindGotoMsg, bindGroupSysMsg, bindGroupSysMsgTwo, bindGroupMasterRevert and bindRecall
        // leave it hidden, as does any binder that returns early on a failed parse.
        viconV.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viconV, View.GONE);

        // Only bindFavoriteCooperate shows the 20006 block, so it is hidden here for every other
        // message code.
        View useless = helper.getView(R.id.ic_favorite_cooperate_20006);
        useless.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(useless, View.GONE);

        // bindByCustomArg passes its sendTo flag here, so these blocks are cleared only when that
        // flag is true. bindContent always passes false and so leaves them as they were.
        if (hideGoToInfo) {
            View gotoView = helper.getView(R.id.goto_view);
            gotoView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(gotoView, View.GONE);
            View ivAssistantImage = helper.getView(R.id.ic_assistant_30003);
            ivAssistantImage.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ivAssistantImage, View.GONE);
            View assistant = helper.getView(R.id.ic_assistant);
            assistant.setVisibility(View.GONE);                                       //隐藏助手消息view
            VdsAgent.onSetViewVisibility(assistant, View.GONE);
            View tvInviteStatus = helper.getView(R.id.tv_invite_status);
            tvInviteStatus.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvInviteStatus, View.GONE);
            View tvInviteRefuse = helper.getView(R.id.tv_invite_refuse);
            tvInviteRefuse.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvInviteRefuse, View.GONE);
            View tvInviteReceive = helper.getView(R.id.tv_invite_receive);
            tvInviteReceive.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvInviteReceive, View.GONE);
        }
    }

    /**
     * Reports whether a message gets a normal row. Null input gives false, and so does msgStatus
     * 1, which bindByCustomArg treats as recalled. The customArg1 codes 30001, 40001, 40002 and
     * 50001 also give false; these are the codes bindByCustomArg sends to bindGotoMsg,
     * bindGroupSysMsg, bindGroupSysMsgTwo and bindGroupMasterRevert. Any other code gives true,
     * including unknown ones that bindByCustomArg renders through bindDefault. customArg1 is
     * checked whatever the msgType is.
     */
    public boolean isDisplayable(ChatData chatData) {
        if (chatData == null)
            return false;
        if (chatData.getMsgStatus() == 1)//当消息状态为撤销
            return false;
        boolean isDisplayable = true;
        // Example: customArg1 40002 falls into the grouped cases and returns false, while 10001
        // skips the switch and keeps the initial true.
        switch (chatData.getCustomArg1()) {
            case 30001:
            case 40001:
            case 40002:
            case 50001:
                isDisplayable = false;
                break;
        }
        return isDisplayable;
    }

    /**
     * Applies only to chatType 2 with a non-empty chatWith. The partner is looked up in
     * ChatMemberManager; role 2 hides the time and any other role shows it. If the type differs,
     * chatWith is empty or no member is found, the label keeps the visibility bind gave it just
     * before, which is VISIBLE.
     */
    public final void updateTimeVisibility(ItemViewHolder helper, ChatData chatData, TextView tvTime) {
        if (chatData.getChatType() == 2 && !TextUtils.isEmpty(chatData.getChatWith())) {
            ChatMember chatMember = ChatMemberManager.getInstance().getMember(chatData.getChatWith());
            if (chatMember != null) {
                if (chatMember.role == 2) {
                    tvTime.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tvTime, View.GONE);
                } else {
                    tvTime.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tvTime, View.VISIBLE);
                }
            }
        }
    }

    @CallSuper
    @Override
    public void bind(ItemViewHolder helper, int position, ItemData item) {
        listPosition = position;
        chatData = (ChatData) item;
        chatData.setListPostion(position);

        TextView tvTime = helper.getView(R.id.tvTime);
        // Only a null timeContent hides the label. An empty string still makes it VISIBLE with
        // empty text before updateTimeVisibility applies the member role rule.
        if (chatData.getTimeContent() != null) {
            tvTime.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvTime, View.VISIBLE);
            tvTime.setText(chatData.getTimeContent());
            updateTimeVisibility(helper, chatData, tvTime);
        } else {
            tvTime.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvTime, View.GONE);
        }
    }

    /**
     * Entry point that tolerates layouts without tvSysInfo or clMsgRoot. The binders use the view
     * passed on only for getContext, so the root view serves when tvSysInfo is missing. sendTo is
     * always false here, so hideAllViews keeps the goto, assistant and invite views. Binders that
     * fill their block only when sendTo is true (bindFavoriteMsg, bindGotoMsg, bindAssistantMsg,
     * bindAssistantImageMsg) then do little beyond setting up the avatar.
     */
    public void bindContent(ItemViewHolder helper) {
        View tvSysInfo = helper.getView(R.id.tvSysInfo);
        if (tvSysInfo != null) {
            tvSysInfo.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvSysInfo, View.GONE);
        }
        View clMsgRoot = helper.getView(R.id.clMsgRoot);
        if (clMsgRoot != null) {
            clMsgRoot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clMsgRoot, View.VISIBLE);
        }
        // msgType 1 is the only value routed through the customArg1 switch, which is why
        // bindByMsgType leaves its case 1 empty.
        if (chatData.getMsgType() == 1) {
            bindByCustomArg(helper, tvSysInfo != null ? tvSysInfo : helper.getRootView(), false);
        } else {
//            根据消息类型区分调用
            bindByMsgType(helper, tvSysInfo != null ? tvSysInfo : helper.getRootView());
        }
    }

    /**
     * Same routing as bindContent, but the caller picks the flag and both views are dereferenced
     * directly, so the layout must contain tvSysInfo and clMsgRoot. The flag reaches hideAllViews
     * as hideGoToInfo and each binder as sendTo or isReceiver.
     */
    public void bindContentWithFlag(ItemViewHolder helper, boolean sendTo) {
        View tvSysInfo = helper.getView(R.id.tvSysInfo);
        tvSysInfo.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvSysInfo, View.GONE);
        View clMsgRoot = helper.getView(R.id.clMsgRoot);
        clMsgRoot.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(clMsgRoot, View.VISIBLE);
        if (chatData.getMsgType() == 1) {
            bindByCustomArg(helper, tvSysInfo, sendTo);
        } else {
//            根据消息类型区分调用
            bindByMsgType(helper, tvSysInfo);
        }


    }

    /**
     * Order matters. hideAllViews runs before the recall check, so a recalled message never shows
     * blocks left from the row's previous message. The recall check runs before the switch, so a
     * recalled message renders through bindRecall whatever its customArg1 is.
     */
    public final void bindByCustomArg(ItemViewHolder helper, View tvSysInfo, boolean sendTo) {
        hideAllViews(helper, sendTo);
        if (chatData.getMsgStatus() == 1) {
            bindRecall(helper);
            return;
        }
        // Each code maps to exactly one binder; for example, 20006 goes to bindFavoriteCooperate
        // and 10004 to bindMultiMedia with GIF. Any code not listed reaches bindDefault, which
        // shows the unsupported-message text.
        switch (chatData.getCustomArg1()) {
            case 10001:
                bindTextMsg(helper, tvSysInfo);
                break;
//            单独处理多媒体的情况--区分图片和视频--
            case 10002:
                bindMultiMedia(helper, tvSysInfo, MediaKind.IMAGE, sendTo);
                break;
            case 10003:
                bindMultiMedia(helper, tvSysInfo, MediaKind.MEDIA, sendTo);
                break;
//            gif动态图
            case 10004:
                bindMultiMedia(helper, tvSysInfo, MediaKind.GIF, sendTo);
                break;

            case 20001:
                bindFavoriteMsg(helper, tvSysInfo, sendTo);
                break;
            case 20002:
                bindFavorite(helper, tvSysInfo, sendTo);
                break;
            case 20003:
                bindTopicList(helper, tvSysInfo, sendTo);
                break;
            case 20004:
                bindDynamic(helper, tvSysInfo, sendTo);
                break;
            case 20005:
                bindTopic(helper, tvSysInfo, sendTo);
                break;
            case 20006:
                bindFavoriteCooperate(helper, tvSysInfo, sendTo);
                break;
            case 30001:
                bindGotoMsg(helper, tvSysInfo, sendTo);
                break;
            case 30002:
                bindAssistantMsg(helper, tvSysInfo, sendTo);
                break;
            case 30003:
                bindAssistantImageMsg(helper, tvSysInfo, sendTo);
                break;
            case 50001:
                bindGroupMasterRevert(helper);
                break;
            case 40001:
                bindGroupSysMsg(helper);
                break;
            case 40002:
                bindGroupSysMsgTwo(helper);
                break;
            default:
                bindDefault(helper, tvSysInfo);
                break;
        }
    }


    /**
     * Fallback for unknown customArg1 codes. It shows clMsgRoot and tvContent with the
     * meteor_msg_not_support string, then loads the sender icon into the now visible avatar. It
     * reads no customData, so any payload works.
     */
    public final void bindDefault(ItemViewHolder helper, View tvSysInfo) {
        // 其他自定义消息类型
        DebugLog.log("-----msg----default-");
        View clMsgRoot = helper.getView(R.id.clMsgRoot);
        clMsgRoot.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(clMsgRoot, View.VISIBLE);
        View tvContent = helper.getView(R.id.tvContent);
        tvContent.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvContent, View.VISIBLE);
        TextView tvContentV = helper.getView(R.id.tvContent);
        tvContentV.setText(ResourceUtils.getString(R.string.meteor_msg_not_support));
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        // Same avatar setup as the other binders: setViewAlpha receives ivIcon with the dp_20
        // dimension in pixels, then the chat icon URL loads with meteor_avatar_default as the
        // default drawable.
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));

    }

    /**
     * Fills the invite row only when sendTo is true; otherwise it only shows the avatar. The
     * payload is parsed as FavoriteMsgInfo, and a null result returns before the avatar step,
     * leaving ivIcon hidden from hideAllViews. No click listeners are attached to the refuse or
     * receive buttons here.
     */
    public final void bindFavoriteMsg(ItemViewHolder helper, View tvSysInfo, boolean sendTo) {
        if (sendTo) {
            String jsonContent = StringUtils2.bytesToString(chatData.getCustomData());
            View clMsgRoot = helper.getView(R.id.clMsgRoot);
            clMsgRoot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clMsgRoot, View.VISIBLE);
            FavoriteMsgInfo favoriteMsgInfo = GsonUtils.getInstance().fromJson(jsonContent, FavoriteMsgInfo.class);
            if (favoriteMsgInfo == null) return;
            TextView tvRefuse = helper.getView(R.id.tv_invite_refuse);
            TextView tvReceived = helper.getView(R.id.tv_invite_receive);
            TextView tvSent = helper.getView(R.id.tv_invite_status);
            // inviteStatus is compared as a string, with equals called on the literal so a null
            // status cannot throw. "2" shows the refuse and receive buttons, "1" shows
            // im_invite_received, and any other value, null included, shows im_invite_refused.
            if ("2".equals(favoriteMsgInfo.getInviteStatus())) {
                tvRefuse.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvRefuse, View.VISIBLE);
                tvReceived.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvReceived, View.VISIBLE);
                tvSent.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvSent, View.GONE);
            } else if ("1".equals(favoriteMsgInfo.getInviteStatus())) {
                tvRefuse.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvRefuse, View.GONE);
                tvReceived.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvReceived, View.GONE);
                tvSent.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvSent, View.VISIBLE);
                tvSent.setText(ResourceUtils.getString(R.string.im_invite_received));
            } else {
                tvRefuse.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvRefuse, View.GONE);
                tvReceived.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvReceived, View.GONE);
                tvSent.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvSent, View.VISIBLE);
                tvSent.setText(ResourceUtils.getString(R.string.im_invite_refused));
            }


            TextView tvVoiceLen = helper.getView(R.id.tvVoice);
            tvVoiceLen.setText("" + chatData.getMediaTime());
            View viewiVPic = helper.getView(R.id.ivPic);
            viewiVPic.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewiVPic, View.GONE);
            TextView tvContent = helper.getView(R.id.tvContent);
            tvContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvContent, View.VISIBLE);
            // The title is colored color_C7B370 between the highlight start and end, which
            // buildColorSpan receives unchanged. getHighlight is dereferenced directly, so the
            // payload must carry a highlight.
            String content = favoriteMsgInfo.getTitle();
            int startIndex = favoriteMsgInfo.getHighlight().getStart();
            int endIndex = favoriteMsgInfo.getHighlight().getEnd();
            tvContent.setText(SpanBuilder.INSTANCE.buildColorSpan(content, startIndex, endIndex, R.color.color_C7B370));
        }

        View ivIcon = helper.getView(R.id.ivIcon);
        ivIcon.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(ivIcon, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));

    }

    /**
     * goto消息的处理逻辑
     */
    public final void bindGotoMsg(ItemViewHolder helper, View tvSysInfo, boolean sendTo) {
        // Reached for customArg1 30001 and fills goto_view only when sendTo is true. A null action
        // hides the look-over line and label; any non-null action shows them, but this method does
        // not set the label text. A type outside 1 to 3 changes neither image view, so they keep
        // the visibility left by the previous message bound to this row.
        if (sendTo) {
            TextView tvTitle = helper.getView(R.id.tv_title);
            TextView tvContent = helper.getView(R.id.tv_content);
            ImageView ivPic = helper.getView(R.id.iv_pic);
            ImageView ivPiPlay = helper.getView(R.id.iv_pic_play);
            View viewLookOverLine = helper.getView(R.id.view_look_over_line);
            TextView tvLookOver = helper.getView(R.id.tv_look_over);
            View view = helper.getView(R.id.goto_view);
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);

            String customData = StringUtils2.bytesToString(chatData.getCustomData());
            DebugLog.log(customData);
            GotoMsgInfo gotoMsgInfo = GsonUtils.getInstance().fromJson(customData, GotoMsgInfo.class);

            if (gotoMsgInfo.getAction() == null) {
                viewLookOverLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewLookOverLine, View.GONE);
                tvLookOver.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvLookOver, View.GONE);
            } else {
                viewLookOverLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewLookOverLine, View.VISIBLE);
                tvLookOver.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvLookOver, View.VISIBLE);
            }

            //type：1：纯文本，2、纯图片，3、视频
            if (gotoMsgInfo.getType() == 1) {
                ivPic.setVisibility(View.GONE);
                ivPiPlay.setVisibility(View.GONE);
            } else if (gotoMsgInfo.getType() == 2) {
                ivPic.setVisibility(View.VISIBLE);
                ivPiPlay.setVisibility(View.GONE);
                ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), gotoMsgInfo.getThumb(), 0, ivPic);
            } else if (gotoMsgInfo.getType() == 3) {
                ivPic.setVisibility(View.VISIBLE);
                ivPiPlay.setVisibility(View.VISIBLE);
                ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), gotoMsgInfo.getThumb(), 0, ivPic);
            }
            //填充标题和内容
            tvTitle.setText(gotoMsgInfo.getTitle());
            tvContent.setText(gotoMsgInfo.getContent());
        }
        // For goto messages ivIcon is hidden, while the alpha call and the icon load below still
        // run on the hidden view.
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viconV, View.GONE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }

    /**
     * Parses TextMsgInfo. A null result returns after clMsgRoot is made visible but before the
     * avatar is shown. Empty text leaves tvContent GONE, as hideAllViews left it, so the row then
     * shows only the avatar.
     */
    public final void bindTextMsg(ItemViewHolder helper, View tvSysInfo) {
        View clMsgRoot = helper.getView(R.id.clMsgRoot);
        clMsgRoot.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(clMsgRoot, View.VISIBLE);
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        TextMsgInfo textMsgInfo = GsonUtils.getInstance().fromJson(customData, TextMsgInfo.class);
        if (textMsgInfo == null) return;
        View vmm = helper.getView(R.id.ic_multi_media);
        vmm.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vmm, View.GONE);
        View vmmLike = helper.getView(R.id.cd_multi_media);
        vmmLike.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vmmLike, View.GONE);
        TextView tvContent = helper.getView(R.id.tvContent);
        if (!TextUtils.isEmpty(textMsgInfo.getText())) {
            tvContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvContent, View.VISIBLE);
            // buildEmojiSpannable gets an emoji size 10 px above the text size: a 42 px tvContent
            // text size gives (int) 52.0 = 52.
            tvContent.setText(SpanBuilder.INSTANCE.buildEmojiSpannable(helper.getRootView().getContext(), textMsgInfo.getText(), (int) (tvContent.getTextSize() + 10)));
        }
        // 默认头像显示
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }

    /**
     * Handles msgTypes other than 1. Type 2 shows contentShow as text, 3 shows the picture, 4
     * shows the voice length, and any other value changes nothing. hideAllViews does not run on
     * this path, so each case hides the other two views itself. Avatars load through loadCircle
     * without setViewAlpha, and ivIcon's visibility is not touched.
     */
    public final void bindByMsgType(ItemViewHolder helper, View tvSysInfo) {
        switch (chatData.getMsgType()) {
            case 1:
                break;
            case 2:
                TextView tvContent = helper.getView(R.id.tvContent);
                tvContent.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvContent, View.VISIBLE);
                tvContent.setText(chatData.getContentShow());

                View tvVoice = helper.getView(R.id.tvVoice);
                tvVoice.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvVoice, View.GONE);

                View ivPic = helper.getView(R.id.ivPic);
                ivPic.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ivPic, View.GONE);

                ImageManager.getInstance().loadCircle(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
                break;
            case 3:
                View vpv = helper.getView(R.id.ivPic);
                vpv.setVisibility(View.VISIBLE);
                ImageView vpvc = helper.getView(R.id.ivPic);
                // A non-empty localFile is loaded in preference to fileUrl. An empty or null
                // localFile falls back to the remote fileUrl.
                if (!TextUtils.isEmpty(chatData.getLocalFile())) {
                    ImageManager.getInstance().loadCircle(vpvc.getContext(), chatData.getLocalFile(), R.drawable.mateor_shape_multi_m_drawable, vpvc);
                } else {
                    ImageManager.getInstance().loadCircle(vpvc.getContext(), chatData.getFileUrl(), R.drawable.mateor_shape_multi_m_drawable, vpvc);
                }
                TextView tvContent3 = helper.getView(R.id.tvContent);
                tvContent3.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvContent3, View.GONE);
                View tvVoice3 = helper.getView(R.id.tvVoice);
                tvVoice3.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvVoice3, View.GONE);
                ImageManager.getInstance().loadCircle(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
                break;
            case 4:
                View tvVoice4 = helper.getView(R.id.tvVoice);
                tvVoice4.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvVoice4, View.VISIBLE);
                TextView tvLen = helper.getView(R.id.tvVoice);
                // mediaTime is appended to an empty string, so a value of 12 shows as "12" with no
                // unit.
                tvLen.setText("" + chatData.getMediaTime());
                View tvContent4 = helper.getView(R.id.tvContent);
                tvContent4.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvContent4, View.GONE);
                View ivPic4 = helper.getView(R.id.ivPic);
                ivPic4.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ivPic4, View.GONE);
                ImageManager.getInstance().loadCircle(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
                break;
        }
    }


    /**
     * Renders customArg1 30002 into the ic_assistant block, only when sendTo is true. A null
     * GotoMsg30002Info returns before the avatar step. clMsgRoot is hidden, so only the assistant
     * card and the avatar remain.
     */
    public final void bindAssistantMsg(ItemViewHolder helper, View tvSysInfo, boolean sendTo) {
        if (sendTo) {
            String customData = StringUtils2.bytesToString(chatData.getCustomData());
            GotoMsg30002Info gotoMsgInfo = GsonUtils.getInstance().fromJson(customData, GotoMsg30002Info.class);
            if (gotoMsgInfo == null) {
                return;
            }
            View assistant = helper.getView(R.id.ic_assistant);
            assistant.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(assistant, View.VISIBLE);

            if (sendTo) {

                TextView tvTitle = helper.getView(R.id.tv_title_30002);
                TextView tvContent = helper.getView(R.id.tv_content_30002);
                ImageView ivPic = helper.getView(R.id.iv_pic_30002);
                ImageView ivPiPlay = helper.getView(R.id.iv_pic_play_30002);
                View viewLookOverLine = helper.getView(R.id.view_look_over_line_30002);
                TextView tvLookOver = helper.getView(R.id.tv_look_over_30002);


                View clMsgRoot = helper.getView(R.id.clMsgRoot);
                clMsgRoot.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(clMsgRoot, View.GONE);
                View view = helper.getView(R.id.ic_assistant);
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);

                // The look-over label appears only when the action has non-empty text. Otherwise
                // its text is also cleared, so a recycled row cannot show an old label.
                if (gotoMsgInfo.getAction() == null || TextUtils.isEmpty(gotoMsgInfo.getAction().getText())) {
                    viewLookOverLine.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewLookOverLine, View.GONE);
                    tvLookOver.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tvLookOver, View.GONE);
                    tvLookOver.setText("");
                } else {
                    viewLookOverLine.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewLookOverLine, View.VISIBLE);
                    tvLookOver.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tvLookOver, View.VISIBLE);
                    tvLookOver.setText(gotoMsgInfo.getAction().getText());

                }

                //type：1：纯文本，2、纯图片，3、视频
                if (gotoMsgInfo.getType() == 1) {
                    ivPic.setVisibility(View.GONE);
                    ivPiPlay.setVisibility(View.GONE);
                    // Integer.MAX_VALUE lifts the four-line cap that an image or video message
                    // (types 2 and 3) may have left on this recycled TextView. Other types keep
                    // whatever maxLines the row already had.
                    tvContent.setMaxLines(Integer.MAX_VALUE);
                } else if (gotoMsgInfo.getType() == 2) {
                    tvContent.setMaxLines(4);
                    ivPic.setVisibility(View.VISIBLE);
                    ivPiPlay.setVisibility(View.GONE);
                    ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), gotoMsgInfo.getThumb(), 0, ivPic);
                } else if (gotoMsgInfo.getType() == 3) {
                    tvContent.setMaxLines(4);
                    ivPic.setVisibility(View.VISIBLE);
                    ivPiPlay.setVisibility(View.VISIBLE);
                    ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), gotoMsgInfo.getThumb(), 0, ivPic);
                }

                //填充标题和内容
                tvTitle.setText(gotoMsgInfo.getTitle());
                tvContent.setText(gotoMsgInfo.getContent());
            }
        }
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }


    /**
     * Renders customArg1 30003 into ic_assistant_30003, only when sendTo is true; a null parse
     * returns before the avatar step. The local ivIcon here is the iv_30003_icon picture, not the
     * avatar that R.id.ivIcon names. Empty content hides tv_30003_info, and only type 3 shows the
     * play flag.
     */
    public final void bindAssistantImageMsg(ItemViewHolder helper, View tvSysInfo, boolean sendTo) {
        if (sendTo) {
            String customData = StringUtils2.bytesToString(chatData.getCustomData());
            GotoMsg30003Info gotoMsg30003Info = GsonUtils.getInstance().fromJson(customData, GotoMsg30003Info.class);
            if (gotoMsg30003Info == null) {
                return;
            }
            View assistant = helper.getView(R.id.ic_assistant_30003);
            assistant.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(assistant, View.VISIBLE);

            ImageView ivIcon = helper.getView(R.id.iv_30003_icon);
            ImageView ivPiPlay = helper.getView(R.id.iv_pic_play_30003);
            TextView tvInfo = helper.getView(R.id.tv_30003_info);
            if (TextUtils.isEmpty(gotoMsg30003Info.getContent())) {
                tvInfo.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvInfo, View.GONE);
            } else {
                tvInfo.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvInfo, View.VISIBLE);
                tvInfo.setText(gotoMsg30003Info.getContent());
            }


            if (gotoMsg30003Info.getType() == 3) {
                ivPiPlay.setVisibility(View.VISIBLE);
            } else {
                ivPiPlay.setVisibility(View.GONE);
            }
            // The picture height scales the payload height to the dp_233 width: marginView =
            // height * dp_233 / width. With dp_233 at 699 px and a 1080 x 1920 image, multiply is
            // 0.6472 and marginView is (int) 1242.7 = 1242. A width of 0 or less skips the
            // division and keeps the dp_93 height.
            int width = gotoMsg30003Info.getWidth();

            int marginView = ResourceUtils.getDimensionPixelSize(R.dimen.dp_93);
            if (width > 0) {
                int viewWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_233);
                float multiply = viewWidth * 1.0f / width;
                marginView = (int) (gotoMsg30003Info.getHeight() * multiply);
            }
            IMOperationHelper.INSTANCE.setViewTranslation(ivIcon, ResourceUtils.getDimensionPixelSize(R.dimen.dp_233), marginView);
            // The thumb loads only after the size has been set, with meteor_f0_bg as the default
            // drawable.
            ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), gotoMsg30003Info.getThumb(), R.drawable.meteor_f0_bg, ivIcon);
        }
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvSysInfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }


    /**
     * 收藏夹分享消息处理
     */
    public final void bindFavorite(ItemViewHolder helper, View tvsysinfo, boolean sendTo) {
        // Parses the payload as Favorite before touching any view, so a null result leaves the row
        // as hideAllViews left it, avatar included. sendTo true hides clMsgRoot and false shows
        // it; ic_favorite is shown either way. The three cover images are cleared before loading,
        // so a recycled row cannot keep covers from an earlier message.
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        Favorite favoriteShareMsg = GsonUtils.getInstance().fromJson(customData, Favorite.class);
        if (favoriteShareMsg == null) return;
        if (sendTo) {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.GONE);
        } else {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.VISIBLE);
        }

        View vt = helper.getView(R.id.ic_favorite);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);
        ImageView iv_favorites_item_one = helper.getView(R.id.iv_favorites_item_one);
        iv_favorites_item_one.setImageDrawable(null);
        ImageView iv_favorites_item_two = helper.getView(R.id.iv_favorites_item_two);
        iv_favorites_item_two.setImageDrawable(null);
        ImageView iv_favorites_item_three = helper.getView(R.id.iv_favorites_item_three);
        iv_favorites_item_three.setImageDrawable(null);

        TextView tv_favorites_name = helper.getView(R.id.tv_favorites_name);
        ImageView iv_avatar_f = helper.getView(R.id.iv_avatar_f);
        TextView tv_name_f = helper.getView(R.id.tv_name_f);


        tv_favorites_name.setText(favoriteShareMsg.getTitle());
        // A missing creator clears the small avatar and the name, so the previous message's values
        // do not remain.
        if (favoriteShareMsg.getCreator() != null) {
            IMOperationHelper.INSTANCE.setViewAlphaIfNotNull(iv_avatar_f, ResourceUtils.getDimensionPixelSize(R.dimen.dp_13));
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), favoriteShareMsg.getCreator().getAvatar(), R.drawable.meteor_avatar_default, iv_avatar_f);
            tv_name_f.setText(favoriteShareMsg.getCreator().getNickname());
        } else {
            iv_avatar_f.setImageDrawable(null);
            tv_name_f.setText("");
        }

        // Loads the first min(n, 3) covers in order. Two covers fill slots one and two and leave
        // slot three cleared. A null or empty array takes the empty first branch and leaves all
        // three cleared.
        if (favoriteShareMsg.getLast_content_covers() == null || favoriteShareMsg.getLast_content_covers().length <= 0) {
        } else if (favoriteShareMsg.getLast_content_covers().length >= 3) {
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), favoriteShareMsg.getLast_content_covers()[0], 0, iv_favorites_item_one);
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), favoriteShareMsg.getLast_content_covers()[1], 0, iv_favorites_item_two);
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), favoriteShareMsg.getLast_content_covers()[2], 0, iv_favorites_item_three);
        } else if (favoriteShareMsg.getLast_content_covers().length >= 2) {
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), favoriteShareMsg.getLast_content_covers()[0], 0, iv_favorites_item_one);
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), favoriteShareMsg.getLast_content_covers()[1], 0, iv_favorites_item_two);
        } else if (favoriteShareMsg.getLast_content_covers().length >= 1) {
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), favoriteShareMsg.getLast_content_covers()[0], 0, iv_favorites_item_one);
        }

        // 默认头像显示
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }

    /**
     * 动态分享消息处理
     */
    public final void bindDynamic(ItemViewHolder helper, View tvsysinfo, boolean sendTo) {
        // Unlike bindFavorite, clMsgRoot is toggled before parsing, so a null Dynamic still
        // changes its visibility but returns before ic_content or the avatar appear.
        if (sendTo) {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.GONE);
        } else {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.VISIBLE);
        }
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        Dynamic shareDynamicMsg = GsonUtils.getInstance().fromJson(customData, Dynamic.class);
        if (shareDynamicMsg == null) return;

        View vt = helper.getView(R.id.ic_content);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);

        // tv_topic_info is hidden first and shown again by setAgreementText only when there are
        // topics or a description. isPostType true adds the source=post parameter to each topic
        // link.
        AgreementTextView tvTopicInfo = helper.getView(R.id.tv_topic_info);
        tvTopicInfo.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvTopicInfo, View.GONE);
        setAgreementText(tvTopicInfo, shareDynamicMsg.getTopics(), shareDynamicMsg.getDescription(), true);

        ImageView ivTypeFlag = helper.getView(R.id.iv_type_flag);
        ivTypeFlag.setVisibility(View.VISIBLE);

        // The cover, media flag, name and author avatar are reset before the payload fills them,
        // so missing media or a null author leaves them empty rather than stale.
        ImageView ivCover = helper.getView(R.id.iv_content);
        ImageView ivMediaTypeFlag = helper.getView(R.id.tv_media_type_flag);
        ivMediaTypeFlag.setVisibility(View.GONE);
        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        TextView tvName = helper.getView(R.id.tv_name);
        ivCover.setVisibility(View.GONE);
        tvName.setText("");
        ivAvatar.setImageDrawable(null);

        // Only the first media entry is used. A null or empty list, or a null first entry, leaves
        // both the cover and the media flag GONE.
        if (shareDynamicMsg.getMedias() == null || shareDynamicMsg.getMedias().size() <= 0 || shareDynamicMsg.getMedias().get(0) == null) {
        } else {
            //内容区域信息显示
            if ("video".equals(shareDynamicMsg.getMedias().get(0).getType())) {
                ivMediaTypeFlag.setVisibility(View.VISIBLE);
                DebugLog.log("---Dynamic--" + shareDynamicMsg.getMedias().get(0).getType());
            }else {
                ivMediaTypeFlag.setVisibility(View.GONE);
            }
            ivCover.setVisibility(View.VISIBLE);
            // Multiplying by 1.0f makes the division float. A landscape 1920 x 1080 cover gives
            // 1.78 and the dp_131 height. A portrait 1080 x 1920 cover gives 0.56 and a square
            // gives 1.0, both taking dp_220. A height of 0 with a positive width gives Infinity
            // and so dp_131.
            float ratio = shareDynamicMsg.getMedias().get(0).getWidth() * 1.0f / shareDynamicMsg.getMedias().get(0).getHeight();
            int realHeight = ratio > 1 ? ResourceUtils.getDimensionPixelSize(R.dimen.dp_131)
                    : ResourceUtils.getDimensionPixelSize(R.dimen.dp_220);
            IMOperationHelper.INSTANCE.setViewTranslation(ivCover, ResourceUtils.getDimensionPixelSize(R.dimen.dp_233), realHeight);
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), shareDynamicMsg.getMedias().get(0).getCover_url(), 0, ivCover);
        }

        if (shareDynamicMsg.getAuthor() == null) {
        } else {
            IMOperationHelper.INSTANCE.setViewAlphaIfNotNull(ivAvatar, ResourceUtils.getDimensionPixelSize(R.dimen.dp_13));
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), shareDynamicMsg.getAuthor().getAvatar(), R.drawable.meteor_avatar_default, ivAvatar);
            tvName.setText(shareDynamicMsg.getAuthor().getNickname());
        }

        // 内容类型 1=图文 2=pk 4=评分
        if (shareDynamicMsg.getPost_type() == 1) {
            ivTypeFlag.setImageDrawable(ResourceUtils.getDrawable(R.drawable.meteor_post_graphic));
        } else if (shareDynamicMsg.getPost_type() == 2) {
            ivTypeFlag.setImageDrawable(ResourceUtils.getDrawable(R.drawable.meteor_post_pk));
        } else if (shareDynamicMsg.getPost_type() == 4) {
            ivTypeFlag.setImageDrawable(ResourceUtils.getDrawable(R.drawable.meteor_post_score));
        } else {
            // Any post type other than 1, 2 or 4 clears the flag drawable, while iv_type_flag
            // itself stays visible.
            ivTypeFlag.setImageDrawable(null);
        }
        // 默认头像显示


        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }

    /**
     * 话题直接分享
     */
    public final void bindTopic(ItemViewHolder helper, View tvsysinfo, boolean sendTo) {
        // Parses TopicInfo before touching views, so a null result leaves the row as hideAllViews
        // left it. ic_topic then shows the topic title as a link through bindTopicLink without the
        // post source, an optional description, and three cover slots that are always visible. The
        // covers load through Glide directly, not through ImageManager.
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        TopicInfo topicInfo = GsonUtils.getInstance().fromJson(customData, TopicInfo.class);
        if (topicInfo == null) return;

        if (sendTo) {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.GONE);
        } else {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.VISIBLE);
        }

        View vt = helper.getView(R.id.ic_topic);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);
        TextView tvTopic = helper.getView(R.id.tv_topic);
        TextView tvInfo = helper.getView(R.id.tv_info);
        ImageView ivCover1 = helper.getView(R.id.iv_cover_1);
        ImageView ivCover2 = helper.getView(R.id.iv_cover_2);
        ImageView ivCover3 = helper.getView(R.id.iv_cover_3);

        tvTopic.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvTopic, View.VISIBLE);
        tvInfo.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvInfo, View.GONE);

        ivCover1.setVisibility(View.VISIBLE);
        ivCover2.setVisibility(View.VISIBLE);
        ivCover3.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(topicInfo.getDescription())) {
            tvInfo.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvInfo, View.GONE);
        } else {
            tvInfo.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvInfo, View.VISIBLE);
            tvInfo.setText(topicInfo.getDescription());
        }

        // Empty slots get the bg_meteor_d8_solid drawable instead of being cleared. No covers
        // fills all three with it, one cover fills slots two and three, and two covers fill slot
        // three.
        if (topicInfo.getLast_content_covers() == null || topicInfo.getLast_content_covers().size() <= 0) {
            ivCover1.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_meteor_d8_solid));
            ivCover2.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_meteor_d8_solid));
            ivCover3.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_meteor_d8_solid));
        } else {
            int size = topicInfo.getLast_content_covers().size();
            if (size >= 3) {
                Glide.with(ivCover1).load(topicInfo.getLast_content_covers().get(0)).into(ivCover1);
                Glide.with(ivCover2).load(topicInfo.getLast_content_covers().get(1)).into(ivCover2);
                Glide.with(ivCover3).load(topicInfo.getLast_content_covers().get(2)).into(ivCover3);
            } else if (size >= 2) {
                Glide.with(ivCover1).load(topicInfo.getLast_content_covers().get(0)).into(ivCover1);
                Glide.with(ivCover2).load(topicInfo.getLast_content_covers().get(1)).into(ivCover2);
                ivCover3.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_meteor_d8_solid));
            } else {
                // Reached only with exactly one cover, since a null list or a size of 0 took the
                // branch above.
                Glide.with(ivCover1).load(topicInfo.getLast_content_covers().get(0)).into(ivCover1);
                ivCover2.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_meteor_d8_solid));
                ivCover3.setImageDrawable(ResourceUtils.getDrawable(R.drawable.bg_meteor_d8_solid));
            }

        }
        //处理跳转逻辑
        bindTopicLink(tvTopic, topicInfo, false);

        // 默认头像显示
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));

    }


    /**
     * Builds the caption for shared posts and lists. With no topics and an empty description it
     * returns without touching the view, which callers have already hidden, so it stays hidden.
     * Otherwise each topic becomes a "#title" segment followed by two spaces, registered as an
     * Agreement with color_333333 and a topic link built from getTopic_id. The description follows
     * the topics, and the rest of the text uses color_999999.
     */
    public final void setAgreementText(AgreementTextView tvTopicInfo, List<Topic> topics, String description, boolean isPostType) {
        if (((topics == null || topics.isEmpty()) && TextUtils.isEmpty(description))) {
            DebugLog.log("-----handleAgreements--details---" + description);
            return;
        }

        StringBuilder sb = new StringBuilder();

        ArrayList<AgreementTextView.Agreement> boldContentList = new ArrayList<>();
        AgreementTextView.Agreement tempAgreement;
        String tempAgreementText;
        String linkUrl;
        if (topics != null) {
            for (Topic topic : topics) {
                // Example: topic id 7 titled Art, description "nice" and isPostType true yield the
                // text "#Art  nice" and one Agreement for "#Art  " whose link carries id=7 and
                // source=post.
                linkUrl = "handsome://topic?id=" + topic.getTopic_id();
                if (isPostType) {
                    linkUrl += "&source=post";
                }
                tempAgreementText = "#" + topic.getTitle() + "  ";
                sb.append(tempAgreementText);
                tempAgreement = new AgreementTextView.Agreement(tempAgreementText
                        , linkUrl
                        , R.color.color_333333);
                boldContentList.add(tempAgreement);
            }
        }
        // A null or empty description adds nothing, so topics alone give just the tags. An empty
        // topic list with a description gives the description with no Agreements.
        sb.append(TextUtils.isEmpty(description) ? "" : description);
        DebugLog.log("-----handleAgreements-----" + sb.toString());

        AgreementTextView.AgreementData aData = new AgreementTextView.AgreementData(sb.toString()
                , boldContentList
                , R.color.color_999999
                , true);
        tvTopicInfo.setAgreementData(aData);

        tvTopicInfo.setGravity(Gravity.LEFT);
        tvTopicInfo.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvTopicInfo, View.VISIBLE);
    }

    /**
     * Sets the single topic label. A null topicInfo hides it; otherwise it shows "#title" plus two
     * spaces and dispatches the topic link through SchemeDispatcher on click. The link uses
     * TopicInfo.getId, whereas setAgreementText uses Topic.getTopic_id. isDynamicPost true appends
     * source=post; bindTopic passes false.
     */
    public final void bindTopicLink(TextView tvsysinfo, TopicInfo topicInfo, boolean isDynamicPost) {
        if (topicInfo == null) {
            tvsysinfo.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvsysinfo, View.GONE);
            return;
        }
        String linkUrl = "handsome://topic?id=" + topicInfo.getId();
        if (isDynamicPost) {
            linkUrl += "&source=post";
        }
        // A lambda can capture only effectively final locals, and linkUrl is reassigned above, so
        // it is copied first. The listener is replaced on every bind, so a recycled label always
        // dispatches the current topic.
        final String finalLinkUrl = linkUrl;
        String mTopic2Share = "#" + topicInfo.getTitle() + "  ";
        tvsysinfo.setText(mTopic2Share);
        tvsysinfo.setGravity(Gravity.LEFT);
        tvsysinfo.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvsysinfo, View.VISIBLE);
        tvsysinfo.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            SchemeDispatcher.INSTANCE.dispatch(finalLinkUrl);
        });
    }


    /**
     * Used by bindByCustomArg for msgStatus 1. It shows the ic_chat_time block and hands tvSysInfo
     * and the row's ChatData to RecallTextBinder for the text. Everything else stays as
     * hideAllViews left it, including the hidden avatar.
     */
    public final void bindRecall(ItemViewHolder helper) {
        View vt = helper.getView(R.id.ic_chat_time);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);
        TextView tvSysInfo = helper.getView(R.id.tvSysInfo);
        RecallTextBinder.bindRecallText(tvSysInfo, chatData);
    }

    /**
     * For customArg1 50001, ic_chat_time and tvSysInfo are shown before parsing. If
     * GroupMasterRevertInfo does not parse, tvSysInfo stays visible with the text it already had.
     * The avatar is not touched and stays hidden.
     */
    public final void bindGroupMasterRevert(ItemViewHolder helper) {
        View vt = helper.getView(R.id.ic_chat_time);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);
        View tvSysInfo = helper.getView(R.id.tvSysInfo);
        tvSysInfo.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvSysInfo, View.VISIBLE);
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        GroupMasterRevertInfo groupMasterRevertInfo = GsonUtils.getInstance().fromJson(customData, GroupMasterRevertInfo.class);
        if (groupMasterRevertInfo != null) {
            TextView tvSysInfoV = helper.getView(R.id.tvSysInfo);
            tvSysInfoV.setText(groupMasterRevertInfo.text);
        }
    }

    /**
     * For customArg1 40001, ic_chat_time is always shown, tvSysInfo only when the payload parses,
     * and the avatar is hidden explicitly.
     */
    public final void bindGroupSysMsg(ItemViewHolder helper) {
        View vt = helper.getView(R.id.ic_chat_time);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        GroupSysMsg40001 groupSysMsg40001 = GsonUtils.getInstance().fromJson(customData, GroupSysMsg40001.class);
        if (groupSysMsg40001 != null) {
            View tvSysInfo = helper.getView(R.id.tvSysInfo);
            tvSysInfo.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvSysInfo, View.VISIBLE);
            TextView tvSysInfoV = helper.getView(R.id.tvSysInfo);
            tvSysInfoV.setText(groupSysMsg40001.text);
        }

        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viconV, View.GONE);
    }

    /**
     * For customArg1 40002, a parsed payload shows tvSysInfo, and with a logged-in host the text
     * depends on who is reading. A null host leaves tvSysInfo visible with its old text and
     * ic_chat_time as it was. The avatar is hidden in every case.
     */
    public final void bindGroupSysMsgTwo(ItemViewHolder helper) {

        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        GroupSysMsg40002 groupSysMsg40002 = GsonUtils.getInstance().fromJson(customData, GroupSysMsg40002.class);
        if (groupSysMsg40002 != null) {
            View tvSysInfo = helper.getView(R.id.tvSysInfo);
            tvSysInfo.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvSysInfo, View.VISIBLE);

            ImManager.ImHost imHost = ImManager.getInstance().getHost();
            if (imHost != null) {
                View vt = helper.getView(R.id.ic_chat_time);
                vt.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(vt, View.VISIBLE);
                // remote_text is chosen when the current user name is non-empty and either equals
                // remote_id or appears in remote_ids; otherwise text is shown. Example: user u1
                // with remote_id u2 and remote_ids [u1, u3] gets remote_text, while user u4 gets
                // text.
                if (!TextUtils.isEmpty(imHost.getUserName()) && (imHost.getUserName().equals(groupSysMsg40002.remote_id) || (!CollectionUtils.isEmpty(groupSysMsg40002.remote_ids) && groupSysMsg40002.remote_ids.contains(imHost.getUserName())))) {
                    TextView tvSysInfoV = helper.getView(R.id.tvSysInfo);
                    tvSysInfoV.setText(groupSysMsg40002.remote_text);
                } else {
                    TextView tvSysInfoV = helper.getView(R.id.tvSysInfo);
                    tvSysInfoV.setText(groupSysMsg40002.text);
                }
            }
        }

        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viconV, View.GONE);
    }

    /**
     * Renders a 20006 cooperation invite for a shared board inside the ic_favorite_cooperate_20006
     * block. Its children are found with vt.findViewById, so they come from that block. A null
     * FavoriteMsgInfo or a null board returns before any view changes. isReceiver true hides
     * clMsgRoot and uses the receiver strings; false uses the sender strings and a sent status.
     * The privacy block near the end runs last and can override the buttons, status and click tag
     * chosen earlier.
     */
    public final void bindFavoriteCooperate(ItemViewHolder helper, View tvsysinfo, boolean isReceiver) {
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        FavoriteMsgInfo favoriteShareMsg = GsonUtils.getInstance().fromJson(customData, FavoriteMsgInfo.class);
        if (favoriteShareMsg == null) return;
        Favorite item = favoriteShareMsg.getBoard();
        final int status = favoriteShareMsg.getStatus();
        if (item == null) return;
        if (isReceiver) {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.GONE);
        } else {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.VISIBLE);
        }
        View vt = helper.getView(R.id.ic_favorite_cooperate_20006);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);
        ImageView iv_favorites_item_one = (ImageView) vt.findViewById(R.id.iv_favorites_item_one);
        iv_favorites_item_one.setImageDrawable(null);
        ImageView iv_favorites_item_two = (ImageView) vt.findViewById(R.id.iv_favorites_item_two);
        iv_favorites_item_two.setImageDrawable(null);
        ImageView iv_favorites_item_three = (ImageView) vt.findViewById(R.id.iv_favorites_item_three);
        iv_favorites_item_three.setImageDrawable(null);

        TextView tv_favorites_name = (TextView) vt.findViewById(R.id.tv_favorites_name);
        ImageView iv_avatar_f = (ImageView) vt.findViewById(R.id.iv_avatar_f);
        TextView tv_invite_refuse = (TextView) vt.findViewById(R.id.tv_invite_refuse);
        TextView tv_invite_status = (TextView) vt.findViewById(R.id.tv_invite_status);
        TextView tv_invite_receive = (TextView) vt.findViewById(R.id.tv_invite_receive);
        TextView tv_favorite_cooperate_title = (TextView) vt.findViewById(R.id.tv_favorite_cooperate_title);
        TextView tv_name_f = (TextView) vt.findViewById(R.id.tv_name_f);
        TextView tv_private_invite_hint = (TextView) vt.findViewById(R.id.tv_private_invite_hint);
        ConstraintLayout cl_private = (ConstraintLayout) vt.findViewById(R.id.cl_private);
        View view_favorite_click_area = vt.findViewById(R.id.view_favorite_click_area);

        // Reset step: the buttons, status and privacy overlay start hidden and the click area is
        // tagged click, so each later branch only has to show what it needs.
        tv_invite_refuse.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tv_invite_refuse, View.GONE);
        cl_private.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(cl_private, View.GONE);
        tv_invite_status.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tv_invite_status, View.GONE);
        tv_invite_receive.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tv_invite_receive, View.GONE);
        view_favorite_click_area.setTag("click");

        tv_favorites_name.setText(item.getTitle());
        if (item.getCreator() != null) {
            IMOperationHelper.INSTANCE.setViewAlphaIfNotNull(iv_avatar_f, ResourceUtils.getDimensionPixelSize(R.dimen.dp_13));
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), item.getCreator().getAvatar(), R.drawable.meteor_avatar_default, iv_avatar_f);
            tv_name_f.setText(item.getCreator().getNickname());
        } else {
            iv_avatar_f.setImageDrawable(null);
            tv_name_f.setText("");
        }

        // Same cover filling as bindFavorite: the first min(n, 3) covers load in order, and slots
        // without a cover stay cleared.
        if (item.getLast_content_covers() == null || item.getLast_content_covers().length <= 0) {
        } else if (item.getLast_content_covers().length >= 3) {
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), item.getLast_content_covers()[0], 0, iv_favorites_item_one);
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), item.getLast_content_covers()[1], 0, iv_favorites_item_two);
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), item.getLast_content_covers()[2], 0, iv_favorites_item_three);
        } else if (item.getLast_content_covers().length >= 2) {
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), item.getLast_content_covers()[0], 0, iv_favorites_item_one);
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), item.getLast_content_covers()[1], 0, iv_favorites_item_two);
        } else if (item.getLast_content_covers().length >= 1) {
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), item.getLast_content_covers()[0], 0, iv_favorites_item_one);
        }

        if (isReceiver) {
            tv_favorite_cooperate_title.setText(ResourceUtils.getString(R.string.meteor_cooperate_favorite_receiver_title_hint));
            tv_private_invite_hint.setText(ResourceUtils.getString(R.string.meteor_cooperate_favorite_receiver_hint));
            // Receiver status 0 shows the receive and refuse buttons with their listeners. Status
            // 1 shows im_invite_refused. Any other value, for example 2, shows im_invite_received.
            // Both status texts use meteor_invite_receive_bg.
            if (status == 0) {
                tv_invite_refuse.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_invite_refuse, View.VISIBLE);
                tv_invite_receive.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_invite_receive, View.VISIBLE);
                final ChatData boundChatData = chatData;
                final int boundPosition = listPosition;
                tv_invite_receive.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    // 1 means accept. The chat partner, this row's ChatData and its position go
                    // along with it.
                    IMOperationHelper.INSTANCE.handleCooperateInvite(item.getId(), boundChatData.getChatWith(), 1, boundChatData, boundPosition);
                });
                // Refuse sends 0 instead of 1, with the same partner, ChatData and position
                // captured above.
                tv_invite_refuse.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    IMOperationHelper.INSTANCE.handleCooperateInvite(item.getId(), boundChatData.getChatWith(), 0, boundChatData, boundPosition);
                });
                tv_invite_status.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_invite_status, View.GONE);
            } else if (status == 1) {
                tv_invite_refuse.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_invite_refuse, View.GONE);
                tv_invite_receive.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_invite_receive, View.GONE);
                tv_invite_status.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_invite_status, View.VISIBLE);
                tv_invite_status.setText(ResourceUtils.getString(R.string.im_invite_refused));
                tv_invite_status.setBackground(ResourceUtils.getDrawable(R.drawable.meteor_invite_receive_bg));
            } else {
                tv_invite_refuse.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_invite_refuse, View.GONE);
                tv_invite_receive.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_invite_receive, View.GONE);
                tv_invite_status.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_invite_status, View.VISIBLE);
                tv_invite_status.setText(ResourceUtils.getString(R.string.im_invite_received));
                tv_invite_status.setBackground(ResourceUtils.getDrawable(R.drawable.meteor_invite_receive_bg));
            }
            // The privacy block below sets cl_private again in every case, so its decision is the
            // one that stays.
            if (item.is_private()) {
                cl_private.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(cl_private, View.VISIBLE);
            } else {
                cl_private.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(cl_private, View.GONE);
            }
        } else {
            // The sender never gets buttons and shows im_invite_send_ed on
            // meteor_invite_sended_bg. For the sender, the privacy block below changes only the
            // overlay and the click tag.
            tv_favorite_cooperate_title.setText(ResourceUtils.getString(R.string.meteor_cooperate_favorite_send_title_hint));
            tv_private_invite_hint.setText(ResourceUtils.getString(R.string.meteor_cooperate_favorite_send_hint));
            tv_invite_refuse.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_invite_refuse, View.GONE);
            tv_invite_receive.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_invite_receive, View.GONE);
            tv_invite_status.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_invite_status, View.VISIBLE);
            tv_invite_status.setText(ResourceUtils.getString(R.string.im_invite_send_ed));
            tv_invite_status.setBackground(ResourceUtils.getDrawable(R.drawable.meteor_invite_sended_bg));
        }

        // 私密收藏夹：仅当前用户是协作者时可点击进入详情
        if (item.is_private()) {
            cl_private.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(cl_private, View.VISIBLE);
            // A private board becomes un_click with the meteor_privater_favorite_bg overlay when
            // collaborators are null or empty, or when the list is non-empty and a host exists.
            // With a non-empty list but no host, the tag stays click from the reset step and the
            // overlay background is left unset.
            if (item.getCollaborators() != null) {
                if (item.getCollaborators().length > 0) {
                    ImManager.ImHost imHost = ImManager.getInstance().getHost();
                    if (imHost != null) {
                        String myId = imHost.getUserName();
                        view_favorite_click_area.setTag("un_click");
                        cl_private.setBackground(ResourceUtils.getDrawable(R.mipmap.meteor_privater_favorite_bg));
                        // Stops at the first collaborator whose uid equals the current user name,
                        // and both cases below make the row clickable. For a receiver, the overlay
                        // and buttons go away and the status reads im_invite_received. For a
                        // sender, the overlay stays visible without its background. Example:
                        // collaborators [u2, u1] with user u1 match on the second entry, while
                        // user u4 matches none and keeps the row un_click.
                        for (Creator collaborator : item.getCollaborators()) {
                            if (myId.equals(collaborator.getUid())) {
                                if (isReceiver) {
                                    view_favorite_click_area.setTag("click");
                                    cl_private.setVisibility(View.GONE);
                                    VdsAgent.onSetViewVisibility(cl_private, View.GONE);
                                    tv_invite_refuse.setVisibility(View.GONE);
                                    VdsAgent.onSetViewVisibility(tv_invite_refuse, View.GONE);
                                    tv_invite_receive.setVisibility(View.GONE);
                                    VdsAgent.onSetViewVisibility(tv_invite_receive, View.GONE);
                                    tv_invite_status.setVisibility(View.VISIBLE);
                                    VdsAgent.onSetViewVisibility(tv_invite_status, View.VISIBLE);
                                    tv_invite_status.setText(ResourceUtils.getString(R.string.im_invite_received));
                                    tv_invite_status.setBackground(ResourceUtils.getDrawable(R.drawable.meteor_invite_receive_bg));
                                } else {
                                    view_favorite_click_area.setTag("click");
                                    cl_private.setBackground(null);
                                    cl_private.setVisibility(View.VISIBLE);
                                    VdsAgent.onSetViewVisibility(cl_private, View.VISIBLE);
                                }

                                break;
                            }
                        }
                    }
                } else {
                    view_favorite_click_area.setTag("un_click");
                    cl_private.setBackground(ResourceUtils.getDrawable(R.mipmap.meteor_privater_favorite_bg));
                }
            } else {
                view_favorite_click_area.setTag("un_click");
                cl_private.setBackground(ResourceUtils.getDrawable(R.mipmap.meteor_privater_favorite_bg));
            }
        } else {
            // A board that is not private is always clickable and never shows the overlay.
            view_favorite_click_area.setTag("click");
            cl_private.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(cl_private, View.GONE);
        }
        // Avatar and name both open the creator's user page. The creator is checked at click time,
        // so for a board without one the tap does nothing.
        iv_avatar_f.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (item.getCreator() != null) {
                IMOperationHelper.INSTANCE.skipToUserPage(item.getCreator().getUid());
            }
        });

        tv_name_f.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (item.getCreator() != null) {
                IMOperationHelper.INSTANCE.skipToUserPage(item.getCreator().getUid());
            }
        });
        // The tag is read when the tap happens, so the state set by the latest bind decides. Only
        // the click tag with a non-empty board id dispatches the board link through
        // SchemeDispatcher.
        view_favorite_click_area.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (item != null && "click".equals((String) view_favorite_click_area.getTag())) {
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    String url = "handsome://board?id=" + item.getId();
                    SchemeDispatcher.INSTANCE.dispatch(url);
                }
            }
        });

        // 默认头像显示

        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }

    /**
     * Renders a shared list (customArg1 20003) in the same ic_content block that bindDynamic uses.
     * clMsgRoot is toggled before parsing, so a null Lists result still changes it but returns
     * before the block or avatar appear.
     */
    public final void bindTopicList(ItemViewHolder helper, View tvsysinfo, boolean sendTo) {
        if (sendTo) {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.GONE);
        } else {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.VISIBLE);
        }
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        Lists shareDynamicMsg = GsonUtils.getInstance().fromJson(customData, Lists.class);
        if (shareDynamicMsg == null) return;

        View vt = helper.getView(R.id.ic_content);
        vt.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vt, View.VISIBLE);

        ImageView ivCover = helper.getView(R.id.iv_content);
        // The cover height follows the same rule as bindDynamic: width over height above 1 gives
        // dp_131, otherwise dp_220. For example, 800 x 600 gives 1.33 and dp_131. The width is
        // always dp_233.
        float ratio = shareDynamicMsg.getWidth() * 1.0f / shareDynamicMsg.getHeight();
        int realHeight = ratio > 1 ? ResourceUtils.getDimensionPixelSize(R.dimen.dp_131)
                : ResourceUtils.getDimensionPixelSize(R.dimen.dp_220);
        IMOperationHelper.INSTANCE.setViewTranslation(ivCover, ResourceUtils.getDimensionPixelSize(R.dimen.dp_233), realHeight);
        ivCover.setVisibility(View.VISIBLE);
        ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), shareDynamicMsg.getCover_url(), R.drawable.meteor_f0_bg, ivCover);

        AgreementTextView tvTopicInfo = helper.getView(R.id.tv_topic_info);
        tvTopicInfo.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvTopicInfo, View.GONE);
        // isPostType false leaves the source parameter off the topic links.
        setAgreementText(tvTopicInfo, shareDynamicMsg.getTopics(), shareDynamicMsg.getDescription(), false);

        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        ivAvatar.setImageDrawable(null);
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText("");
        // Unlike bindDynamic, iv_type_flag stays hidden for lists; only content_type 2 shows the
        // media flag.
        ImageView ivCover2 = helper.getView(R.id.iv_type_flag);
        ivCover2.setVisibility(View.GONE);
        ImageView ivMediaTypeFlag = helper.getView(R.id.tv_media_type_flag);
        ivMediaTypeFlag.setVisibility(View.GONE);

        if (shareDynamicMsg.getContent_type() == 2) {
            ivMediaTypeFlag.setVisibility(View.VISIBLE);
        } else {
            ivMediaTypeFlag.setVisibility(View.GONE);
        }

        if (shareDynamicMsg.getAuthor() == null) {
        } else {
            IMOperationHelper.INSTANCE.setViewAlphaIfNotNull(ivAvatar, ResourceUtils.getDimensionPixelSize(R.dimen.dp_13));
            ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), shareDynamicMsg.getAuthor().getAvatar(), R.drawable.meteor_avatar_default, ivAvatar);
            tvName.setText(shareDynamicMsg.getAuthor().getNickname());
        }

        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), chatData.getIcon(), R.drawable.meteor_avatar_default, helper.getView(R.id.ivIcon));
    }

    /**
     * Renders image, video and GIF messages (10002 to 10004) in the multi-media blocks.
     * synchronized locks this binder instance, the same monitor getMediaPath uses, and Java lets
     * this method reenter it. A null MultiMediaSendInfo returns before any view changes. The
     * method hides every overlay, sizes the picture, then picks the image source. sendTo true
     * loads the server copy by guid. False prefers a readable local file and shows upload progress
     * until the upload ends.
     */
    public final synchronized void bindMultiMedia(ItemViewHolder helper, View tvsysinfo, MediaKind type, boolean sendTo) {
        String customData = StringUtils2.bytesToString(chatData.getCustomData());
        MultiMediaSendInfo info = GsonUtils.getInstance().fromJson(customData, MultiMediaSendInfo.class);
        if (info == null) return;
        if (sendTo) {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.GONE);
        } else {
            View clmsgroot = helper.getView(R.id.clMsgRoot);
            clmsgroot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(clmsgroot, View.VISIBLE);
        }
        View vmm = helper.getView(R.id.ic_multi_media);
        View vmm2 = helper.getView(R.id.cd_multi_media);
        // Both cd_multi_media and ic_multi_media show for every media kind. The overlays inside
        // start hidden and are reopened below only as the upload state needs.
        vmm2.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vmm2, View.VISIBLE);

        View ll_upload = helper.getView(R.id.view_upload_bg);
        ll_upload.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(ll_upload, View.GONE);
        vmm.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vmm, View.VISIBLE);
        ProgressCircle pcUploadProgress = helper.getView(R.id.pc_upload_progress);
        TextView tvIsGif = helper.getView(R.id.tv_isGif);
        TextView tvDuration = helper.getView(R.id.tv_duration);
        ImageView ivPic = helper.getView(R.id.ivPic);
        ImageView ivPLay = helper.getView(R.id.meteor_media_flag);
        ProgressBar progressBar = helper.getView(R.id.pb_compress);
        progressBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(progressBar, View.GONE);
        pcUploadProgress.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(pcUploadProgress, View.GONE);
        tvIsGif.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvIsGif, View.GONE);
        tvDuration.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvDuration, View.GONE);
        ivPLay.setVisibility(View.GONE);
        ivPic.setVisibility(View.GONE);


        int screenWidth = ResourceUtils.getScreenWidth();
        float minimumWidth = screenWidth * 0.25f;
        float maxWidth = screenWidth * 0.5f;
        // Multiplying by 1.0f keeps the int height and width from being divided as integers.
        float ratio = info.height * 1.0f / info.width;
        DebugLog.log("------handleMultiMedia---screenWidth-" + screenWidth);
        DebugLog.log("------handleMultiMedia---minimumWidth-" + minimumWidth);
        DebugLog.log("------handleMultiMedia---maxWidth-" + maxWidth);
        // ratio is height over width, clamped to [0.5, 2], since minimumWidth / maxWidth is 0.25 /
        // 0.5 and the reverse is 2; the longer side becomes half the screen width. On a 1080 px
        // screen maxWidth is 540. A 1000 x 3000 image gives 3, clamped to 2, so 270 x 540. A 1920
        // x 1080 image gives 0.5625, so 540 x 303. A width of 0 gives Infinity, clamped to 2.
        ratio = Math.min(Math.max(ratio, minimumWidth / maxWidth), maxWidth / minimumWidth);
        int finalWidth, finalHeight;
        //根据屏幕的25% ---50% 确定显示的尺寸
        if (ratio > 1) {
            finalHeight = (int) maxWidth;
            finalWidth = (int) (maxWidth / ratio);
        } else {
            finalWidth = (int) maxWidth;
            finalHeight = (int) (maxWidth * ratio);
        }
        ivPic.setVisibility(View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewTranslation(ivPic, finalWidth, finalHeight);
        final String path = info.localPath;

        // Receiver side: nothing loads without a guid or a logged-in host, and video rows show the
        // play flag as soon as a guid exists.
        if (sendTo) {
            if (!TextUtils.isEmpty(info.guid)) {
                ImManager.ImHost imHost = ImManager.getInstance().getHost();
                if (imHost != null) {
                    String realPath = getMediaPath(info.guid, type, imHost.getUserName());
                    DebugLog.log("------IM--multi-media---path---" + realPath);
                    ImageManager.getInstance().loadWithHeaders(ivPic.getContext(), realPath, R.drawable.mateor_shape_multi_m_drawable, ivPic);
                }
                if (type == MediaKind.MEDIA) {
                    pcUploadProgress.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(pcUploadProgress, View.GONE);
                    ivPLay.setVisibility(View.VISIBLE);
                }
            }
        } else {


            String decompressPath = path;

            // The local path is used only when the read/write permission check passes and
            // FileUtils reports the file cached. Otherwise the sender side falls back to the
            // server copy by guid, as the receiver does.
            if (PermissionChecker.checkWriteReadPermission() && FileUtils.isFileCached(decompressPath)) {
                DebugLog.log("------IM--multi-media---path--local-" + decompressPath);
                if (!TextUtils.isEmpty(decompressPath)) {
                    // content: and file: URIs are parsed as they are, while a plain path is
                    // wrapped with Uri.fromFile.
                    if (FileUriUtils.isContentOrFileUri(decompressPath)) {
                        ImageManager.getInstance().loadUri(ivPic.getContext(), Uri.parse(decompressPath), R.drawable.mateor_shape_multi_m_drawable, ivPic);
                    } else {
                        File file = new File(decompressPath);
                        ImageManager.getInstance().loadUri(ivPic.getContext(), Uri.fromFile(file), R.drawable.mateor_shape_multi_m_drawable, ivPic);
                    }
                }

                // A negative progress shows the indeterminate pb_compress bar. Any other value
                // except exactly 100 shows the ProgressCircle at the integer percent. Either one
                // sits on view_upload_bg. Example: 37.6 with no guid shows the circle at 37. A
                // progress of 100 or any non-empty guid hides the overlay and shows the play flag
                // for video.
                float percent = info.uploadProgress;
                // 上传未完成（进度不为100且没有guid）时显示进度
                if (percent != 100 && TextUtils.isEmpty(info.guid)) {
                    if (percent < 0) {
                        pcUploadProgress.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(pcUploadProgress, View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(progressBar, View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(progressBar, View.GONE);
                        pcUploadProgress.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(pcUploadProgress, View.VISIBLE);
                        pcUploadProgress.setProgress((int) percent);
                    }
                    ll_upload.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(ll_upload, View.VISIBLE);
                    if (type == MediaKind.MEDIA) {
                        ivPLay.setVisibility(View.GONE);
                    }
                } else {
                    pcUploadProgress.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(pcUploadProgress, View.GONE);
                    if (type == MediaKind.MEDIA) {
                        ivPLay.setVisibility(View.VISIBLE);
                    }
                    ll_upload.setVisibility(View.GONE);//图片上传进度条
                    VdsAgent.onSetViewVisibility(ll_upload, View.GONE);
                    progressBar.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(progressBar, View.GONE);
                }

            } else {
                // Without local access, the guid path is the only source, and an empty guid loads
                // nothing into ivPic.
                if (!TextUtils.isEmpty(info.guid)) {
                    ImManager.ImHost imHost = ImManager.getInstance().getHost();
                    if (imHost != null) {
                        String realPath = getMediaPath(info.guid, type, imHost.getUserName());
                        DebugLog.log("------IM--multi-media---path---" + realPath);
                        ImageManager.getInstance().loadWithHeaders(ivPic.getContext(), realPath, R.drawable.mateor_shape_multi_m_drawable, ivPic);
                    }
                    if (type == MediaKind.MEDIA) {
                        pcUploadProgress.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(pcUploadProgress, View.GONE);
                        ivPLay.setVisibility(View.VISIBLE);
                    }
                }

            }


        }

        // The badge depends only on the kind. GIF shows tv_isGif. MEDIA shows the duration,
        // treating info.duration as seconds, so 12.5 becomes 12500 ms for formatDurationTime.
        // IMAGE shows neither.
        if (type == MediaKind.GIF) {
            tvIsGif.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvIsGif, View.VISIBLE);
        } else if (type == MediaKind.MEDIA) {
            tvDuration.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvDuration, View.VISIBLE);
            tvDuration.setText(DateUtils.formatDurationTime((long) (info.duration * 1000.0)));
        }

        // 默认头像显示
        View viconV = helper.getView(R.id.ivIcon);
        viconV.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viconV, View.VISIBLE);
        IMOperationHelper.INSTANCE.setViewAlpha(helper.getView(R.id.ivIcon), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20));
        // This avatar load passes mateor_shape_multi_m_drawable as the default drawable, not
        // meteor_avatar_default.
        ImageManager.getInstance().loadUrl(tvsysinfo.getContext(), chatData.getIcon(), R.drawable.mateor_shape_multi_m_drawable, helper.getView(R.id.ivIcon));

    }

    /**
     * Builds the server URL for a media guid: base URL, /chat/, the guid and a suffix by kind,
     * then a login_id query with the given user name. IMAGE and MEDIA both get the _W270.jpg
     * suffix, and GIF gets .gif. Example: guid abc, GIF and user u1 give
     * <base>/chat/abc.gif?login_id=u1. A null type, the only way to reach the last branch, leaves
     * just the query.
     */
    public final synchronized String getMediaPath(String guid, MediaKind type, String myId) {
        String tmp;
        DebugLog.log("------IM--multi-media---getPath--guid-" + guid);
        if (type == MediaKind.MEDIA) {
            tmp = Http.INSTANCE.getBaseUrl() + "/chat/" + guid + "_W270.jpg";
        } else if (type == MediaKind.IMAGE) {
            tmp = Http.INSTANCE.getBaseUrl() + "/chat/" + guid + "_W270.jpg";
        } else if (type == MediaKind.GIF) {
            tmp = Http.INSTANCE.getBaseUrl() + "/chat/" + guid + ".gif";
        } else {
            tmp = "";
        }

        return tmp + "?login_id=" + myId;
    }

}
