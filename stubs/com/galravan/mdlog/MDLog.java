package com.galravan.mdlog;

import android.util.Log;

/** Stand-in for the vendor logging library that the app's base classes call (not public): logcat. */
public class MDLog {
    public static void printErrStackTrace(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
