package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.util.UUID;

/**
 * Stand-in for the WeChat OpenSDK (the real one hands over to the WeChat app). The stand-in plays
 * the WeChat app: it counts as installed, and a sign-in request (SendAuth.Req) is agreed to at
 * once. As WeChat does, it then opens the app's <package>.wxapi.WXEntryActivity with the answer,
 * whose handleIntent call hands the app's IWXAPIEventHandler a SendAuth.Resp with a fresh code.
 * The code is this install's WeChat openid (a random id kept in the app's preferences, so the same
 * WeChat user signs in each time) and a random part, joined by a dot. A share request
 * (SendMessageToWX.Req) that carries something to share is sent at once: WeChat then hands the
 * app's WXEntryActivity a SendMessageToWX.Resp, ERR_OK, in the same way; one with nothing to share
 * is refused (false), as the real SDK's check refuses it. Other requests answer false.
 */
public final class WXAPIFactory {
    private static final String EXTRA_CODE = "wx_stand_in_code";
    private static final String EXTRA_STATE = "wx_stand_in_state";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";
    private static final String EXTRA_SHARED = "wx_stand_in_shared";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("wechat_" + appId, Context.MODE_PRIVATE);
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    WXMediaMessage message = ((SendMessageToWX.Req) req).message;
                    if (message == null || message.mediaObject == null) {
                        return false;
                    }
                    app.startActivity(entry(app).putExtra(EXTRA_SHARED, true).putExtra(EXTRA_TRANSACTION, req.transaction));
                    return true;
                }
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                String openId = prefs.getString("openid", null);
                if (openId == null) {
                    openId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("openid", openId).apply();
                }
                Intent answer = entry(app)
                        .putExtra(EXTRA_CODE, openId + "." + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state)
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent != null && intent.getBooleanExtra(EXTRA_SHARED, false)) {
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                    resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                    handler.onResp(resp);
                    return true;
                }
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** WeChat's answer goes to the app's <package>.wxapi.WXEntryActivity. */
    private static Intent entry(Context app) {
        return new Intent()
                .setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
