package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

/** Stand-in for Bugly's entry point: starts the crash reporter and the upgrade check (Beta). */
public class Bugly {
    public static void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
        CrashReport.initCrashReport(context, appId, debug, strategy);
        Beta.init(context);
    }
}
