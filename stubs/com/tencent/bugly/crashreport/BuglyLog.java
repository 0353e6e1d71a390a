package com.tencent.bugly.crashreport;

import android.util.Log;

/** Stand-in for Bugly's log, which keeps lines for its crash records: here they go to the log. */
public class BuglyLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
