package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

/**
 * Stand-in for Alibaba TLog, the log that EMAS HA keeps and uploads on request. Once started
 * (see AliHaAdapter), lines at or above the level go to the device log; nothing is uploaded.
 */
public class TLogService {
    private static volatile boolean started;
    private static volatile TLogLevel level = TLogLevel.INFO;

    public static void start() {
        started = true;
    }

    public static void changeLogLevel(TLogLevel newLevel) {
        level = newLevel;
    }

    public static void loge(String module, String tag, String content) {
        if (started && TLogLevel.ERROR.compareTo(level) >= 0) {
            Log.e(module + "/" + tag, content);
        }
    }
}
