package com.syverio.aiboyfriend.view.fragment

import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.growingio.android.sdk.utils.ThreadUtils
import com.syverio.aiboyfriend.R
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.scheme.SchemeDispatcher

import java.lang.ref.WeakReference

import app.util.ResourceUtils as DimensionUtils
import app.util.GsonUtils as JsonUtils
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.util.AppContextHolder
import androidx.lifecycle.viewModelScope
import app.util.launchActivity
import app.log.log as logInfo

import kotlinx.android.synthetic.main.fragment_ai_bf_unity_h5_layout.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.syverio.aiboyfriend.buildUnityJson as buildJsCall

class Cocos2dH5Fragment : BaseTabOptionSimpleFragment() {

    /** The heights the H5 page lays its own title out by (in dp), and the screen density. */
    @Keep
    data class NavigationStatusBarInfo(
        var nav_bar_height: Int,
        var status_bar_height: Int,
        var scale: Float
    )

    companion object {
        /**
         * A null url starts nothing. Otherwise the extras name this fragment class and store the
         * URL under "h5_url_key", the same key loadH5Page reads from the fragment arguments.
         */
        fun open(url: String?) {
            if (url != null) {
                val intent = Intent()
                intent.putExtra("fragment_name", Cocos2dH5Fragment::class.java.name)
                intent.putExtra("extra_not_title", true)
                intent.putExtra("h5_url_key", url)
                launchActivity(CommonShowFmActivity::class.java, intent)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_ai_bf_unity_h5_layout

    /**
     * addJsInterface runs before loadH5Page, so the JS object is registered before the page starts
     * loading.
     */
    override fun loadData() {
        adjustHeaderLayout()
        registerBackCallback()
        hideKeyboard()
        setupWebViewClient()
        addJsInterface()
        loadH5Page()
        setupBackIcon()
    }

    /**
     * Pins the header to the top of the root view with a top margin of the status bar height, so
     * it sits just below the status bar. Only the header and its back icon stay visible; the title
     * views are hidden.
     */
    private fun adjustHeaderLayout() {
        val header = cl_header
        val layoutParams = header?.layoutParams as? ConstraintLayout.LayoutParams
        // The !! throws if the root view is absent from the layout.
        layoutParams?.topToTop = ai_bf_bg_root?.id!!
        layoutParams?.topMargin = StatusBarUtils.getStatusBarHeight(context)
        header?.layoutParams = layoutParams

        cl_header?.visibility = View.VISIBLE
        tv_title?.visibility = View.GONE
        tv_bf_change?.visibility = View.GONE
        cl_title_container?.visibility = View.GONE

    }

    /**
     * The callback is added without a lifecycle owner, so it stays on the activity's dispatcher.
     * System back then asks the page through notifyNativeAndExit instead of closing at once.
     */
    private fun registerBackCallback() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                notifyNativeAndExit()
            }
        }
        requireActivity().onBackPressedDispatcher?.addCallback(callback)
    }

    /**
     * 原生主动触发的动作，用以通知Unity lifeCircle
     * @param action 动作名称
     * @param state 传递参数|状态位
     */
    private fun sendNativeLifeToUnity(action: String, state: Int) {
        // State is 0 from onResume and 1 from onDestroyView. Nothing is sent if the JSON
        // conversion returns null.
        val res = IAiBoyFriend.UnityNDataInfo(action, IAiBoyFriend.DefaultParams(state))
        val json = JsonUtils.getInstance().toJson(res)
        if (json != null) {
            logInfo("AIBFFigureFragment---handleNativeCallH5---json--$json")
            wv_unity_h5_info?.callHandler(
                "nativeCallUnityH5", arrayOf(json)
            ) { result: String? ->
                logInfo("AIBFFigureFragment---handleNativeCallH5---res--$result")
            }
        }
    }

    private fun hideHeader() {
        cl_header?.visibility = View.GONE
    }

    private fun hideKeyboard() {
        activity?.let {
            KeyboardUtils.hideKeyboard(it)
        }
    }

