package auth.core.report;

import android.util.Log;

/** Keeps a record of carrier failures: the app id, the carrier's source number and its answer. */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void report(String appId, String source, String message) {
        Log.w("ReportManager", "carrier " + source + " failed for " + appId + ": " + message);
    }
}
