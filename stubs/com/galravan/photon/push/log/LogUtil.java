package com.galravan.photon.push.log;

/** Stand-in for the Photon push SDK's log switch (the SDK is not public). */
public class LogUtil {
    private static boolean open;

    public static void setLogOpen(boolean open) {
        LogUtil.open = open;
    }
}
