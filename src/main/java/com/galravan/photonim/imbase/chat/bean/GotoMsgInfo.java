package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

/**
 * The payload of a message that leads somewhere (custom type 30001): title and content, a
 * thumbnail when type is 2 (picture) or 3 (video), and the action its "look over" link runs.
 */
@Keep
public class GotoMsgInfo {
    public int type;
    public String title;
    public String content;
    public String thumb;
    public Action action;

    @Keep
    public static class Action {
        public String text;
        public String url;

        public String getText() {
            return text;
        }
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public Action getAction() {
        return action;
    }
}
