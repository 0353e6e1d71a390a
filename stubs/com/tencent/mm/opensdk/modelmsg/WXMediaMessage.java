package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK's message (see openapi.WXAPIFactory). */
public class WXMediaMessage {
    public String messageExt;
}
