package com.tencent.bugly;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Stand-in for Bugly's start-up settings. Only the crash callback is used by the stand-in; the
 * version, package and channel would label uploads, and the stand-in uploads nothing.
 */
public class BuglyStrategy {
    private CrashReport.CrashHandleCallback crashHandleCallback;

    public BuglyStrategy setCrashHandleCallback(CrashReport.CrashHandleCallback callback) {
        crashHandleCallback = callback;
        return this;
    }

    public CrashReport.CrashHandleCallback getCrashHandleCallback() {
        return crashHandleCallback;
    }

    public BuglyStrategy setAppVersion(String version) {
        return this;
    }

    public BuglyStrategy setAppPackageName(String packageName) {
        return this;
    }

    public BuglyStrategy setAppChannel(String channel) {
        return this;
    }
}
