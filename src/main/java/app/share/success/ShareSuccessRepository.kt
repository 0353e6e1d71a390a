/*
 * Reports share outcomes through two static functions. shareCallback sends the share details to
 * the IShare service in a GlobalScope coroutine. handleShareContent tracks a page event on the
 * main thread using the cached JSON and then clears that cache.
 */
package app.share.success

import app.analytics.GrowingIoHelper
import app.cache.JsonCache
import app.network.Http as PageDataProvider
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.share.mvvm.view.f.ShareTaskFragment
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShareSuccessRepository{

    companion object {

        /**
         * GlobalScope keeps the request running after the caller goes away. The empty exception
         * handler discards any failure without a trace.
         */
        fun shareCallback(scene: String, targetId: String, channel: String, traceInfo: String?) {
            // 分享回调
            GlobalScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                with(PageDataProvider.instance.createService(IShare::class.java)) {
                    reportShareCallback(scene, targetId, channel, traceInfo)
                }
            }
        }

        fun handleShareContent(
            type: String?,
            context: ShareTaskFragment?,
            shareKey: String?,
            success: Int?
        ) {
            // Only the "content" type does anything; null or any other type is ignored.
            when (type) {
                "content" -> GlobalScope.launch(Dispatchers.Main) {
                    val extraData = mutableMapOf<String, String>()
                    // A missing channel or success flag is left out of the extra data rather than sent
                    // empty.
                    if (shareKey != null) {
                        extraData["share_channel"] = shareKey
                    }
                    if (success != null) {
                        extraData["share_is_success"] = success.toString()
                    }
                    GrowingIoHelper.trackPage(
                        "share_content_v1",
                        context,
                        JsonCache.json,
                        extraData
                    )
                    // Clearing the cache after tracking means a later call sends null unless
                    // something sets the cache again.
                    JsonCache.json = null
                }
            }
        }
    }
}
