package com.tencent.bugly.beta;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for Bugly's upgrade service (Beta). No upgrade is ever published to it, so a check
 * that the user starts answers, as the real service does when nothing newer is out, that this is
 * the latest version; the upgrade dialog (upgradeDialogLayoutId) is never shown. Before
 * Bugly.init a check does nothing.
 */
public class Beta {
    public static int upgradeDialogLayoutId;

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void checkAppUpgrade() {
        Context app = context;
        if (app == null) {
            return;
        }
        int text = app.getResources().getIdentifier("strToastYourAreTheLatestVersion", "string",
                app.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }
}
