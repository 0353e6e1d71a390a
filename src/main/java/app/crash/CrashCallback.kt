/*
 * On a crash, joins the message, stack and extra text into one entry for the remote log service,
 * then returns the parent's extra-data map, or an empty map.
 */
package app.crash

import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.loadServer
import com.tencent.bugly.crashreport.CrashReport

class CrashCallback : CrashReport.CrashHandleCallback() {

    override fun onCrashHandleStart(
        errorType: Int,
        errorMessage: String?,
        errorStack: String?,
        errorExtra: String?
    ): MutableMap<String, String>? {
        // A null part shows up as the text "null", because Kotlin string concatenation accepts
        // nullable operands.
        val error = errorMessage + "\n" + errorStack + "\n" + errorExtra
        loadServer(IRemoteLog::class.java).reportLog("key_error_record", "key_exception", error)
        return super.onCrashHandleStart(errorType, errorMessage, errorStack, errorExtra)
            ?: mutableMapOf()
    }


}
