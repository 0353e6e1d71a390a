package app.util

/**
 * Text helpers of the chat layer.
 */
object StringUtils {
    /** A message payload as UTF-8 text; none gives "". */
    @JvmStatic
    fun byteArrayToStr(bytes: ByteArray?): String = bytes?.toString(Charsets.UTF_8) ?: ""
}
