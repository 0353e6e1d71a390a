package com.tencent.mm.opensdk.constants;

/** Stand-in for the WeChat OpenSDK's command types (see openapi.WXAPIFactory). */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    private ConstantsAPI() {
    }
}
