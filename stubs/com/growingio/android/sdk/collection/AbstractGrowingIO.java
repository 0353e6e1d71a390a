package com.growingio.android.sdk.collection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for GrowingIO's analytics client. It sends nothing anywhere: in debug mode events,
 * user ids, page names and people variables go to the log. The device id is a random one, kept
 * in the app's preferences once the SDK is started, so that it stays the same from run to run.
 */
public class AbstractGrowingIO {
    private static final String TAG = "GrowingIO";
    private static final AbstractGrowingIO INSTANCE = new GrowingIO();

    private String deviceId = UUID.randomUUID().toString();
    private boolean debug;

    public static AbstractGrowingIO getInstance() {
        return INSTANCE;
    }

    void start(Context context, Configuration configuration) {
        debug = configuration.debugMode;
        SharedPreferences prefs = context.getSharedPreferences("growingio", Context.MODE_PRIVATE);
        String saved = prefs.getString("device_id", null);
        if (saved == null) {
            prefs.edit().putString("device_id", deviceId).apply();
        } else {
            deviceId = saved;
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AbstractGrowingIO track(String eventId, JSONObject variables) {
        log("track " + eventId + " " + variables);
        return this;
    }

    public AbstractGrowingIO setUserId(String userId) {
        log("user " + userId);
        return this;
    }

    public AbstractGrowingIO clearUserId() {
        log("user cleared");
        return this;
    }

    public AbstractGrowingIO setPageName(Fragment fragment, String name) {
        log("page " + fragment + " = " + name);
        return this;
    }

    public AbstractGrowingIO setPeopleVariable(String key, Number value) {
        log("people " + key + " = " + value);
        return this;
    }
}
