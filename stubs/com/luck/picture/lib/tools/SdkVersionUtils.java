package com.luck.picture.lib.tools;

import android.os.Build;

/** Stand-in for PictureSelector's SdkVersionUtils. */
public final class SdkVersionUtils {
    private SdkVersionUtils() {
    }

    /** Android 10 (Q) or later, where media is reached through content Uris rather than file paths. */
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
