package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ Connect SDK's sign-in and share (the real one hands over to the QQ app).
 * login() answers the app's listener at once, on the main thread, as the QQ app would after the
 * user agreed: a JSON object with this install's openid (a random id kept in the app's preferences,
 * so the same QQ user signs in each time) and a new access token. shareToQQ and shareToQzone answer
 * the same way: {"ret":0} when there is a page or a picture to share, else an error. No QQ result
 * ever comes back through an activity result, so onActivityResultData finds none.
 */
public class Tencent {
    private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;

    private final SharedPreferences prefs;

    private Tencent(String appId, Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("qq_connect_" + appId, Context.MODE_PRIVATE);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).apply();
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", TOKEN_LIFETIME_SECONDS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    private static void answerShare(Bundle params, IUiListener listener) {
        boolean content = !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))
                || !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL))
                || !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!content) {
                listener.onError(new UiError(-6, "nothing to share", null));
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onComplete(response);
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
