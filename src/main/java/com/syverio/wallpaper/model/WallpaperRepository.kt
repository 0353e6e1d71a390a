package com.syverio.wallpaper.model

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.toast.ToastUtils
import app.util.AppContextHolder
import com.zenmerex.share.helper.WallpaperHelper

/** Sets a picture as the wallpaper through Android's WallpaperManager; each one set counts toward the day's limit. */
object WallpaperRepository {
    fun setBitmap(bitmap: Bitmap, target: WallpaperTarget, allowBackup: Boolean) {
        val which = when (target) {
            WallpaperTarget.DESKTOP -> WallpaperManager.FLAG_SYSTEM
            WallpaperTarget.LOCK_SCREEN -> WallpaperManager.FLAG_LOCK
            WallpaperTarget.ALL -> WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
        }
        WallpaperManager.getInstance(AppContextHolder.get()).setBitmap(bitmap, null, allowBackup, which)
        WallpaperHelper.increaseDailyCount()
        // the home screen's is set off the main thread, where no toast can show
        Handler(Looper.getMainLooper()).post { ToastUtils.showToastNoGravity("壁纸设置成功") }
    }

    /** The bitmap was read from the file at uri; it is set as it is. */
    fun setUri(bitmap: Bitmap, uri: Uri?, target: WallpaperTarget) = setBitmap(bitmap, target, true)
}
