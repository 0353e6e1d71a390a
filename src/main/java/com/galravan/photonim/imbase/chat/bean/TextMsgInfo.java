package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

/**
 * The payload of a text message (custom type 10001).
 */
@Keep
public class TextMsgInfo {
    public String text;

    public String getText() {
        return text;
    }
}
