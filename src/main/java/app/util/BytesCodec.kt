package app.util

import android.util.Base64

/**
 * Message payloads as text: the server's group history carries each message's bytes in Base64.
 */
object BytesCodec {
    @JvmStatic
    fun decode(text: String?): ByteArray = if (text.isNullOrEmpty()) ByteArray(0) else Base64.decode(text, Base64.NO_WRAP)
}
