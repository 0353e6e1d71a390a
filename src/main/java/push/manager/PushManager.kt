/*
 * Connects the app to the Photon push SDK. init creates the default notification channel, starts
 * the SDK with a receiver, registers, then marks the manager initialized. The receiver passes each
 * new token to uploadTokenInternal, which saves a changed token through PushTokenStore and, once a
 * current user exists, uploads it on a background coroutine with one retry. reportSavedToken
 * re-sends the stored token after login, so a token that arrived while logged out still reaches
 * the server.
 */
package push.manager

import android.app.Application
import android.graphics.Bitmap
import app.network.Http
import app.navigation.logObject
import app.notification.NotificationChannelHelper
import app.device.brand.DeviceBrand
import app.social.api.PushTokenApi
import com.galravan.photon.push.PhotonPushManager
import com.galravan.photon.push.PushMessageReceiver
import com.galravan.photon.push.log.LogUtil
import com.galravan.photon.push.msg.MoMessage
import com.galravan.photon.push.notification.MoNotify
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.push.R
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PushManager {

    private const val APP_KEY: String = "YOUR_PHOTON_PUSH_APP_ID"
    private const val TOKEN_KEY: String = "token_updated"

    /**
     * Volatile so that the write in init is seen by isInitialized callers on other threads.
     */
    @Volatile
    private var initialized = false

    /**
     * Read by PushTokenStore and reportSavedToken, so both use the same MMKV entry.
     */
    val tokenKey: String
        get() {
            return TOKEN_KEY
        }


    class PushReceiver : PushMessageReceiver() {
        override fun onCommand(type: Int, code: Int, data: String?) {
        }

        override fun onThirdPushRegisterResult(type: Int, code: Int, msg: String?) {
        }

        override fun onToken(type: Int, token: String?, msg: String?) {
            // SDK tokens go through the change check, so an unchanged token is neither saved again
            // nor uploaded.
            uploadTokenInternal(token, type = true)
        }

        override fun onNotificationMessageClicked(message: MoNotify): Boolean {
            return super.onNotificationMessageClicked(message)
        }

        override fun onReceivePassThroughMessage(message: MoMessage) {
            super.onReceivePassThroughMessage(message)
        }

        override fun getLargeIcon(serial: String?): Bitmap {
            return super.getLargeIcon(serial)
        }

        override fun getSmallIcon(serial: String?): Int {
            // Xiaomi devices get their own drawable; the log call runs only on that branch, and
            // let discards its result.
            return if (DeviceBrand.isXiaomi()) {
                logObject("is小米-->true").let {
                    R.mipmap.mipush_small_notification
                }
            } else R.mipmap.push_small_icon
        }

        override fun onNotificationShow(message: MoNotify): Boolean {
            logObject("陌陌--PUSH-通知栏结果-->")
            logObject("陌陌--PUSH-前台-->" + PhotonPushManager.getInstance().isForeGround)
            return super.onNotificationShow(message)
        }

        /**
         * Vendor channels are on for Huawei, Oppo, Xiaomi and Vivo, and off for Meizu.
         */
        override fun isHuaweiPushOpen(): Boolean = true
        override fun isOppoPushOpen(): Boolean = true
        override fun isMiPushOpen(): Boolean = true
        override fun isVivoPushOpen(): Boolean = true
        override fun isMeizuPushOpen(): Boolean = false
    }


    fun initPushSdk(application: Application) {
        PhotonPushManager.getInstance().init(application, APP_KEY, PushReceiver());
    }

    /**
     * 登入状态下上报token
     */
    fun reportSavedToken() {
        logObject("---handleUpdatePushToken--登入状态上报taken---开始")
        // An empty default is dropped by uploadTokenInternal, so nothing is sent when no token was
        // saved.
        val token = MMKV.defaultMMKV().decodeString(tokenKey, "")
        token?.let {
            logObject("---handleUpdatePushToken--登入状态上报上报taken---取到token-$it")
            // type stays false, so the change check is skipped and the saved token is sent again
            // even if it was already uploaded.
            uploadTokenInternal(it)
        }
    }

    /**
     * type true marks a fresh SDK token, which must differ from the stored one and be saved before
     * it is uploaded.
     */
    private fun uploadTokenInternal(token: String?, type: Boolean = false) {
        if (token.isNullOrEmpty()) {
            return
        }
        // Saving happens before the login check, so a new token is kept even when no user is
        // logged in.
        if (type && !PushTokenStore.saveIfChanged(token)) {
            return
        }
        // With no current user, the method stops here; the token saved above stays in MMKV until
        // reportSavedToken sends it.
        loadServer(IAccount::class.java).fetchCurUser().value
            ?: //未登录时暂存
            return


        // Runs on GlobalScope, so the upload keeps going regardless of which screen or component
        // started it.
        GlobalScope.launch(Dispatchers.IO) {
            val requestResult =
                Http.instance.createService(PushTokenApi::class.java).uploadPushToken(token)
            if (requestResult.ec == 0) {
                AdjectiveInitiator.reportLog(
                    "key_push_module",
                    "key_push_token_tag",
                    token
                )
                logObject("---handleUpdatePushToken--上报taken成功---$token")
            } else {
                // A nonzero ec triggers exactly one more attempt; if that also fails, it is
                // dropped without a log.
                val requestResult =
                    Http.instance.createService(PushTokenApi::class.java).uploadPushToken(token)
                if (requestResult.ec == 0) {
                    AdjectiveInitiator.reportLog(
                        "key_push_module",
                        "key_push_token_tag",
                        token
                    )
                    logObject("---handleUpdatePushToken--上报taken成功---$token")

                }
            }
        }

    }

    fun init(mApplication: Application) {
        LogUtil.setLogOpen(false)
        val channelHelper = NotificationChannelHelper()
        channelHelper.createDefaultChannel(mApplication)
        // Starts the SDK before registerPush, so the app key and receiver are set when
        // registration is requested.
        initPushSdk(mApplication)
        registerPush()
        // Set last, so isInitialized turns true only after the channel, SDK and registration calls
        // have returned.
        initialized = true
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun registerPush() {
        PhotonPushManager.getInstance().register()
    }


    /**
     * 是否调试模式
     */
    fun setDebugMode(isDebug: Boolean) {
    }

}
