package app.util

/**
 * Payload bytes of chat messages as text.
 */
object StringUtils2 {
    /** UTF-8 text of bytes; none gives "". */
    @JvmStatic
    fun bytesToString(bytes: ByteArray?): String = StringUtils.byteArrayToStr(bytes)
}
