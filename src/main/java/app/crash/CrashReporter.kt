/*
 * Starts Bugly crash reporting and upgrade checks, and wraps its user-id and extra-data calls.
 * init sets the upgrade dialog layout first, then installs CrashCallback, the app version and the
 * channel in the strategy. Only after Bugly.init does it set the initialized flag that
 * isInitialized reports.
 */
package app.crash

import android.app.Application
import android.content.Context
import app.util.AppInfo
import com.zenmerex.adventive.R
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport

class CrashReporter {

    companion object {
  
        /**
         * Volatile, so a thread reading isInitialized sees the value written by init on another
         * thread.
         */
        @Volatile
        private var initialized = false

        fun checkUpgrade() {
            Beta.checkAppUpgrade();
        }

        fun isInitialized() = initialized

        fun init(application: Application) {
            Beta.upgradeDialogLayoutId = R.layout.layout_app_update_dialog
            Bugly.init(application, "YOUR_BUGLY_APP_ID", true, BuglyStrategy().apply {
                setCrashHandleCallback(CrashCallback())
                setAppVersion(AppInfo.versionName(application))
                setAppPackageName("com.zenmerex.handsome")
                setAppChannel("xiaomi")
            })
            setInitialized(true)
        }


        fun setExtraData(context: Context, key: String, value: String) {
            CrashReport.setSdkExtraData(context, key, value)
        }


        fun setUserId(uid: String) {
            // Blank input, including an all-whitespace id, is sent as an empty id.
            if (uid.isBlank()) {
                CrashReport.setUserId("")
            } else {
                CrashReport.setUserId(uid)
            }
        }

        fun setInitialized(value: Boolean) {
            this.initialized = value
        }


    }

}
