/*
 * Runs an authentication attempt against a timeout. authenticate installs a fresh AuthResult, arms
 * a one-shot timer, then starts the precheck through requestAuth. Whichever finishes first, the
 * timer or the precheck callback, reports and sets result to null under the instance lock, so the
 * other one does nothing. Success data is decrypted with the per-request key and URL-decoded
 * before being passed on. PageViewModel receives a report for success, server failure and timeout.
 */
package sdk.netauth.session;

import android.content.Context;
import android.text.TextUtils;

import sdk.netauth.ResultListener2;
import sdk.netauth.codec.CipherUtil;
import sdk.netauth.http.AuthCallback;
import sdk.netauth.http.NetAuthClient;
import sdk.netauth.util.PageDataProvider;
import sdk.netauth.util.PageViewModel;

import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 认证(取号,鉴权)处理逻辑，主要是对接上层和底层实现，处理共有逻辑
 */
public class AuthSession {

    /** 认证请求结果 */
    public AuthResult result;
    /** 超时定时器 */
    public ScheduledExecutorService timeoutExecutor;
    /** 加密密钥 */
    public String sessionKey;

     public void authenticate(final Context context, int timeout, int auType, ResultListener2 listener) {
        result = new AuthResult();
        result.setListener(listener);
        try {
            // 发送请求
            stopTimer();
            timeoutExecutor = Executors.newScheduledThreadPool(1);
            timeoutExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (AuthSession.this) {
                        // Null means the precheck callback already reported, and only the first of
                        // the two may report.
                        if (result != null) {
                            PageViewModel.report(context, "1005", "");
                            result.reportFailure("请求超时");
                            result = null;
                            stopTimer();
                        }
                    }
                }
            }, timeout, TimeUnit.MILLISECONDS);

            // The timeout is in milliseconds. The timer is armed before the request, so a request
            // that never answers is still bounded.
            requestAuth(context, auType);
        } catch (Exception e) {
            PageDataProvider.logError(e.getMessage());
        }
    }

    /** 停止定时器 */
    public final void stopTimer() {
        try {
            if (timeoutExecutor != null) {
                timeoutExecutor.shutdownNow();
                timeoutExecutor = null;
            }
        } catch (Exception e) {
        }
    }

    public final void requestAuth(final Context context, final int auType) {
        sessionKey = CipherUtil.generateKey();
        // Captured so the callback decrypts with this request's key and recognizes its own
        // AuthResult even if authenticate runs again meanwhile.
        final String key = sessionKey;
        final AuthResult current = result;
        NetAuthClient.getInstance().precheck(context, auType, sessionKey, new AuthCallback() {
            @Override
            public void onAuthResult(int code, String result0) {
                synchronized (AuthSession.this) {
                     // Ignores a callback that arrives after the timeout, or one from an earlier
                     // attempt whose AuthResult has been replaced.
                     if (result == null || result != current) {
                         return;
                     }
                     stopTimer();

                    if (code == 1) {
                         try {
                             JSONObject jsonObject = new JSONObject(result0);
                             String resultCode = jsonObject.optString("code");
                             String resultMsg = jsonObject.optString("msg");
                             String resultData = jsonObject.optString("data");
                             // An outer code of 1 means the HTTP step succeeded, while the body's
                             // own code "0" marks the server's success. For example,
                             // {"code":"0","data":...} takes this branch.
                             if ("0".equals(resultCode)) {
                                 // PC返回成功
                                 String resData = CipherUtil.decrypt(resultData, key);
                                 resData = URLDecoder.decode(resData, "UTF-8");
                                 JSONObject json = new JSONObject(resData);
                                 String accessCode = json.optString("accessCode");
                                 PageViewModel.report(context, "1003", accessCode);
                                 result.reportSuccess(resultMsg, resData);
                             } else {
                                 // PC返回失败
                                 PageViewModel.report(context, "1004", "");
                                 // On server failure, the data field is passed on as the trace id.
                                 result.reportFailureWithTrace(resultMsg, resultData);
                             }
                         } catch (Exception e) {
                             result.reportFailure("PC数据解析异常(" + result0 + ")");
                         }
                    } else {
                        // 上报失败原因
                         if (TextUtils.isEmpty(result0)) {
                             result.reportFailure("网络请求失败");
                         } else {
                             result.reportFailure(result0);
                         }
                    }

                     // Marks this attempt as done, so the timer stopped above and any late
                     // callback report nothing.
                     result = null;
                 }
            }
        });
    }
}
