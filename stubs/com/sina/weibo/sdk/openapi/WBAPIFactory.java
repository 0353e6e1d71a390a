package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.ShareTransActivity;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Stand-in for the Weibo SDK (the real one is native and hands over to the Weibo app). The
 * stand-in plays the Weibo app: shareMessage posts a message that has text or a media part, and
 * refuses an empty one (or one sent before registerApp). As the real SDK does, the answer comes
 * back as the result of an activity (ShareTransActivity) started for result from the activity
 * given here; doResultIntent then hands it to the app's WbShareCallback.
 */
public final class WBAPIFactory {
    private static final String TAG = "WeiboSDK";
    private static final int REQUEST_SHARE = 10001;
    /** The Weibo answer: empty when the message was posted, else why it was refused. */
    private static final String EXTRA_ERROR = "wb_stand_in_error";

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Activity activity) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private boolean logging;

            @Override
            public void registerApp(Context context, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public void setLoggerEnable(boolean enable) {
                logging = enable;
            }

            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
                String error = "";
                if (authInfo == null) {
                    error = "app not registered";
                } else if (message.mediaObject == null
                        && (message.textObject == null || TextUtils.isEmpty(message.textObject.text))) {
                    error = "empty message";
                }
                if (logging) {
                    Log.d(TAG, "share " + (error.isEmpty() ? "posted" : "refused: " + error));
                }
                Intent answer = new Intent(activity, ShareTransActivity.class).putExtra(EXTRA_ERROR, error);
                activity.runOnUiThread(() -> activity.startActivityForResult(answer, REQUEST_SHARE));
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error == null || callback == null) {
                    return;
                }
                if (error.isEmpty()) {
                    callback.onComplete();
                } else {
                    callback.onError(new UiError(-1, error, null));
                }
            }
        };
    }
}
