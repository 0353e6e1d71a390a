package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for China Telecom's account SDK (a vendor library that asks the carrier's network for
 * the SIM's number). This build reaches no carrier network, so it finds no SIM: the operator type
 * is empty, and a pre-login is answered, on the main thread, with a failure (a non-zero result),
 * which sends the app to its SMS login.
 */
public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    private TraceLogger logger;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String appSecret, TraceLogger logger) {
        this.logger = logger;
    }

    public String getOperatorType() {
        return "";
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", -1);
            result.put("msg", "no SIM of a supported carrier: one-key login is not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (logger != null) {
            logger.info("CtAuth", "requestPreLogin: " + result);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result.toString()));
    }
}
