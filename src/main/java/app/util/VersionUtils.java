package app.util;

import android.os.Build;

public class VersionUtils {
    /**
     * Check if the current device's Android version is 4.4 (KITKAT) or newer.
     * @return true if the version is KitKat or later, false otherwise.
     */
    public static boolean isKitKatOrNewer() {
        // KITKAT is API level 19; equal counts as newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
