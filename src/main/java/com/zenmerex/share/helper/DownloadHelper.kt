/*
 * Downloads media in one of two ways: it first asks the server for a URL by content id or by post
 * id plus guid, or it starts directly from a known URL. The two lookup methods run the request in
 * a main-dispatcher coroutine on GlobalScope. When ec is 0 and a URL is present, they call
 * downLoadMultiMedia; any other ec shows the server's em text as a toast. downLoadMultiMedia
 * attaches or reuses a headless DownLoadHelperFragment under this class's tag and passes it the
 * URL and optional save path.
 */
package com.zenmerex.share.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.util.ClickThrottle
import app.toast.ToastUtils.showToastCatching
import app.network.Http
import app.navigation.logObject
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.model.IDownload
import com.zenmerex.share.mvvm.view.f.DownLoadHelperFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 用于方便下载文件的类
 */
class DownloadHelper {
    companion object {
        /**
         * Used as the fragment tag, so download requests in one activity go through a single
         * fragment.
         */
        private var tag = "handsome.down"

        fun getTag(): String {
            return tag
        }


        /**
         * 发送网络请求获取下载地址，再进行下载
         * contentId 内容id
         */
        fun downLoadContentMultiMedia(contentId: String) {
            // An empty id is logged, the user sees a busy toast, and no request is sent.
            if (contentId.isEmpty()) {
                logObject("-----downLoadMultiMedia---传输的数据有问题-")
                showToastCatching("下载繁忙，请稍后再试")
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                val download = Http.instance.createService(IDownload::class.java)
                val downloadHttpResponse = download.downloadContent(contentId)
                // When ec is 0 but data or download_url is null, nothing is downloaded and no
                // toast is shown.
                if (downloadHttpResponse.ec == 0) {
                    val data = downloadHttpResponse.data
                    data?.download_url?.apply {
                        downLoadMultiMedia(this)
                    }
                } else {
                    showToastCatching(downloadHttpResponse.em)
                }
            }
        }

        /**
         * 获取帖子的下载地址，再进行下载
         */
        fun downLoadPostMultiMedia(postId: String, guid: String) {
            // If either id is empty, the call is rejected before any network work starts.
            if (postId.isEmpty() || guid.isEmpty()) {
                logObject("-----downLoadMultiMedia---传输的数据有问题-")
                showToastCatching("下载繁忙，请稍后再试")
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                val download = Http.instance.createService(IDownload::class.java)
                val downloadHttpResponse = download.downloadPost(postId, guid)
                if (downloadHttpResponse.ec == 0) {

                    downloadHttpResponse?.let {
                        val data = it.data
                        data?.download_url?.apply {
                            downLoadMultiMedia(this)
                        }
                    }
                } else {
                    showToastCatching(downloadHttpResponse.em)
                }
            }
        }

        /**
         * 这里是已经有下载地址，直接下载了
         */
        @Synchronized
        fun downLoadMultiMedia(multiMediaPath: String, savePath: String? = null) {
            // An empty URL, for example one returned by the server, stops here with the same busy
            // toast.
            if (multiMediaPath.isEmpty()) {
                logObject("-----downLoadMultiMedia---获取的下载地址有问题-")
                showToastCatching("下载繁忙，请稍后再试")
                return
            }

            // A fast repeat returns silently. Because the method is @Synchronized on the
            // companion, concurrent callers reach this check one at a time.
            if (ClickThrottle.isFastClick()) {
                return
            }

            logObject("-----downLoadMultiMedia---${multiMediaPath}")
            // If loadServer returns no current activity, fragment stays null and nothing is
            // downloaded.
            val owner = loadServer(this, IActivityOwner::class.java)
            val activity = owner.curActivity()?.get()
            val fragment = activity?.let {
                it.supportFragmentManager.findFragmentByTag(getTag()) ?: run {
                    val fragment = DownLoadHelperFragment()
                    activity.supportFragmentManager.beginTransaction().add(fragment, getTag()).commitAllowingStateLoss()
                    return@run fragment
                }
            }
            // Removes the helper fragment when the activity that holds it is destroyed.
            activity?.lifecycle?.addObserver(LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> activity.supportFragmentManager.beginTransaction()
                        .remove(fragment!!)
                        .commitAllowingStateLoss()
                    else -> {}
                }
            })
            // The download starts only when a DownLoadHelperFragment was found or created;
            // savePath is forwarded as is, including null.
            if (fragment is DownLoadHelperFragment) {
                fragment.startDownload(multiMediaPath, savePath)
            }
        }
    }
}
