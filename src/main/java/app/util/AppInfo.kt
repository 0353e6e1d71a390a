package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat

/** This app's version, channel and device id. */
object AppInfo {
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    @JvmStatic fun versionName(context: Context) = getVersionName(context)

    @JvmStatic
    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /** The store this build is published on, as the rest of the app names it. */
    @JvmStatic fun getChannelName(context: Context) = "xiaomi"

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
