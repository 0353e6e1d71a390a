package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK's message (see openapi.WXAPIFactory). */
public class WXMediaMessage {
    /** What a message carries: a web page, a mini program, a picture. */
    public interface IMediaObject {
    }

    public String messageExt;
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
