package com.galravan.photonim.imbase.utils.event;

import com.galravan.photonim.imbase.chat.bean.ChatData;

/**
 * An EventBus event about a message of the open chat: code 0 sent, 1666 upload going on, 1777 and
 * 1999 payload updated, 2000 upload failed, -1 offline, any other code a send error with its msg.
 */
public class ChatDataWrapper {
    public final ChatData chatData;
    public final int code;
    public final String msg;

    public ChatDataWrapper(ChatData chatData, int code, String msg) {
        this.chatData = chatData;
        this.code = code;
        this.msg = msg;
    }
}
