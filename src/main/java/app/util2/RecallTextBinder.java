/*
 * Fills a TextView with the notice shown when a chat message is recalled. bindRecallText makes the
 * view visible and reads the signed-in user from MMKV under "key_user_info". It sends messages
 * whose sender id equals that user's uid to setRecallFromSelf. All other messages go to
 * setRecallFromOther, and so does every message when no user is stored. Both setters show the
 * message's notice text when it is non-empty, and otherwise format a string resource.
 */
package app.util2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galravan.photonim.imbase.R;
import com.galravan.photonim.imbase.chat.bean.ChatData;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenmerex.router.account.UserLiteModel;
import com.tencent.mmkv.MMKV;

import app.util.ResourceUtils;

public class RecallTextBinder {

    /**
     * 绑定撤回消息的提示文案
     */
    public static void bindRecallText(TextView tvRecall, ChatData chatData) {
        if (tvRecall == null || chatData == null) {
            return;
        }
        tvRecall.setVisibility(View.VISIBLE);
        // The visibility change is also reported to the VdsAgent SDK.
        VdsAgent.onSetViewVisibility(tvRecall, View.VISIBLE);
        // The sender's display name is used only in the text shown for other people's recalls.
        String to = chatData.getFromName();
        UserLiteModel.Result userModel =
                MMKV.defaultMMKV().decodeParcelable("key_user_info", UserLiteModel.Result.class);
        if (userModel != null) {
            String from = chatData.getFrom();
            String myUid = userModel.getProfile().getUid();
            if (from.equals(myUid)) {
                setRecallFromSelf(tvRecall, chatData);
            } else {
                setRecallFromOther(tvRecall, to, chatData);
            }
        } else {
            setRecallFromOther(tvRecall, to, chatData);
        }
    }

    /**
     * 设置别人撤回的提示：xx撤回了一条消息
     */
    public static void setRecallFromOther(TextView tvRecall, String to, ChatData chatData) {
        // An empty sender name clears the previous text and returns early.
        if (tvRecall == null || chatData == null) {
            return;
        }
        if (TextUtils.isEmpty(to)) {
            tvRecall.setText("");
            return;
        }
        if (!TextUtils.isEmpty(chatData.getNotic())) {
            // With a notice, the formatted name prefix comes first and the notice text is appended
            // to it.
            String message = ResourceUtils.getString(R.string.meteor_im_recall_msg_mark, to);
            tvRecall.setText(message + chatData.getNotic());
        } else {
            String message = ResourceUtils.getString(R.string.meteor_im_recall_msg, to);
            tvRecall.setText(message);
        }
    }

    /**
     * 自己撤回了一条消息
     */
    public static void setRecallFromSelf(TextView tvRecall, ChatData chatData) {
        if (tvRecall == null || chatData == null) {
            return;
        }
        if (!TextUtils.isEmpty(chatData.getNotic())) {
            tvRecall.setText(chatData.getNotic());
        } else {
            //我撤回了一条消息
            String message = ResourceUtils.getString(R.string.meteor_im_recall_msg,
                    ResourceUtils.getString(R.string.meteor_im_recall_msg_nin));
            tvRecall.setText(message);
        }
    }
}
