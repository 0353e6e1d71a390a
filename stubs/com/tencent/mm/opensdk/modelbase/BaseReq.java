package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat OpenSDK's request base (see openapi.WXAPIFactory). */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
