package app.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.util.common.HashUtils
import java.io.File

/** The file on disk behind a Uri, for code that reads, compresses or uploads files. */
object UriFileUtils {
    /**
     * A file:// Uri or a bare path as it is; a content:// Uri through the media store's file path,
     * or else copied into the cache (one file per Uri, written anew on each call). "" when the
     * Uri can't be read.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String = when (uri.scheme) {
        null, ContentResolver.SCHEME_FILE -> uri.path ?: ""
        ContentResolver.SCHEME_CONTENT -> mediaStorePath(context, uri) ?: copyToCache(context, uri)
        else -> ""
    }
    @JvmStatic fun getFilePath(context: Context, uri: Uri) = getPath(context, uri)
    @JvmStatic fun getPathFromUri(context: Context, uri: Uri?) = uri?.let { getPath(context, it) }
    @JvmStatic fun resolvePath(context: Context?, uri: Uri) = getPath(context ?: AppContextHolder.getContext(), uri)

    private fun mediaStorePath(context: Context, uri: Uri): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull()?.takeIf { File(it).canRead() }

    private fun copyToCache(context: Context, uri: Uri): String = runCatching {
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        val file = File(context.cacheDir, HashUtils.hash(uri.toString()) + (extension?.let { ".$it" } ?: ""))
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    }.getOrDefault("")
}
