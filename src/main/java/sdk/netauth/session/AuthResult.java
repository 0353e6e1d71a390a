/*
 * Turns an authentication outcome into a JSON string and hands it to a ResultListener2. Each
 * report clears the listener once onResult returns, so later reports do nothing. Failures carry
 * resultCode 1, an empty resultData and a traceId. Successes carry resultCode 0 and the result
 * parsed as a JSON object.
 */
package sdk.netauth.session;

import android.text.TextUtils;

import sdk.netauth.ResultListener2;
import sdk.netauth.util.PageDataProvider;

import org.json.JSONObject;

/**
 * 认证(取号,鉴权)请求结果
 */
public class AuthResult {

    /** 异步请求结果 */
    public ResultListener2 listener = null;

    public void setListener(ResultListener2 listener) {
        this.listener = listener;
    }

    /**
     * 回调用户接口
     */
    public void reportFailure(String resultMsg) {
        reportFailureWithTrace(resultMsg, "");
    }

    public void reportFailureWithTrace(String resultMsg, String traceId) {
        try {
            if (listener == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", 1);
            jsonObject.put("resultMsg", resultMsg);
            jsonObject.put("resultData", "");
            jsonObject.put("traceId", traceId);
            jsonObject.put("operatorType", "CU");
            listener.onResult(jsonObject.toString());
            // Cleared only after delivery, so if onResult throws, the listener stays set.
            listener = null;
        } catch (Exception e) {
            PageDataProvider.logError(e.getMessage());
        }
    }

    public void reportSuccess(String resultMsg, String result) {
        try {
            if (listener == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", 0);
            jsonObject.put("resultMsg", resultMsg);
            // A non-empty result must be JSON object text. Otherwise the exception is logged,
            // nothing is delivered, and the listener stays set for a later report.
            if (!TextUtils.isEmpty(result)) {
                jsonObject.put("resultData", new JSONObject(result));
            }else {
                jsonObject.put("resultData", "");
            }
            jsonObject.put("operatorType", "CU");
            listener.onResult(jsonObject.toString());
            listener = null;
        } catch (Exception e) {
            PageDataProvider.logError(e.getMessage());
        }
    }
}
