package app.util

import android.content.ContentResolver

object FileUriUtils {
    /**
     * True for a string that is already a content: or file: Uri, false for a bare path.
     */
    @JvmStatic
    fun isContentOrFileUri(path: String?): Boolean =
        path != null && (path.startsWith("${ContentResolver.SCHEME_CONTENT}://") || path.startsWith("${ContentResolver.SCHEME_FILE}://"))
}
