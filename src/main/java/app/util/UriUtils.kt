package app.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/** Media paths and Uris: the app keeps both (LocalMedia.path and realPath) and converts between them. */
object UriUtils {
    /** Text with a scheme (content://, file://, http://, ...) as that Uri; a bare file path as a file:// Uri. */
    @JvmStatic
    fun getUri(path: String?): Uri? = when {
        path.isNullOrEmpty() -> null
        isUri(path) -> Uri.parse(path)
        else -> Uri.fromFile(File(path))
    }
    @JvmStatic fun toUri(path: String?) = getUri(path)
    @JvmStatic fun pathToUri(path: String?) = getUri(path)
    @JvmStatic fun parse(path: String?) = getUri(path)

    /** The file behind a path or Uri text (see UriFileUtils); null for empty text. */
    @JvmStatic
    fun getPath(path: String?): String? = getUri(path)?.let { UriFileUtils.getPath(AppContextHolder.getContext(), it) }
    @JvmStatic fun getPath(context: Context, uri: Uri) = UriFileUtils.getPath(context, uri)
    @JvmStatic fun getRealPath(path: String?) = getPath(path)
    @JvmStatic fun realPathOf(path: String?) = getPath(path)
    @JvmStatic fun toRealPath(path: String?) = getPath(path)
    @JvmStatic fun getFilePath(path: String?) = getPath(path)

    @JvmStatic fun isUri(text: String?) = !Uri.parse(text ?: "").scheme.isNullOrEmpty()
    @JvmStatic fun isContentUri(uri: Uri?) = uri?.scheme == ContentResolver.SCHEME_CONTENT
    @JvmStatic fun isFileUri(uri: Uri?) = uri?.scheme == ContentResolver.SCHEME_FILE
    @JvmStatic fun isHttpUri(uri: Uri?) = uri?.scheme == "http"
    @JvmStatic fun isHttpsUri(uri: Uri?) = uri?.scheme == "https"
    @JvmStatic fun isAssetUri(uri: Uri?) = uri?.scheme == "asset"
    @JvmStatic fun isResourceUri(uri: Uri?) = uri?.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
    @JvmStatic fun isContent(uri: Uri?) = isContentUri(uri)
    @JvmStatic fun isFile(uri: Uri?) = isFileUri(uri)
    @JvmStatic fun isHttp(uri: Uri?) = isHttpUri(uri)
    @JvmStatic fun isHttpHttps(uri: Uri?) = isHttpUri(uri) || isHttpsUri(uri)
    /** A bare file-system path, with no scheme. */
    @JvmStatic fun isFs(uri: Uri?) = uri != null && uri.scheme == null && uri.path?.startsWith("/") == true

    /** An intent:// (or other) link as the Intent it describes. */
    @JvmStatic fun parseIntent(url: String): Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
    /** True when some installed app opens [intent]. */
    @JvmStatic
    fun isHandled(intent: Intent) = intent.resolveActivity(AppContextHolder.getContext().packageManager) != null
}
