/*
 * Companion wrapper that passes key access, signature checks, encryption and decryption to the
 * MCrypto singleton. init passes its context to MCrypto.init, while encrypt, decrypt and getKey
 * pass MContext.sContext instead.
 */
package app.crypto

import android.content.Context
import core.security.crypto.MContext
import core.security.crypto.MCrypto

class CryptoHelper {
    companion object {
        /** Callers also reach the companion as CryptoHelper.instance, and init as initialize. */
        val instance get() = this
        fun initialize(context: Context) = init(context)
        fun publicKey() = getPublicKey()

        fun verifySignature(publicKey: String, esdsaSign: String): Boolean {
            return MCrypto.getInstance().verifySign(publicKey, esdsaSign)
        }

        fun getPublicKey(): String {
            return MCrypto.getInstance().publicKey
        }

        /**
         * Synchronized on the companion, so encrypt and decrypt calls through this wrapper never
         * run at the same time.
         */
        @Synchronized
        fun encrypt(plainText: String): String {
            return MCrypto.getInstance().encrypt(MContext.sContext, plainText)
        }

        @Synchronized
        fun decrypt(cipherText: String): String? {
            // Unlike encrypt, the result is nullable, so callers must handle a null return.
            return MCrypto.getInstance().decrypt(MContext.sContext, cipherText)
        }

        fun getKey(): String {
            return MCrypto.getInstance().getKey(MContext.sContext)
        }

        fun init(mContext: Context) {
            MCrypto.init(mContext)
        }
    }
}
