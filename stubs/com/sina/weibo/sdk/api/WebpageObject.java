package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's web page part of a post (see openapi.WBAPIFactory). */
public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
