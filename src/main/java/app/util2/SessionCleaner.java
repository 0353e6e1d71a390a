/*
 * Blanks the token, user id and session id in the private "auth" preferences of the IM
 * application. The keys are overwritten with empty strings rather than removed.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import app.im.helper.ImManager;

public class SessionCleaner {
    public static void clearAuth() {
        SharedPreferences sp = ImManager.getInstance().getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", "");
        editor.putString("userId", "");
        editor.putString("sessionId", "");
        editor.apply();

    }
}
