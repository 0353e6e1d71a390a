package com.immomo.hdata.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for immomo's device data SDK (no public artifact), which collects device facts for a
 * security service and sends them there. This build has no such service: the event is logged.
 */
public class MDevice {
    public static void collect(Context context, String event, String uid, String unionId, String channel,
                               String config, String tag) {
        Log.d("MDevice", "device data not collected (no security service): " + event + " " + tag);
    }
}
