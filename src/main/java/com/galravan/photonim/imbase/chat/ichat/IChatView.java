/*
 * Abstract chat screen on top of RvBaseActivity. After creation it requires its presenter to be a
 * ChatBasePresenter and stores it in chatPresenter. Subclasses implement the operations that show,
 * append, add, remove, clear and update messages.
 */
package com.galravan.photonim.imbase.chat.ichat;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galravan.photonim.imbase.chat.bean.ChatData;
import com.galravan.photonim.imbase.utils.recycleadapter.actiivty.RvBaseActivity;

import chat.presenter.ChatBasePresenter;
import app.common.im.core.utils.mvp.IBaseView;

import java.util.List;
import java.util.Map;

public abstract class IChatView extends RvBaseActivity implements IBaseView {

    public ChatBasePresenter chatPresenter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException for another presenter type. A null result passes the
        // cast and is rejected below, so after onCreate returns chatPresenter is non-null unless
        // reassigned.
        chatPresenter = (ChatBasePresenter) getPresenter();
        if (chatPresenter == null){
            throw new IllegalStateException("chatPresenter is null");
        }
    }

    public abstract void showMessageList(List<ChatData> messages, Map<String, ChatData> idMap);
    public abstract void appendMessages(List<ChatData> newMessages, Map<String, ChatData> idMap, boolean atEnd);
    public abstract void addMessage(ChatData messageData, String groupId, String singleId);
    public abstract void removeMessage(long messageId);
    public abstract void clearMessages();
    public abstract void updateMessageStatus(ChatData messageData, int type, String statusMsg);
    public abstract void onMessageReceived(ChatData messageData);

}
