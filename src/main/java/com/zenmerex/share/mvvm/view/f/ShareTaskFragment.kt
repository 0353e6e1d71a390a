/*
 * Runs one social share from a fragment: startShare records the share parameters and sends a
 * ShareManager request with this fragment as callback, and the ShareCallback methods route the
 * outcome into finishShare. finishShare posts a channel result through the share router and
 * reports tracking through ShareSuccessRepository. Only on success with a non-empty source and id
 * does it also send the platform callback. Activity results reach ShareManager through a handler
 * registered on a BaseToolbarActivity host, and onCreate replays a share whose parameters were
 * stored while no activity was attached.
 */
package com.zenmerex.share.mvvm.view.f

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.share.IShareRouter
import com.zenmerex.router.share.ShareResultInfo
import com.zenmerex.share.mvvm.model.IShare
import app.network.Http
import app.navigation.ActivityUtils
import app.share.ShareCallback
import app.share.ShareManager
import app.share.success.ShareSuccessRepository
import app.share.success.ShareSuccessViewModel
import app.toast.ToastUtils

class ShareTaskFragment : Fragment(), ShareCallback {

    private val shareSuccessViewModel by lazy {
        ViewModelProvider(this).get(ShareSuccessViewModel::class.java)
    }

    private val logTag = "ShareTaskFragment"
    /**
     * Zero means no pending share; resumeShare replays only when this is non-zero and shareInfo is
     * set.
     */
    private var shareType: Int? = 0
    private var shareSource: String? = ""
    private var shareId: String? = ""
    private var shareExtra: String? = ""
    private var shareInfo: IShare.ShareInfo? = null
    /**
     * Failure path: a non-null, non-empty message is toasted on the UI thread, then the share is
     * finished as failed, which skips the platform callback.
     */
    override fun onShareResult(type: Int, result: Int, failedMessage: String?) {
        ActivityUtils.logObject("$logTag--result---onShareFailed->${type}+failedMessage---{failedMessage}")
        failedMessage?.let {
            activity?.runOnUiThread(ShowNonEmptyMessageRunnable(it))
        }
        finishShare(type, false)
    }

    /**
     * Success path; once the fragment is detached it is ignored, so nothing is posted or tracked.
     */
    override fun onIntentResult(type: Int, result: Int) {
        ActivityUtils.logObject("$logTag--result---onShareSuccess->${type}")
        if (!isDetached) {
            finishShare(type, true)
        }
    }

    /**
     * Only shows the message; unlike the other two callbacks it does not call finishShare, so
     * nothing is posted or tracked.
     */
    override fun onShareError(type: Int, result: Int, failedMessage: String?) {
        ActivityUtils.logObject("$logTag--result---onCancelShare->$type")
        showShareMessage(type, failedMessage)
    }

    /**
     * Only a BaseToolbarActivity host gets the handler; with any other host, activity results are
     * not forwarded to ShareManager from here, and each call adds another handler.
     */
    fun registerActivityResultListener() {
        activity?.let {
            ActivityUtils.logObject("handleActivityResult----$it")
            val baseToolbarActivity = it as? BaseToolbarActivity
            baseToolbarActivity?.let {
                ActivityUtils.logObject("handleActivityResult----$it")
                it.addCallBack(
                    ActivityResultHandler()
                )
            }
        }
    }

