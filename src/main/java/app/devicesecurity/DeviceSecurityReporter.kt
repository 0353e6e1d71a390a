/*
 * Sends device security data through the MDevice SDK at three points: cold launch with a logged-in
 * account, guest entry, and login. Each entry point rejects empty ids or an id of "0". It then
 * uses the HTTP session id as the config value, or the user agent when that is null, and passes it
 * to collectDeviceInfo with fixed channel and tag strings. Finally it writes a debug log line.
 */
package app.devicesecurity

import app.log.DebugLog
import app.network.Http
import app.util.AppContextHolder
import com.immomo.hdata.android.MDevice

object DeviceSecurityReporter {

    fun reportLaunch(accountId: String, sessionId: String) {
        if (accountId.isEmpty() || sessionId.isEmpty()) return
        if (accountId == "0") return
        val token = Http.instance.sessionId
            ?: Http.instance.userAgent
        collectDeviceInfo("launch", accountId, sessionId, "xiaomi", token, "Handsome")
        DebugLog.log("DeviceSecure----冷启动登入态设备安全上报成功")
    }

    fun reportGuest(guestId: String) {
        if (guestId.isEmpty()) return
        if (guestId == "0") return
        val token = Http.instance.sessionId
            ?: Http.instance.userAgent
        // The guest id fills both the uid and the unionId arguments.
        collectDeviceInfo("guest", guestId, guestId, "xiaomi", token, "Handsome")
        DebugLog.log("DeviceSecure----访客设备安全上报成功-guestId-$guestId")
    }

    fun reportLogin(accountId: String, sessionId: String) {
        // isBlank also rejects ids made only of whitespace, which reportLaunch and reportGuest let
        // through.
        if (accountId.isBlank() || sessionId.isBlank()) return
        if (accountId == "0") return
        val token = Http.instance.sessionId
            ?: Http.instance.userAgent
        collectDeviceInfo("login", accountId, sessionId, "xiaomi", token, "Handsome")
        DebugLog.log("DeviceSecure----登入设备安全上报成功")
    }

    fun collectDeviceInfo(
        event: String,
        uid: String,
        unionId: String,
        channel: String,
        configNa: String,
        tag: String
    ) {
        // The application context is read from AppContextHolder at call time.
        MDevice.collect(AppContextHolder.context, event, uid, unionId, channel, configNa, tag)
    }
}
