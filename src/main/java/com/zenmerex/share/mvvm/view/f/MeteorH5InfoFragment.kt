package com.zenmerex.share.mvvm.view.f

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.growingio.android.sdk.utils.ThreadUtils
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.share.mvvm.view.dialog.MeteorH5DialogFragment
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import app.util.GsonToolsSingleTon
import app.util.ImageUtils
import app.toast.ToastUtils
import app.util.AppUtils as LogUtils
import app.share.ShareMenuAction as ShareType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView

class MeteorH5InfoFragment : BaseTabOptionSimpleFragment() {

    /**
     * Holds the media_share part of the last DOWNLOAD choice as a JSONObject. saveImage acts only
     * when it is a JSONObject with an "image" key, so it must be set before requestSavePermission
     * runs.
     */
    var shareData: Any? = null

    /**
     * Main-thread scope shared by the share, scheme and save work. It is cancelled in onDetach, so
     * any work still pending stops once the fragment leaves.
     */
    private var scope: CoroutineScope = MainScope()

    /**
     * Holds the fragment only weakly, so the bridge object registered on the WebView does not keep
     * a removed fragment alive.
     */
    @Keep
    class JsApi(var reference: WeakReference<MeteorH5InfoFragment>) {

        /**
         * 分享图片
         */
        @JavascriptInterface
        @Keep
        fun shareBase64Image(args: Any?, handler: CompletionHandler<Any>?) {
            LogUtils.i("handleH5ShareMedia----shareBase64Image")
            // Forwards the call only while the fragment still exists and is added. Otherwise the
            // call is dropped.
            reference.get().takeIf { it?.isAdded == true }?.handleH5ShareMedia(args, handler)
            // Completes the JS call right away with null, before the async decode and dialog run,
            // so the page receives no share result.
            handler?.complete(null)
        }
    }

