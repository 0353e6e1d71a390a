/*
 * Turns one share request into the QQ SDK's parameter bundle, sends it, and routes the SDK's
 * answer back to the request's callback. When ShareHelper yields no Tencent instance, the callback
 * gets a not-installed message at once and no listener is stored. Otherwise each call replaces the
 * static listener with a ResultListener for that request, and getUiListener returns that listener
 * until release() clears it. ResultListener passes completion to onIntentResult, an error's
 * message to onShareResult, and a cancel to onShareError.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenmerex.share.helper.ShareHelper;

import java.io.File;

/**
 * Shares a request to QQ (mode 1), Qzone (mode 2) or a QQ mini program (mode 8) through the QQ
 * SDK. The SDK's answer goes to the request's callback; the listener stays until release().
 */
public class QqShareHelper {
    /**
     * Holds one request at a time: a second share before the first one's answer arrives drops the
     * first listener.
     */
    private static IUiListener uiListener;

    public static IUiListener getUiListener() {
        return uiListener;
    }

    public static void release() {
        uiListener = null;
    }

    public static void share(Activity activity, ShareManager.ShareRequest req) {
        Tencent tencent = ShareHelper.Companion.getTencent();
        if (tencent == null) {
            if (req.callback != null) {
                req.callback.onShareResult(req.mode, req.contentType, "您还没有安装QQ");
            }
            return;
        }
        // Stored before the SDK call, so getUiListener already returns this request's listener
        // while the share is running.
        uiListener = new ResultListener(req);
        Bundle params = new Bundle();
        // A non-empty webUrl makes a link share. A null or empty one makes an image share, unless
        // mode 8 has already picked the mini-program type.
        boolean page = !TextUtils.isEmpty(req.webUrl);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, req.mode == 8 ? QQShare.SHARE_TO_QQ_TYPE_MINI_PROGRAM
                : page ? QQShare.SHARE_TO_QQ_TYPE_DEFAULT : QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, req.title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, req.description);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, req.webUrl);
        // An icon that names an existing file goes under the local image key. A null icon or any
        // other string goes under the remote image URL key.
        boolean localPicture = req.icon != null && new File(req.icon).isFile();
        params.putString(localPicture ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, req.icon);
        if (req.mode == 8) {
            params.putString(QQShare.SHARE_TO_QQ_MINI_PROGRAM_APPID, req.qqMiniProgramUsername);
            params.putString(QQShare.SHARE_TO_QQ_MINI_PROGRAM_PATH, req.qqMiniProgramPath);
            params.putString(QQShare.SHARE_TO_QQ_MINI_PROGRAM_TYPE, String.valueOf(req.qqMiniProgramType));
            // For mode 8 this replaces any remote icon put above, so the cover is used unless the
            // icon was a local file.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, req.qqMiniProgramCover);
        }
        // Mode 2 goes to Qzone, and every other mode, 1 and 8 included, goes to QQ.
        if (req.mode == 2) {
            tencent.shareToQzone(activity, params, uiListener);
        } else {
            tencent.shareToQQ(activity, params, uiListener);
        }
    }

    /** Hands the QQ SDK's answer to the request's callback. */
    public static class ResultListener implements IUiListener {
        public final ShareManager.ShareRequest request;

        public ResultListener(ShareManager.ShareRequest request) {
            this.request = request;
        }

        @Override
        public void onComplete(Object response) {
            if (request.callback != null) {
                request.callback.onIntentResult(request.mode, request.contentType);
            }
        }

        @Override
        public void onError(UiError error) {
            if (request.callback != null) {
                request.callback.onShareResult(request.mode, request.contentType, error.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (request.callback != null) {
                request.callback.onShareError(request.mode, request.contentType, "您已取消分享");
            }
        }
    }
}
