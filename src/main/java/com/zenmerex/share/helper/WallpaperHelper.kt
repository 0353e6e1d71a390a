/*
 * Lets the user pick desktop, lock screen or both, then sets a wallpaper through a UI-less
 * WallPagerFragment attached to the current activity. There are two entry paths. An id path first
 * checks a per-day quota kept in a key-value store, then fetches the wallpaper URL from a download
 * service. A URL path goes straight to the fragment. Both paths share the option list and the
 * code-to-target mapping. The daily count grows only when increaseDailyCount is called, and
 * nothing in this class calls it.
 */
package com.zenmerex.share.helper

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zenmerex.base.dialog.MeteorOptionDialogFragment
import com.zenmerex.base.dialog.MeteorOptionDialogFragment.Option
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.model.IDownload
import com.zenmerex.share.mvvm.view.f.WallPagerFragment
import app.util.AppUtils
import app.image2.UserStore as SpHelper
import app.network.Http as ServiceRegistry
import com.syverio.wallpaper.model.WallpaperKind
import com.syverio.wallpaper.model.WallpaperTarget
import app.util.ClickThrottle as ClickUtils
import app.toast.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

class WallpaperHelper {
    companion object {
        /**
         * Daily limit compared by hasDownloadQuota; while it stays 0, any stored count (0 < 0 is
         * false) reports no quota left.
         */
        var maxDailyCount: Int = 0

        /**
         * 当日壁纸设置次数是否还未达到上限
         */
        fun hasDownloadQuota(): Boolean {
            // Counts are stored per day under "<dateKey>_Wallpaper", so each new day starts again
            // from 0.
            val key = "${getDateKey()}_Wallpaper"
            val count = SpHelper.getStore()?.getInt(key, 0) ?: 0
            return count < maxDailyCount
        }


        /**
         * 通过壁纸id获取下载地址并设置壁纸
         */
        private fun downLoadAndSetWallPaperContentMultiMedia(
            id: String?,
            wallpaperKind: WallpaperKind,
            wallPaperTarget: WallpaperTarget
        ) {
            if (id.isNullOrEmpty()) {
                AppUtils.log("-----downLoadMultiMedia---传输的数据有问题-")
                ToastUtils.show("下载繁忙，请稍后再试")
                return
            }
            if (!hasDownloadQuota()) {
                ToastUtils.show("超出每日壁纸设置次数（${maxDailyCount}次），请先收藏后明日再试哦~")
                return
            }
            // The request runs in a coroutine on the main dispatcher, so the toasts and fragment
            // work in the callback happen on the UI thread.
            GlobalScope.launch(Dispatchers.Main) {
                ServiceRegistry.getService(IDownload::class.java)
                    .getDownloadInfo(id)
                    .apply {
                        // ec 0 is treated as success; a missing data or wallpaper_url then ends
                        // silently, and any other ec shows the server's em text.
                        if (ec == 0) {
                            data?.wallpaper_url?.let {
                                downLoadAndSetWallPaperMultiMedia(it, wallpaperKind, wallPaperTarget)

                            }
                        } else {
                            ToastUtils.show(this.em)
                        }
                    }

            }

        }

        /**
         *  下载并设置壁纸
         */
        @Synchronized
        fun downLoadAndSetWallPaperMultiMedia(
            url: String?,
            wallpaperKind: WallpaperKind,
            wallpaperTarget: WallpaperTarget
        ) {
            // The URL is checked before the throttle, so an empty URL still shows the busy toast
            // even on rapid clicks.
            if (url.isNullOrEmpty()) {
                AppUtils.log("-----downLoadMultiMedia---获取的下载地址有问题-")
                ToastUtils.show("下载繁忙，请稍后再试")
                return
            }
            if (ClickUtils.isFastClick()) return
            AppUtils.log("-----downLoadMultiMedia---$url")
            // Uses curActivity, not the visible activity used when saving images.
            val activitRef = loadServer(IActivityOwner::class.java).curActivity()
            activitRef?.get()?.let { activity ->
                //借助无界面的fragment完成壁纸设置
                var fragment = activity.supportFragmentManager.findFragmentByTag("WallpaperHelper_set")
                if (fragment == null) {
                    fragment = WallPagerFragment()
                    activity.supportFragmentManager.beginTransaction()
                        .add(fragment, "WallpaperHelper_set")
                        .commitAllowingStateLoss()
                }
                // Added on each call; when the activity is destroyed, the tagged fragment is
                // removed from it.
                activity.lifecycle.addObserver(LifecycleEventObserver { source, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        activity.supportFragmentManager.beginTransaction()
                            .remove(fragment!!)
                            .commitAllowingStateLoss()

                    }
                })
                // The arguments are passed only if the tagged fragment is a WallPagerFragment; the
                // kind and target go in as their codes.
                if (fragment is WallPagerFragment) {
                    fragment.applyArguments(
                        url,
                        wallpaperKind.code,
                        wallpaperTarget.code
                    )
                }
            }

        }

