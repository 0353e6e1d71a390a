/*
 * Forwards verbose messages to Android's Log.v under the given tag.
 */
package app.util2;

import android.util.Log;

public class LogUtils {
    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
