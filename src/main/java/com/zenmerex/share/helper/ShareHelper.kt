/*
 * Collects the share entry points. It fetches WeChat and Tencent SDK handles from the third-party
 * platform service, stores track info in JsonCache for a later share event, and runs share tasks
 * through a headless ShareTaskFragment kept under a fixed tag. shareImage builds a ShareInfo
 * holding only an icon and show_inspect false, then passes it on with a null scene and target and
 * an empty trace string.
 */
package com.zenmerex.share.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.cache.JsonCache
import com.google.gson.JsonElement
import com.zenmerex.router.account.IThirdPlatform
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.share.mvvm.view.f.ShareTaskFragment
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShareHelper {
    companion object {
        private const val tag = "handsome.share"

        fun getTag(): String {
            return tag
        }

        /**
         * Both getters call loadServer each time and return what the platform service gives, which
         * may be null.
         */
        fun getWxApi(): IWXAPI? {
            return loadServer(this, IThirdPlatform::class.java).getIWXAPIInstance()
        }
        fun getTencent(): Tencent? {
            return loadServer(this, IThirdPlatform::class.java).getTencentIntance()
        }

        /** Keeps the shared item's track info for the share event that follows. */
        fun reportShare(trackInfo: JsonElement?) {
            // Each call replaces the value stored by the previous one.
            JsonCache.json = trackInfo
        }

        /** Shares a picture file (path, else the first of files) to channel type (1 QQ ... 5 Weibo). */
        fun shareImage(files: List<String>?, path: String?, type: Int) = GlobalScope.launch(Dispatchers.Main) {
            // With path null and files ["a.jpg", "b.jpg"], the icon is "a.jpg"; with path null and
            // files empty or null, the icon is null.
            startShareTask(null, null, type, IShare.ShareInfo(icon = path ?: files?.firstOrNull(), show_inspect = false), "")
        }

        /**
         * scene and targetId may be null; they are forwarded unchanged.
         */
        fun startShareTask(scene: String?, targetId: String?, type: Int,
                           mShareInfo: IShare.ShareInfo, traceInfo: String) {
            // Uses the same find-or-add-by-tag flow as the other helpers, so one ShareTaskFragment
            // per activity handles successive shares.
            val owner = loadServer(this, IActivityOwner::class.java)
            val activity = owner.curActivity()?.get()
            val fragment = activity?.let {
                it.supportFragmentManager.findFragmentByTag(getTag()) ?: run {
                    val fragment = ShareTaskFragment()
                    activity.supportFragmentManager.beginTransaction().add(fragment, getTag()).commitAllowingStateLoss()
                    return@run fragment
                }
            }
            // Removes the fragment from the activity's fragment manager when the activity is
            // destroyed.
            activity?.lifecycle?.addObserver(LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> activity.supportFragmentManager.beginTransaction()
                        .remove(fragment!!)
                        .commitAllowingStateLoss()
                    else -> {}
                }
            })
            // Without a current activity this is skipped, and the share request is dropped without
            // notice.
            if (fragment is ShareTaskFragment) {
                fragment.startShare(scene, targetId, type, mShareInfo, traceInfo)
            }
        }
    }
}
