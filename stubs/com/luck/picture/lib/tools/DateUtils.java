package com.luck.picture.lib.tools;

import java.util.Locale;

/** Stand-in for PictureSelector's DateUtils. */
public final class DateUtils {
    private DateUtils() {
    }

    /** A duration in milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDurationTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
