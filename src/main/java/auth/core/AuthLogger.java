/*
 * Writes a debug-level Logcat message under the given tag.
 */
package auth.core;

import android.util.Log;

public class AuthLogger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
