package app.util.common

import java.security.MessageDigest

object HashUtils {
    /** MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits: a short stable key for it. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
