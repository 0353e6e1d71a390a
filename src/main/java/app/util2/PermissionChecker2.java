/*
 * Reports whether the app may record audio, and shows a toast when it may not.
 */
package app.util2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker2 {

    public static boolean checkRecordPermission(Context context) {

        // Below API 23 permissions are granted at install time, so the check is skipped and true
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showAsync(context, "没有麦克风权限，好难啊！");
                return false;
            }
        }

        return true;
    }
}
