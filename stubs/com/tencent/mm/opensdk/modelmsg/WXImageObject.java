package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK's picture message part (see openapi.WXAPIFactory). */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
}
