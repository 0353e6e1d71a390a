/*
 * Reports system memory and this process's Java heap use as one line; without an ActivityManager,
 * the memory figures stay at zero.
 */
package com.alibaba.motu.tbrest.utils;

import android.app.ActivityManager;
import android.content.Context;

/** Stand-in for the memory report of Alibaba's crash and monitoring library. */
public class AppUtils {
    public static String dumpMeminfo(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(memory);
        }
        Runtime runtime = Runtime.getRuntime();
        return "availMem=" + memory.availMem + " totalMem=" + memory.totalMem + " lowMemory=" + memory.lowMemory
                + " javaHeapUsed=" + (runtime.totalMemory() - runtime.freeMemory()) + " javaHeapMax="
                + runtime.maxMemory();
    }
}