    private fun handleH5ShareMedia(args: Any?, handler: CompletionHandler<Any>?) {
        scope.launch {
            LogUtils.i("handleH5ShareMedia----handleH5ShareMedia")
            // Arguments that are not a JSONObject cast to null. When parsing yields no data, the
            // launch ends without doing anything.
            val data = GsonToolsSingleTon.newInstance().strToBean((args as? JSONObject)?.toString(), IShare.ShareBase64Image::class.java)
            if (data != null) {
                // 耗时操作
                withContext(Dispatchers.IO) {
                    val localPath = ImageUtils.base64ToLocalPath(data.media_share?.image)
                    LogUtils.i("handleH5ShareMedia---localPath--$localPath")
                    // 主线程操作
                    withContext(Dispatchers.Main) {
                        MeteorShareOrInviteDialogFragment.show(childFragmentManager, localPath, data.media_share?.title
                        ) { shareReward ->
                            if (shareReward == ShareType.DOWNLOAD) {
                                // Only the DOWNLOAD choice leads on to saving the image.
                                handleShareImage(data)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleUrl(url: String): Boolean {
        if (!url.startsWith("handsome://")) {
            return false
        }
        when (url) {
            "handsome://goBoyFriendIM" -> {
                postIm()
                dismissParentDialog()
            }
            "handsome://goBoyFriendPoking" -> {
                postPoking()
                dismissParentDialog()
            }
            "handsome://boyFriendMakeDecision" -> {
                loadServer(this, IAiBoyFriend::class.java).fetchMakeDecision().postValue(true)
                dismissParentDialog()
            }
            "handsome://webpage?action=close" -> dismissParentDialog()
            else -> {
                // Unlisted handsome URLs are dispatched and leave the parent dialog open.
                ThreadUtils.runOnUiThread {
                    handleSchemeSkip(url)
                }
            }
        }
        return true
    }

    private fun dismissParentDialog() {
        // Dismisses only when the fragment is hosted in MeteorH5DialogFragment. Allowing state
        // loss lets this run after state has been saved.
        if (parentFragment is MeteorH5DialogFragment) (parentFragment as MeteorH5DialogFragment).dismissAllowingStateLoss()
    }

    /**
     * Sends camera mode 1 tagged 1. postIm sends mode 0 tagged 2.
     */
    fun postPoking() {
        val data = buildUnityData("setCameraMode", 1)
        loadServer(this, IAiBoyFriend::class.java).cocos2dH5JsBridgeData().postValue(Pair(1, data))
    }

    fun postIm() {
        val data = buildUnityData("setCameraMode", 0)
        loadServer(this, IAiBoyFriend::class.java).cocos2dH5JsBridgeData().postValue(Pair(2, data))
    }

    /**
     * Serialises an UnityNDataInfo, e.g. action "setCameraMode" with state 1, into a string.
     */
    fun buildUnityData(action: String, state: Int): String {
        return GsonToolsSingleTon.newInstance().beanToStr(IAiBoyFriend.UnityNDataInfo(action, IAiBoyFriend.DefaultParams(state)))
    }

    private fun handleSchemeSkip(url: String) {
        scope.launch {
            SchemeDispatcher.dispatch(url)
        }
    }

    fun loadH5Page() {
        (arguments?.getString("h5_url_key"))?.let {
            view?.findViewById<DWebView?>(R.id.dwb_h5)?.loadUrl(it)
        }
        view?.findViewById<DWebView?>(R.id.dwb_h5)?.setWebViewClient(object : WebViewClient() {
            // Both overloads apply the same rule: blank URLs go back to the WebView, handsome URLs
            // are consumed, and all others use the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                // 判断url是否为空
                if (url.isBlank()) return false
                // 拦截Url跳转执行App端逻辑
                if (handleUrl(url)) return true
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // 判断url是否为空
                if (url.isNullOrBlank()) return false
                // 拦截Url跳转执行App端逻辑
                if (handleUrl(url)) return true
                return super.shouldOverrideUrlLoading(view, url)
            }
        })
    }

    fun bindJsBridge() {
        // Does nothing if the view is not created yet, so this must run after the layout exists.
        view?.findViewById<DWebView?>(R.id.dwb_h5)?.addJavascriptObject(JsApi(WeakReference(this)), null)
    }

    fun setupViews() {
    }

    override fun initView(view: View?) {
    }

    override fun getLayoutId(): Int = R.layout.fragment_meteor_h5_layout

    override fun loadData() {
        // Runs after the view exists, since each step looks up dwb_h5 from view.
        loadH5Page()
        setupViews()
        bindJsBridge()
    }

    override fun onDetach() {
        super.onDetach()
        scope.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1111 -> {
                try {
                    // Only the first result, WRITE_EXTERNAL_STORAGE, decides whether to save.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        saveImage()
                    } else {
                        ToastUtils.show("保存图片需要读写权限哦~")
                    }
                } catch (e: Exception) {

                }
            }
            else -> {

            }
        }
    }

    fun saveImage() {
        // Reads shareData at launch time. A later handleShareImage call replaces it for any
        // following save.
        scope.launch {
            val json = shareData
            if (json is JSONObject) {
                if (!json.has("image")) return@launch
                if (ImageUtils.saveImageToAlbum(json.getString("image"))) {
                    ToastUtils.show("保存成功哦~")
                }
            }
        }
    }

    private fun handleShareImage(data: IShare.ShareBase64Image?) {
        val jsonString = GsonToolsSingleTon.newInstance().beanToStr(data?.media_share)
        if (jsonString != null) {
            // Stores the payload before the permission flow, because saveImage reads it from here.
            shareData = JSONObject(jsonString)
            requestSavePermission()
        }
    }

    fun requestSavePermission() {
        val context = AdjectiveInitiator.application
        // With no application context the check is skipped and the request goes straight to the
        // system.
        if (context != null) {
            val flag1 = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val flag2 = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            // Saves at once only when both read and write are already granted.
            if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                saveImage()
                return
            }
        }
        // Below API 23 no request is made, so nothing is saved when the check above did not pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 1111
            )
        }
    }
}
