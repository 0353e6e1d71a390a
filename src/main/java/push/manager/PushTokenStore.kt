/*
 * Decides whether a push token is new and saves it in MMKV under PushManager's key; the Boolean
 * result tells uploadTokenInternal whether to go on with the upload.
 */
package push.manager

import app.navigation.logObject
import com.tencent.mmkv.MMKV

class PushTokenStore {
    companion object TokenSaver {
        /**
         * Returns true only when the token was written: a first save over an empty stored value,
         * or a different token replacing the stored one. Null or empty input, an equal token, a
         * failed encode or a null read all give false; for example, stored "abc" with incoming
         * "abc" gives false.
         */
        fun saveIfChanged(token: String?): Boolean {
            if (token == null || token.isEmpty()) {
                return false
            }

            val refreshToken =
                MMKV.defaultMMKV().decodeString(PushManager.tokenKey, "")
            if (refreshToken != null) {
                if (refreshToken.isEmpty()) {
                    return if (MMKV.defaultMMKV().encode(
                            PushManager.tokenKey,
                            token
                        )
                    ) {
                        logObject("---handleUpdatePushToken--保存taken成功---$token")
                        true
                    } else false
                } else if (token == refreshToken) {
                    logObject("---handleUpdatePushToken--本地taken---$refreshToken")
                    return false
                } else {
                    return if (MMKV.defaultMMKV().encode(
                            PushManager.tokenKey,
                            token
                        )
                    ) {
                        logObject("---handleUpdatePushToken--taken变化，保存成功---$token")
                        true
                    } else false
                }
            }
            return false
        }
    }
}
