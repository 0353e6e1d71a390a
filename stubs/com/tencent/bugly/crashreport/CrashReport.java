package com.tencent.bugly.crashreport;

import android.content.Context;

import com.tencent.bugly.BuglyStrategy;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Bugly's crash reporter (its real library is native and uploads to Tencent's
 * servers). It keeps the user id and the extra data the app sets, and hands each uncaught
 * exception, with them, to the app's CrashHandleCallback before the previous handler runs.
 * Nothing is uploaded.
 */
public class CrashReport {
    public static final int CRASHTYPE_JAVA_CRASH = 0;

    private static volatile String userId = "";
    private static final Map<String, String> extraData = new LinkedHashMap<>();

    public static void initCrashReport(Context context, String appId, boolean debug, BuglyStrategy strategy) {
        CrashHandleCallback callback = strategy.getCrashHandleCallback();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (callback != null) {
                StringWriter stack = new StringWriter();
                error.printStackTrace(new PrintWriter(stack));
                callback.onCrashHandleStart(CRASHTYPE_JAVA_CRASH, String.valueOf(error), stack.toString(), extra());
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setSdkExtraData(Context context, String key, String value) {
        synchronized (extraData) {
            extraData.put(key, value);
        }
    }

    /** The extra part of a crash record: the user id, then each key=value the app set. */
    private static String extra() {
        StringBuilder out = new StringBuilder("userId=").append(userId);
        synchronized (extraData) {
            for (Map.Entry<String, String> e : extraData.entrySet()) {
                out.append('\n').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return out.toString();
    }

    /** Told of each crash before the process dies; may return more key-values for the record. */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int errorType, String errorMessage, String errorStack,
                                                      String errorExtra) {
            return null;
        }
    }
}
