package com.growingio.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for GrowingIO's ThreadUtils: runs a task on the main thread. */
public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