    /**
     * Both camera-mode methods post Pair(1, call) to the same shared bridge holder; they differ
     * only in mode 0 or 1.
     */
    private fun disableCameraMode() {
        val jsCall = buildJsCall("setCameraMode", 0)
        loadServer(IAiBoyFriend::class.java).cocos2dH5JsBridgeData().postValue(Pair(1, jsCall))
    }

    private fun enableCameraMode() {
        // 1、切换相机模式
        val jsCall = buildJsCall("setCameraMode", 1)
        loadServer(IAiBoyFriend::class.java).cocos2dH5JsBridgeData().postValue(Pair(1, jsCall))

    }

    private fun setupWebViewClient() {
        wv_unity_h5_info.webViewClient = object : WebViewClient() {

            // Returning true reports the render-process loss as handled. The web view is torn down
            // and the activity closed only when didCrash() is true; if the process was killed for
            // another reason, nothing else happens.
            @RequiresApi(Build.VERSION_CODES.O)
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                logInfo("onRenderProcessGone--------${detail?.didCrash()}")

                if (detail?.didCrash() == true && view != null) {
                    destroyWebView(view)
                    activity?.finish()
                }
                return true
            }

            // Returning true stops the web view from loading the URL itself, and false lets it
            // load normally.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val overrideUrl = request?.url.toString()

                if (overrideUrl.isNullOrBlank()) {
                    return false
                }
                if (handleUrlLoading(overrideUrl)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // This older overload runs the same checks on the plain URL string.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url.isNullOrBlank()) {
                    return false
                }
                if (handleUrlLoading(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * 原生处理 JS交互
     */
    @Keep
    class JsApi(
        /**
         * 不愿意头Activity间的内存管理，用户用弱引用来容器管理
         */
        var reference: WeakReference<Cocos2dH5Fragment>
    ) {
        /**
         * 原生环境
         */
        @Keep
        @JavascriptInterface
        fun getNavBarInfo(data: Any?): String {
            // Converts the 44dp resource and the status-bar pixel height to dp, and adds the
            // density as scale. The result is returned to the page as JSON with the field names
            // nav_bar_height, status_bar_height and scale. The data argument is ignored.
            val navbarHeight = DimensionUtils.pxToDp(
                AppContextHolder.getContext(),
                DimensionUtils.getDimensionPixelSize(R.dimen.dp_44)
            )
            val statusBarHeight = DimensionUtils.pxToDp(
                AppContextHolder.getContext(),
                StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext())
            )
            val scale = DimensionUtils.getDensity()
            val info = NavigationStatusBarInfo(navbarHeight, statusBarHeight, scale)
            val mNavBarInfo = Gson().toJson(info)
            logInfo("--getNavBarInfo----$mNavBarInfo")
            return mNavBarInfo
        }

        @Keep
        @JavascriptInterface
        fun hideNav(data: Any?) {
            logInfo("hideNav")
            // The view change is posted to the UI thread. The isAdded check skips it if the
            // fragment was collected or detached in the meantime.
            ThreadUtils.runOnUiThread(Runnable {
                reference.get()?.let {
                    if (it.isAdded) {
                        it.hideHeader()
                    }
                }
            })

        }

        @Keep
        @JavascriptInterface
        fun unityH5CallNative(data: Any?) {
            // handleUnityCall moves the work into viewModelScope, which runs on the main
            // dispatcher, so this method needs no thread switch.
            reference.get()?.let {
                if (it.isAdded) {
                    it.handleUnityCall(data)
                }
            }
        }
    }


    private fun addJsInterface() {
        // The object is registered with a null namespace.
        wv_unity_h5_info?.addJavascriptObject(JsApi(WeakReference(this)), null)
    }

    private fun loadH5Page() {
        wv_unity_h5_info?.visibility = View.VISIBLE
        iv_bf_bg?.visibility = View.GONE
        wv_unity_h5_info?.settings?.let {
            // File URLs may read other files, but they may not read content from any origin.
            it.allowFileAccess = true
            it.allowFileAccessFromFileURLs = true
            it.allowUniversalAccessFromFileURLs = false
        }
        arguments?.getString("h5_url_key")?.let {
            wv_unity_h5_info?.loadUrl(it)
            // Each loaded URL is also reported to the remote log.
            loadServer(IRemoteLog::class.java).reportLog("ai_bf_cocos2d_load_path_query_key", "url--", it)
        }
    }

    /**
     * The lifecycle message is sent before destroyWebView, because the destroyed view can no
     * longer deliver it to the page.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sendNativeLifeToUnity("nativeLife", 1)
        destroyWebView(wv_unity_h5_info)
    }

    override fun onResume() {
        super.onResume()
        sendNativeLifeToUnity("nativeLife", 0)
    }

    /**
     * Detaches the view from its parent before destroying it. JavaScript is disabled and history
     * and content are cleared first, so the page does not keep running during teardown.
     */
    private fun destroyWebView(mWebView: WebView?) {
        if (null != mWebView) {
            val parent = mWebView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mWebView)
            }
            mWebView.stopLoading()
            val settings = mWebView.settings
            settings.javaScriptEnabled = false
            mWebView.clearHistory()
            mWebView.clearView()
            mWebView.removeAllViews()
            mWebView.destroy()
        }
    }

