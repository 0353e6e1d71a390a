/*
 * Plain data holder for one chat message's sender, receiver, type, body, time and chat type. It
 * has public fields plus matching getters and setters, and @Keep stops code shrinking from
 * stripping or renaming these members.
 */
package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

@Keep
public class ChatMsgReportInfo {
    public String from;
    public int type;
    public String body;
    public long time;
    public String to;
    public int chat_type;
    /**
     * The explicit no-argument constructor lets reflective tools create an empty instance before
     * filling the fields.
     */
    public ChatMsgReportInfo() {
    }

    public String getBody() {
        return body;
    }

    public int getChat_type() {
        return chat_type;
    }

    public String getFrom() {
        return from;
    }

    public long getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public int getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(int type) {
        this.type = type;
    }

}
