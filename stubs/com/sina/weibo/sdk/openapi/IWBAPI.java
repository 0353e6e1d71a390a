/*
 * Unlike the Weibo SDK's IWBAPI, this lacks authorize and isWBAppInstalled.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

/** Stand-in for the Weibo SDK's client (see WBAPIFactory). */
public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    void setLoggerEnable(boolean enable);

    void shareMessage(WeiboMultiMessage message, boolean clientOnly);

    void doResultIntent(Intent data, WbShareCallback callback);
}
