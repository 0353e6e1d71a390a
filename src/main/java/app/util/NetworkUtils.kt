package app.util

import android.content.Context
import android.net.ConnectivityManager

/** The active network, as the "Net" request header and the screens tell it. */
object NetworkUtils {
    /** "wifi", the mobile network's kind ("LTE", ...), or "none". */
    @JvmStatic
    fun getNetworkType(): String {
        val info = connectivity().activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> info.subtypeName.takeUnless { it.isNullOrEmpty() } ?: info.typeName.orEmpty()
        }
    }
    @JvmStatic fun getNetWorkClass() = getNetworkType()
    @JvmStatic fun getNetType() = getNetworkType()
    @JvmStatic fun networkType() = getNetworkType()

    @JvmStatic fun isConnected() = connectivity().activeNetworkInfo?.isConnected == true
    @JvmStatic fun isNetworkConnected() = isConnected()

    private fun connectivity() =
        AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