        /**
         * 获取当天日期，按天统计壁纸设置次数
         */
        fun getDateKey(): String {
            val date = Date()
            val calendar = Calendar.getInstance()
            calendar.time = date
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based and the day is DAY_OF_YEAR, so the 32nd day of a year
            // yields "<year>-1-32"; the key is still unique per day.
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_YEAR)
            return "$year-$month-$day"
        }

        fun increaseDailyCount() {
            val key = "${getDateKey()}_Wallpaper"
            // Read-then-write of the same key: a stored 5 becomes 6, and a missing key or null
            // store reads as 0.
            val count = SpHelper.getStore()?.getInt(key, 0) ?: 0
            SpHelper.getStore()?.putInt(key, count + 1)
        }

        // 构建壁纸类型选项列表
        private fun buildWallpaperOptions(): ArrayList<Option> {
            val options = ArrayList<Option>()

            // Each option carries the WallpaperTarget code that both dialog callbacks map back to
            // a target.
            options.add(Option("设为桌面", WallpaperTarget.DESKTOP.code))

            options.add(Option("设为锁屏", WallpaperTarget.LOCK_SCREEN.code))

            options.add(Option("设为桌面和锁屏", WallpaperTarget.ALL.code))

            return options
        }

        fun showDownloadOptionDialog(
            fragmentManager: FragmentManager?,
            clickId: String?,
            wallpaperKind: WallpaperKind
        ) {

            // The selected option's code picks the target, and any code other than desktop or lock
            // screen falls back to ALL.
            MeteorOptionDialogFragment.show(fragmentManager, buildWallpaperOptions()) { option ->
                val type: WallpaperTarget = when (option.code) {
                    WallpaperTarget.DESKTOP.code -> WallpaperTarget.DESKTOP
                    WallpaperTarget.LOCK_SCREEN.code -> WallpaperTarget.LOCK_SCREEN
                    else -> WallpaperTarget.ALL
                }
                // A null clickId makes the choice a no-op, while an empty one reaches the id check
                // and shows the busy toast.
                clickId?.let {
                    downLoadAndSetWallPaperContentMultiMedia(clickId, wallpaperKind, type)
                }
            }

        }

        /**
         * Alias of showDownloadOptionDialog; this is the id-based path that is subject to the
         * daily quota.
         */
        fun showWallpaperDialog(fragmentManager: FragmentManager?, clickId: String?, wallpaperKind: WallpaperKind) =
            showDownloadOptionDialog(fragmentManager, clickId, wallpaperKind)

        /**
         * Alias of showSetOptionDialog; this path uses a ready URL and skips both the quota check
         * and the download-info request.
         */
        fun setWallpaper(fragmentManager: FragmentManager?, imageUrl: String?, wallpaperKind: WallpaperKind) =
            showSetOptionDialog(fragmentManager, imageUrl, wallpaperKind)

        fun showSetOptionDialog(
            fragmentManager: FragmentManager?,
            imageUrl: String?,
            wallpaperKind: WallpaperKind
        ) {

            MeteorOptionDialogFragment.show(fragmentManager, buildWallpaperOptions()) { option ->
                val type = when (option.code) {
                    WallpaperTarget.DESKTOP.code -> WallpaperTarget.DESKTOP
                    WallpaperTarget.LOCK_SCREEN.code -> WallpaperTarget.LOCK_SCREEN
                    else -> WallpaperTarget.ALL
                }
                // A null imageUrl makes the selection do nothing.
                imageUrl?.let {
                    downLoadAndSetWallPaperMultiMedia(it, wallpaperKind, type)
                }
            }
        }


    }
}
