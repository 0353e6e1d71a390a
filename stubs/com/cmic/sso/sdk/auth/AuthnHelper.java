package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for China Mobile's one-key login SDK (a vendor library that asks the carrier's network
 * for the SIM's number). This build reaches no carrier network, so it finds no SIM of any
 * carrier: the network type names no operator ("0"), and a number or login request is answered,
 * on the main thread, with a failure, which sends the app to its SMS login.
 */
public class AuthnHelper {
    private static AuthnHelper instance;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /** The requests' timeout; no request leaves this stand-in, so it is not used. */
    public void setOverTime(long millis) {
    }

    public JSONObject getNetworkType(Context context) {
        return json("operatortype", "0", "networktype", "0");
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        answerNoSim(listener);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        answerNoSim(listener);
    }

    private static void answerNoSim(TokenListener listener) {
        String message = "no SIM of a supported carrier: one-key login is not available";
        JSONObject result = json("resultCode", "no_sim", "resultDesc", message, "authTypeDes", message);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(result));
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
