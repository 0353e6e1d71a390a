package app.util

import android.content.Context

/**
 * Reads files shipped in the app's assets.
 */
class AssetUtils {
    /** The whole text of an asset, read as UTF-8. */
    fun readAssetAsString(context: Context, name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }
}
