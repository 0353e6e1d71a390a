package app.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUriUtils {
    /**
     * True for a string that is already a content: or file: Uri, false for a bare path.
     */
    @JvmStatic
    fun isContentOrFileUri(path: String?): Boolean =
        path != null && (path.startsWith("${ContentResolver.SCHEME_CONTENT}://") || path.startsWith("${ContentResolver.SCHEME_FILE}://"))

    /**
     * The file behind a file: Uri or a bare path, or the file a content: Uri's provider names; null
     * when there is none.
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri?): String? = when (uri?.scheme) {
        null, ContentResolver.SCHEME_FILE -> uri?.path
        ContentResolver.SCHEME_CONTENT -> context.contentResolver
            .query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
        else -> null
    }
}
