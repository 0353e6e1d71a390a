package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK's mini program message part (see openapi.WXAPIFactory). */
public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String userName;
    public String path;
    public int miniprogramType;
}
