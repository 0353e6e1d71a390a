/*
 * Routes a media download to a single DownLoadHelperFragment in the current activity. It gets the
 * activity from the IActivityOwner service and looks the fragment up by tag. When the lookup
 * fails, it creates the fragment and adds it. If there is no current activity, the call does
 * nothing.
 */
package com.zenmerex.share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer

class DownloadHelper {
    companion object {
        /**
         * Tag used both to find an existing helper fragment and to add a new one.
         */
        private var fragmentTag = "handsome.down"
        val tag get() = fragmentTag

        /**
         * A new fragment's add is committed asynchronously, so it is not yet added when
         * startDownload runs. startDownload then only stores the path, and the fragment's onCreate
         * continues the download.
         */
        fun downLoadMultiMedia(multiMediaPath: String) {
            //获取当前activity
            loadServer(IActivityOwner::class.java).curActivity()?.get()?.run {
                //尝试获取该Fragment对象
                var fragment =
                    supportFragmentManager.findFragmentByTag(tag)
                //如果不存在则立即执行默认策略

                if (fragment == null) {
                    //Fragment不存在，执行 创建并且提交事务的逻辑
                    fragment =
                        DownLoadHelperFragment()

                    //提交事务
                    supportFragmentManager.beginTransaction().add(fragment, tag)
                        .commitAllowingStateLoss()
                }
                
                //获取Activity生命周期, 保持生命周期绑定
                lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) supportFragmentManager.beginTransaction()
                        .remove(fragment!!).commitAllowingStateLoss()
                })

                // The lookup can return any fragment under this tag; only a DownLoadHelperFragment
                // gets the path.
                if (fragment is DownLoadHelperFragment) {
                    fragment.startDownload(multiMediaPath)
                }
            }
        }
    }
}