    private fun handleUrlLoading(controlUrl: String): Boolean {
        logInfo("handleOverrideUrlLoading----url------$controlUrl")
        when {
            controlUrl.startsWith("handsome://") -> {
                when (controlUrl) {
                    "handsome://webpage?action=close" -> {
                        activity?.finish()
                        return true
                    }
                    "handsome://goBoyFriendIM" -> {
                        disableCameraMode()

                        activity?.finish()
                        return true

                    }
                    "handsome://goBoyFriendPoking" -> {
                        enableCameraMode()

                        activity?.finish()
                        return true

                    }
                    "handsome://boyFriendMakeDecision" -> {
                        // Posts true to the decision holder before the screen closes, so an
                        // observer elsewhere can react.
                        loadServer(IAiBoyFriend::class.java).fetchMakeDecision().postValue(true)


                        activity?.finish()
                        return true
                    }
                }

                ThreadUtils.runOnUiThread(Runnable {
                    dispatchScheme(controlUrl)
                })
                return true
            }
            else -> {
                // http 类型目前先走系统
                return !(controlUrl.startsWith("http://") || controlUrl.startsWith("https://"))
            }
        }
    }

    /**
     * Sends an exit request to the page and waits 200 ms. If the page answers within that time,
     * canFinish becomes false and closing is left to the page, for example through "backClose" or
     * the close URL. With no answer, the activity finishes itself.
     */
    private fun notifyNativeAndExit(action: String = "canExit") {
        val res = IAiBoyFriend.UnityNDataInfo(action, Any())
        val json = JsonUtils.getInstance().toJson(res)
        if (json != null) {

            logInfo("handleNativeCallH5---res--$json")
            viewModel.viewModelScope.launch {
                var canFinish = true
                wv_unity_h5_info?.callHandler(
                    "nativeCallUnityH5", arrayOf(json)
                ) { _: String? ->
                    canFinish = false
                }

                delay(200)
                // 如果没有回应，自己finish
                if (canFinish) {
                    activity?.finish()
                }
            }
        }
    }

    private fun dispatchScheme(url: String) {
        viewModel.viewModelScope.launch {
            SchemeDispatcher.dispatch(url)
        }
    }

    /**
     * 处理H5call过来的数据
     */
    private fun handleUnityCall(data: Any?) {
        viewModel.viewModelScope.launch {
            logInfo("Cocos2dH5Fragment---handleUnityH5CallNative--------${data}")

            // A non-String payload becomes null, so fromJson gets no input. Only the "backClose"
            // action does anything; every other action is only logged.
            val res = JsonUtils.getInstance().fromJson(data as? String, IAiBoyFriend.UnityNDataInfo::class.java)
            res?.let {
                logInfo("Cocos2dH5Fragment---handleUnityH5CallNative--action----${it.action}")

                if (res.action == "backClose") {
                    activity?.finish()
                }

            }
        }
    }

    private fun setupBackIcon() {
        // The on-screen back icon follows the same exit path as system back.
        icon_back.setOnClickListener {
            notifyNativeAndExit()
        }
    }

    override fun initView(rootView: View) {
        // Do nothing
    }
}
