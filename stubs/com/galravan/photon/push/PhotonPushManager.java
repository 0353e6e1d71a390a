package com.galravan.photon.push;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Photon push SDK (the SDK is not public). There is no push service here:
 * register() hands the app this install's device token through its receiver's onToken, as the
 * SDK does once it is registered, and isForeGround tells whether an activity of the app is
 * started.
 */
public class PhotonPushManager {
    private static final PhotonPushManager INSTANCE = new PhotonPushManager();

    private Application application;
    private PushMessageReceiver receiver;
    private int started;

    public static PhotonPushManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appKey, PushMessageReceiver receiver) {
        this.receiver = receiver;
        if (this.application != null) return;
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Hands the device token (made once per install) to the receiver. */
    public void register() {
        SharedPreferences prefs = application.getSharedPreferences("photon_push", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        String t = token;
        PushMessageReceiver r = receiver;
        new Handler(Looper.getMainLooper()).post(() -> r.onToken(0, t, "ok"));
    }

    public boolean isForeGround() {
        return started > 0;
    }

    public void logPushClick(Activity activity) {
        Log.d("PhotonPush", "push click " + activity.getIntent());
    }
}