    class ActivityResultHandler : BaseToolbarActivity.ActivityCallBack() {
        override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
            ActivityUtils.logObject("ShareTaskFragment--result---onActivityResult-----requestCode--$requestCode--resultCode--$resultCode--->")
            // Results go to ShareManager first; a non-null Intent is then also passed as a new
            // intent, so both entry points see it.
            ShareManager.getInstance().onActivityResult(requestCode, resultCode, data)
            data?.apply {
                ShareManager.getInstance().onNewIntent(this)
            }
        }
    }

    fun showShareMessage(type: Int, failedMessage: String?) {
        // Type 5 suppresses this toast entirely, even when a message is given.
        if (type == 5) {
            return
        }
        failedMessage?.let {
            activity?.runOnUiThread(ShowMessageRunnable(it))
        }
    }

    private class ShowMessageRunnable(val message: String) : Runnable {
        override fun run() {
            ToastUtils.showToastNoGravity(message)

        }
    }

    /**
     * Unlike ShowMessageRunnable, an empty string shows no toast.
     */
    private class ShowNonEmptyMessageRunnable(val message: String) : Runnable {
        override fun run() {
            if (message.isNotEmpty()) {
                ToastUtils.showToastNoGravity(message)

            }

        }
    }

    // Share types: 1 QQ, 2 QZone, 3 WeChat session, 4 WeChat timeline, 5 Weibo
    fun postShareResult(type: Int, result: Boolean?) {
        // Unknown types fall back to "wechatSession"; for example type 2 gives "qzone" here while
        // getPlatformCode(2) gives "qq".
        val channel = when (type) {
            1 -> "qq"
            2 -> "qzone"
            3 -> "wechatSession"
            4 -> "wechatTimeline"
            5 -> "weibo"
            else -> "wechatSession"
        }
        // A null result posts nothing.
        result?.also {
            val shareResult = ShareResultInfo(channel, it)
            ActivityUtils.logObject("$logTag--result---handleH5ShareSuccess->${Http.getGson()?.toJson(shareResult)}")
            // If the router returns no sharePlatform target, the post is skipped.
            loadServer(this, IShareRouter::class.java).sharePlatform()
                ?.postValue(shareResult)
        }
    }

    fun resumeShare() {
        shareType?.also {
            // The if guards only the let below, so a zero type or a null shareInfo both mean no
            // replay.
            if (it != 0)
                shareInfo?.let { share ->
                    startShare(
                        shareSource,
                        shareId,
                        it,
                        share,
                        shareExtra
                    )
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result handler is registered before a stored share is replayed, so results of the
        // replayed share can reach ShareManager.
        registerActivityResultListener()
        resumeShare()
        clearShareState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the shared ShareManager instance whenever this view goes away.
        ShareManager.getInstance().reset()
        ActivityUtils.logObject("$logTag-------onDestroyView-")

    }

    fun finishShare(platform: Int, success: Boolean?) {
        postShareResult(platform, success)
        // Tracking runs for both outcomes, with 1 for success and 0 otherwise; for example a
        // failed type 4 share reports "wechat_album" with 0.
        ShareSuccessRepository.handleShareContent(
            shareSource,
            this,
            getTrackingName(platform),
            if (success == true) 1 else 0
        )
        // A false result stops here, so failed shares never reach shareCallback; a null result
        // continues like success.
        success?.apply {
            if (!this) {
                onDestroy()
                return@finishShare
            }
        }
        val source = shareSource
        val id = shareId
        // The platform callback needs source and id both non-null and non-empty; otherwise only
        // the result post and tracking happen.
        if (source != null && id != null && source.isNotEmpty() && id.isNotEmpty()) {
            ShareSuccessRepository.shareCallback(
                source,
                id,
                getPlatformCode(platform),
                shareExtra
            )
        }
        onDestroy()
    }

    fun startShare(
        source: String?,
        id: String?,
        type: Int,
        shareInfo: IShare.ShareInfo,
        extra: String?
    ) {
        // Fields are stored before the activity check, so a call made while no activity is
        // attached is kept for resumeShare to replay in onCreate.
        shareSource = source
        shareId = id
        shareType = type
        this.shareInfo = shareInfo
        shareExtra = extra
        //then config

        activity?.let {
            val shareRequest = ShareManager.getInstance().newRequest(it)
            shareRequest.setCallback(this)
            shareRequest.setMode(type)
            shareRequest.setContentType(100)
            shareRequest.setTitle(shareInfo.title)
            shareRequest.setWeiboTitle(shareInfo.weibo_title)
            shareRequest.setDescription(shareInfo.desc)
            shareRequest.setIcon(shareInfo.icon)
            shareRequest.setWebUrl(shareInfo.web_url)
            shareRequest.setMiniProgramUsername(shareInfo.miniprogram_username)
            shareRequest.setMiniProgramPath(shareInfo.miniprogram_path)
            shareRequest.setMiniProgramType(shareInfo.miniprogram_type)
            shareRequest.setMiniProgramCover(shareInfo.miniprogram_cover)
            shareRequest.setQqMiniProgramCover(shareInfo.qq_miniprogram_cover)
            shareRequest.setQqMiniProgramPath(shareInfo.qq_miniprogram_path)
            shareRequest.setQqMiniProgramType(shareInfo.qq_miniprogram_type)
            shareRequest.setQqMiniProgramUsername(shareInfo.qq_miniprogram_username)
            // Sent after every field is set; the outcome arrives later through this fragment's
            // ShareCallback methods.
            shareRequest.send()
            clearShareState()
        }
    }

    /**
     * Both QQ types map to "qq", both WeChat types to "weixin", 5 to "weibo" and any other type to
     * "friend".
     */
    fun getPlatformCode(type: Int): String {
        return when (type) {
            1, 2 -> "qq"
            3, 4 -> "weixin"
            5 -> "weibo"
            else -> "friend"
        }
    }

    /**
     * Unlike getPlatformCode, each of the five types gets its own name; unknown types give
     * "friend".
     */
    fun getTrackingName(type: Int): String {
        return when (type) {
            1 -> "qq_friend"
            2 -> "qq_zone"
            3 -> "wechat_friend"
            4 -> "wechat_album"
            5 -> "weibo"
            else -> "friend"
        }
    }

    fun clearShareState() {
    }

}
