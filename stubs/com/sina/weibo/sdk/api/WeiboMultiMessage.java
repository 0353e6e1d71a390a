package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's post to share (see openapi.WBAPIFactory). */
public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
