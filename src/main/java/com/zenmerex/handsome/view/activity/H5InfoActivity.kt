/*
 * Shows a web page inside a DWebView and gives its scripts a bridge to native features such as
 * title bar styling, image saving, share panels, notifications and session refresh. onCreate runs
 * initViews, which registers the JsApi bridge before loadIntentUrl loads the intent's h5_url, so
 * the page has the bridge on its first load. JsApi methods hold the activity only weakly and
 * forward to activity methods that move to the main thread through scope or View.post. The
 * activity keeps state across calls: currentUrl, shareContent, the pendingData/pendingCallback
 * pair for the permission round trip, and sharePanelCallback, which is answered in onResume once a
 * share result is observed. The companion keeps a list of live instances so one page can refresh
 * the session of all of them.
 */
package com.zenmerex.handsome.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.zenmerex.account.model.AccountApi
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.h5.IH5PostNotification
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.router.scheme.SchemeGoto
import com.zenmerex.router.scheme.UrlParse
import com.zenmerex.router.share.IShareRouter
import com.zenmerex.router.share.ShareResultInfo
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import app.util.ResourceUtils as DensityUtils
import app.util.MediaUtils2
import app.util.AppInfo as PackageUtils
import app.util.StatusBarUtils
import app.util.UriUtils
import app.util.WindowResizeHelper
import app.util.AppContextHolder
import app.common.util.toDrawable
import app.common.util.toPixX
import app.toast.ToastUtils
import app.network.Http
import app.navigation.logObject
import app.social.api.DailyPaperApi
import app.navigation.startActivityFromContext as startActivity
import app.toolbar.BaseToolbar
import wendu.dsbridge.CompletionHandler as CompletionCallback
import wendu.dsbridge.OnReturnValue as ReturnValueCallback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference
import wendu.dsbridge.DWebView

class H5InfoActivity : BaseToolbarActivity() {

    /**
     * Set when the page navigates to the login or bind-phone scheme; the next onResume clears it
     * and refreshes the page once.
     */
    private var waitingForLogin: Boolean = false // 标记等待登录跳转回来

    /**
     * Callback from a share-panel bridge call; handlePlatformShareView completes it at most once
     * with the share result as JSON and then drops it.
     */
    private var sharePanelCallback: CompletionCallback<Any>? = null

    /**
     * Volatile so that a write from refreshWebView's coroutine is seen by readers such as
     * isCanPreview in the chrome client callbacks.
     */
    @Volatile
    var currentUrl: String? = null //图片预览会根据url进行判断

    /**
     * Latest result delivered by observeSharePlatform; cleared after it has been sent back to the
     * page.
     */
    var shareResultInfo: ShareResultInfo? = null

    /**
     * Native share data, from the intent extra or fetched by handleDailyShare; when set, the share
     * button uses it instead of asking the page.
     */
    var shareContent: ContentApi.Share? = null

    /**
     * The save-image payload and its callback are held here across the runtime permission request
     * so handleSaveImage can still answer the page after onRequestPermissionsResult.
     */
    var pendingData: Any? = null
    var pendingCallback: CompletionCallback<Any>? = null

    /**
     * Only created when the url asks for window resizing; detached in onDestroy.
     */
    private var windowResizeHelper: WindowResizeHelper? = null

    /**
     * When is_hide_nav is true the bar collapses; otherwise the status bar height is passed, which
     * applyTitleBarHeight only uses to choose the visible branch.
     */
    private fun initTitleBar() {
        val bundle = intent.extras
        if (bundle != null && bundle.getBoolean("is_hide_nav")) {
            applyTitleBarHeight(0)
        } else {
            applyTitleBarHeight(DensityUtils.getStatusBarHeight(this))
        }
    }

    /**
     * The argument works only as a switch: 0 gives a 1 px bar with no title text and no back icon,
     * any other value gives a dp_44 bar with the back arrow. For example, a status bar of 66 px
     * passed in still yields a dp_44 bar, not a 66 px one. The top margin is always the status bar
     * height.
     */
    private fun applyTitleBarHeight(height: Int) {
        val layoutParams = findViewById<View>(R.id.title_bar).layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.topToTop = findViewById<ConstraintLayout>(R.id.h5_root_view).id
        // One pixel rather than 0, because ConstraintLayout reads a 0 size as MATCH_CONSTRAINT
        // instead of an empty bar.
        layoutParams?.height = if (height == 0) {
            1
        } else {
            R.dimen.dp_44.toPixX()
        }
        layoutParams?.topMargin = DensityUtils.getStatusBarHeight(this)
        findViewById<View>(R.id.title_bar).layoutParams = layoutParams
        findViewById<View>(R.id.title_bar).visibility = View.VISIBLE
        if (height == 0) {
            // Passing the status bar height keeps the page just below the status bar instead of at
            // the very top.
            setStatusBarVisible(false, DensityUtils.getStatusBarHeight(this))
            findViewById<TextView>(R.id.toolbar_title_tv).text = ""
            findViewById<ImageView>(R.id.toolbar_back_btn).setImageDrawable(null)
        } else {
            findViewById<ImageView>(R.id.toolbar_back_btn).setImageDrawable(R.drawable.left_black_arrow.toDrawable())
        }
    }

    /**
     * Each call replaces the view's previous listener, so a new menu action overrides the old one.
     */
    private fun bindClickAction(view: View, s: String) {
        view.setOnClickListener {
            SchemeGoto.handleSchemeGoto(s)
        }
    }

    /**
     * JsApi keeps the activity in a WeakReference, so the bridge object alone does not keep a
     * finished activity reachable.
     */
    private fun initJsBridge() {
        findViewById<DWebView>(R.id.wv_h5_info)?.addJavascriptObject(JsApi(this), null)
    }

    /**
     * Sets the web view's top margin. With visible true and no override, the margin is status bar
     * plus dp_44, e.g. 66 + 132 = 198 px; with visible false it is 0. A positive statusBarSize
     * replaces either value.
     */
    private fun setStatusBarVisible(visible: Boolean, statusBarSize: Int? = null) {
        val statusBarHeight = DensityUtils.getStatusBarHeight(this)
        val titleBarHeight: Int
        if (visible) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE)
            StatusBarUtils.setStableLayout(this)
            titleBarHeight = statusBarHeight + R.dimen.dp_44.toPixX()
        } else {
            StatusBarUtils.clearTranslucentForContext(this)
            titleBarHeight = 0
        }
        // Null or non-positive sizes fall back to the computed height; hideNav's path passes the
        // status bar height here.
        val titleSkin = if (statusBarSize == null || statusBarSize <= 0) {
            titleBarHeight
        } else {
            statusBarSize
        }
        val layoutParams =
            findViewById<DWebView>(R.id.wv_h5_info)?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.topToTop = findViewById<ConstraintLayout>(R.id.h5_root_view).id
        layoutParams?.topMargin = titleSkin
        findViewById<DWebView>(R.id.wv_h5_info)?.layoutParams = layoutParams
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configWebView() {
        (findViewById<DWebView>(R.id.wv_h5_info).settings).run {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = true   //设置WebView是否使用预览模式加载界面。
            useWideViewPort = true   //与setLoadWithOverviewMode配合，
            saveFormData = true
            javaScriptCanOpenWindowsAutomatically = true   //允许使用js打开window
            loadsImagesAutomatically = true //是否自动加载图片
            setUseWideViewPort(true);//设置此属性，可任意比例缩放。 大视图模式
            mediaPlaybackRequiresUserGesture = false // 允许视频自动播放

            // mixedContentMode exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            // This is a static switch and applies to every WebView in the process, not just this
            // one.
            WebView.setWebContentsDebuggingEnabled(false)

            pluginState = WebSettings.PluginState.ON
        }
        // The chrome client drives title text, the image click injection at full progress and
        // fullscreen video.
        findViewById<DWebView>(R.id.wv_h5_info).webChromeClient = H5WebChromeClient(this)
        findViewById<DWebView>(R.id.wv_h5_info).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                // Returning false lets the WebView load the url itself.
                if (url.isBlank()) {
                    return false
                }
                // True means handleUrl consumed the url, so the WebView does not navigate to it.
                if (handleUrl(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Older platform versions call this overload instead of the request-based one.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url.isNullOrBlank()) {
                    return false
                }
                if (handleUrl(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * Asks the page's shareConfig handler for share data. If the reply has share_data_v2, that
     * config is shown through the V2 panel and the flat fields are ignored. Otherwise missing keys
     * stay empty; "" + value turns any JSON value into text, e.g. 5 becomes "5" and a JSON null
     * becomes "null".
     */
    private fun registerShareConfig() {
        findViewById<DWebView>(R.id.wv_h5_info)?.callHandler("shareConfig", ReturnValueCallback<JSONObject> {
            var title = ""
            var desc = ""
            var link = ""
            var imgUrl = ""
            if (it.has("title")) {
                title = "" + it["title"]
            }
            if (it.has("desc")) {
                desc = "" + it["desc"]
            }
            if (it.has("link")) {
                link = "" + it["link"]
            }
            if (it.has("imgUrl")) {
                imgUrl = "" + it["imgUrl"]
            }

            if (it.has("share_data_v2")) {
                handleOnMainShowSharePanelV2(it.getJSONObject("share_data_v2"))
                return@ReturnValueCallback
            }
            // ShareInfo is positional: description, image, then fixed filler values, title, the
            // constant 2 and the link; the same order is used in handleShareContent and
            // handleShowSharePanel.
            MeteorShareOrInviteDialogFragment.showShare(
                this,
                IShare.ShareInfo(desc, imgUrl, "", "", 0, "", false, title, 2, link)
            )
        })
    }

    /**
     * Exchanges currentUrl for a token-bearing url through transferToken with page=custom. A null
     * response, an ec other than 0 or missing data or url ends the coroutine and leaves the
     * current page as it is. On success currentUrl is replaced first, so later preview checks and
     * refreshes use the new url; the page is then loaded, reloaded 100 ms later, and the IIm
     * interval is started.
     */
    fun refreshWebView() {
        val url = currentUrl ?: return
        scope.launch {
            val queryMap = LinkedHashMap<String, String>().apply {
                this["page"] = "custom"
                this["url"] = url
            }

            val response = Http.create(AccountApi::class.java).transferToken(queryMap)

            // A null response makes ec null, which is not 0, so this also covers a failed request.
            if (response?.ec != 0) return@launch

            val info = response?.data ?: return@launch

            val urlWithToken = info.url ?: return@launch

            "H5Info-----handleRefreshWebView--url----$urlWithToken".logObject()
            currentUrl = urlWithToken

            findViewById<DWebView>(R.id.wv_h5_info)?.setVisibility(View.VISIBLE)

            findViewById<DWebView>(R.id.wv_h5_info)?.loadUrl(urlWithToken)

            delay(100)
            findViewById<DWebView>(R.id.wv_h5_info)?.reload()
            loadServer(IIm::class.java).startInterval()
        }
    }

    /**
     * Without an h5_url extra nothing loads and currentUrl stays null, so isCanPreview is false
     * and refreshWebView returns at once. The cache is cleared before the first load; the daily
     * share lookup and the fullscreen check also start from this url.
     */
    private fun loadIntentUrl() {
        intent.extras?.getString("h5_url")?.let { url ->
            url.logObject()
            currentUrl = url
            "H5Info-----webViewLoad--url----$currentUrl".logObject()
            handleDailyShare(url)
            findViewById<DWebView>(R.id.wv_h5_info)?.clearCache(true)
            findViewById<DWebView>(R.id.wv_h5_info)?.setVisibility(View.VISIBLE)
            findViewById<DWebView>(R.id.wv_h5_info)?.loadUrl(url)
            handleHideTitleFromUrl(url)
        }
    }

    /**
     * Runs at each 100 percent progress: after 200 ms it checks the preview flag again, then
     * injects a script that collects each img's data-src into an array and sets an onclick calling
     * window.imageListener.openMultiMediaPreview with the clicked source and the whole array.
     * Assigning onclick replaces any earlier handler, so repeated injection does not stack
     * handlers.
     */
    private fun addImageClickListener(
        webView: WebView?
    ) {
        scope.launch {
            //这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
            delay(200)
            if (!isCanPreview()) {
                return@launch
            }

            // evaluateJavascript exists from KitKat; older versions run the same script as a
            // javascript: url.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView?.evaluateJavascript(
                    "javascript:(function(){\n                       " +
                            "var multiMedias = document.querySelectorAll('img'); \n                       " +
                            "var array=new Array();\n                      " +
                            "for(var i=0;i<multiMedias.length;i++) {  \n                            " +
                            "array[i]=multiMedias[i].getAttribute('data-src');\n                            " +
                            "multiMedias[i].onclick=function(){ \n                            " +
                            "window.imageListener.openMultiMediaPreview(this.getAttribute('data-src'),array);  \n                                                             } \n                                                             }\n                                        }\n                            )()\n" +
                            "                ", null
                )
            } else {
                webView?.loadUrl(
                    "javascript:(function(){\n                       " +
                            "var multiMedias = document.querySelectorAll('img'); \n                       " +
                            "var array=new Array();\n                      " +
                            "for(var i=0;i<multiMedias.length;i++) {  \n                            " +
                            "array[i]=multiMedias[i].getAttribute('data-src');\n                            " +
                            "multiMedias[i].onclick=function(){ \n                            " +
                            "window.imageListener.openMultiMediaPreview(this.getAttribute('data-src'),array);  \n                                                             } \n                                                             }\n                                        }\n                            )()\n" +
                            "                "
                )

            }

        }

    }

    private fun isCanPreview(): Boolean {
        currentUrl?.let {
            return it.contains(CAN_PREVIEW_PARAM)
        }
        return false
    }

    /**
     * Both read and write storage must be granted to save at once. If the application from
     * AdjectiveInitiator is null, both values stay DENIED and the request path is taken.
     */
    private fun checkStoragePermission() {
        var writePermission = PackageManager.PERMISSION_DENIED
        var readPermission = PackageManager.PERMISSION_DENIED
        AdjectiveInitiator.application?.let {
            writePermission = ContextCompat.checkSelfPermission(
                it,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            readPermission =
                ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            handleSaveImage()

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1111 is the one matched in onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 1111
                )
            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1111) {
            try {
                // Only the first result decides, which is write storage since it is requested
                // first. Exceptions from the save path or the callback are swallowed.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取权限成功
                    handleSaveImage()
                } else {
                    ToastUtils.showToastCatching("保存图片需要读写权限哦~")
                    pendingCallback?.complete(false)
                }
            } catch (ex: Exception) {
            }
        }

    }

    /**
     * The share button prefers native shareContent; without it, each tap asks the page again
     * through registerShareConfig.
     */
    private fun bindToolbarActions() {
        findViewById<ImageView>(R.id.toolbar_back_btn).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_h5_share).setOnClickListener {
            if (shareContent != null) {
                handleShareContent(shareContent)
            } else {
                registerShareConfig()
            }
        }
    }

    /**
     * Needs the _shareid query parameter; when the fetched config has data it becomes shareContent
     * and the share button is shown. A url without the parameter, or a response without data,
     * changes nothing.
     */
    private fun handleDailyShare(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        scope.launch {
            val queryMap = UrlParse.getUrlParams(url) ?: return@launch
            val shareId = queryMap[SHARE_ID_PARAM] ?: return@launch
            val response = Http.create(DailyPaperApi::class.java).fetchShareConfig(shareId)
            if (response?.data != null) {
                val data = response.data ?: return@launch
                shareContent = data
                // post runs the visibility change on the view's UI thread whatever thread the
                // coroutine is on.
                findViewById<ImageView>(R.id.iv_h5_share)?.post {
                    findViewById<ImageView>(R.id.iv_h5_share)?.visibility = View.VISIBLE
                }
            }
        }


    }

    /**
     * The view is removed from its parent and stopped before destroy, which comes last since the
     * WebView must not be used after it.
     */
    private fun releaseWebView(webView: WebView?) {
        webView?.let {
            val parent = it.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(it)
            }
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            it.destroy()
        }
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply { layoutRes = -1 }
    }

    /**
     * Order matters: the margin is set first, initTitleBar may then change it, the bridge is added
     * before loadIntentUrl loads the page, and a _fullscreen=1 url finally sets the margin to 0.
     * instances.add pairs with the remove in onDestroy.
     */
    private fun initViews() {
        setStatusBarVisible(true)
        observeSharePlatform()
        initJsBridge()
        initTitleBar()
        configWebView()
        bindToolbarActions()
        loadIntentUrl()
        loadShareExtra()
        initWindowResizer()
        instances.add(this)
    }

    /**
     * A url containing _fullscreen=1 puts the page at the top with no margin; other urls keep the
     * current layout.
     */
    private fun handleHideTitleFromUrl(url: String?) {
        if (url == null) {
            return
        }
        if (url.contains(FULLSCREEN_PARAM)) {
            setStatusBarVisible(false)
        }
    }

    /**
     * Each key is applied on its own, so the page may send any subset. Colors go through
     * Color.parseColor, e.g. "#FF66FF". transparent_background false only gives the title text a
     * white background.
     */
    private fun handleNavigationBar(data: Any?) {
        scope.launch {
            (data as? JSONObject)?.let {
                "----handleNavigationBar-------$it".logObject()
                if (it.has("transparent_background")) {
                    if (it.optBoolean("transparent_background")) {
                        setStatusBarVisible(false)
                        findViewById<View>(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT)
                    } else {
                        findViewById<TextView>(R.id.toolbar_title_tv).setBackgroundColor(Color.WHITE)
                    }
                }
                if (it.has("bar_background")) {
                    (it.optString("bar_background"))?.let { bcolor ->
                        findViewById<View>(R.id.title_bar).setBackgroundColor(
                            Color.parseColor(
                                bcolor
                            )
                        )
                    }

                }

                if (it.has("icon_color")) {
                    it.optString("icon_color")?.let { iColor ->
                        findViewById<ImageView>(R.id.toolbar_back_btn).setColorFilter(
                            Color.parseColor(
                                iColor
                            )
                        )
                        findViewById<ImageView>(R.id.iv_h5_share).setColorFilter(Color.parseColor(iColor))
                    }

                }
                if (it.has("title_color")) {
                    (it.optString("title_color"))?.let { tColor ->
                        findViewById<TextView>(R.id.toolbar_title_tv).setTextColor(
                            Color.parseColor(
                                tColor
                            )
                        )
                    }

                }

            }

        }

    }

    /**
     * Bridge methods are called off the main thread, so showing the panel is moved to
     * Dispatchers.Main.
     */
    private fun handleOnMainShowSharePanel(data: Any?, callback: CompletionCallback<Any>?) {
        scope.launch(Dispatchers.Main) {
            handleShowSharePanel(data, callback)
        }
    }

    /**
     * A failure while parsing or showing the V2 config reaches the handler, which only logs the
     * message.
     */
    private fun handleOnMainShowSharePanelV2(data: Any?) {
        val handler = CoroutineExceptionHandler { _, exception ->
            "handleOnMainShowSharePanelV2--${exception.message}".logObject()
        }
        scope.launch(Dispatchers.Main + handler) {
            handleShowSharePanelV2(data)
        }
    }

    /**
     * Opens the scheme url with ACTION_VIEW; if no app can handle it, startActivity throws and a
     * toast is shown instead.
     */
    private fun handleOpenAliPay(data: String) {
        scope.launch {
            try {
                val aliOpenBrowser = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(data)
                )
                this@H5InfoActivity.startActivity(aliOpenBrowser)
            } catch (ex: Exception) {
                ToastUtils.showToastCatching("您没有安装支付宝哦~")
            }
        }
    }

    /**
     * Callbacks read the activity through activityRef and stop when it is gone or finishing.
     * customView and customViewCallback hold the fullscreen view the page is showing, at most one
     * at a time.
     */
    internal class H5WebChromeClient(mH5InfoActivity: H5InfoActivity) : WebChromeClient() {
        private val h5Activity = mH5InfoActivity
        private val activityRef = WeakReference(h5Activity)
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            "---onProgressChanged--newProgress---$newProgress".logObject()
            val activity = activityRef.get()
            if (activity?.isFinishing == true) {
                return
            }
            // Full progress is the cue to inject the image click script.
            if (newProgress == 100) {
                activity?.addImageClickListener(view)
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            "---onReceivedTitle--url-${view.url}".logObject()
            "---onReceivedTitle---$title".logObject()
            val hideNav = if (activity.intent?.extras != null) {
                activity.intent.extras?.getBoolean("is_hide_title")
            } else {
                null
            }
            if (activity.isCanPreview() || hideNav == true) {
                //当前网页可以图片预览 或者需要隐藏title
                activity.findViewById<TextView>(R.id.toolbar_title_tv)?.text = ""
            } else {
                if (!(view.url.contains(title))) {
                    activity.findViewById<TextView>(R.id.toolbar_title_tv)?.text = title
                } else {
                    activity.findViewById<TextView>(R.id.toolbar_title_tv)?.text = ""
                }
            }
        }

        /**
         * Restores the web view and portrait orientation after fullscreen video. With no custom
         * view it returns right after showing the web view, so super is not called in that case.
         */
        override fun onHideCustomView() {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                activity.findViewById<WebView>(R.id.wv_h5_info)?.setVisibility(View.VISIBLE)
                customView ?: return
                customView!!.setVisibility(View.GONE)
                activity.findViewById<ConstraintLayout>(R.id.h5_root_view)?.removeView(customView)
                customViewCallback!!.onCustomViewHidden()
                customView = null
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            super.onHideCustomView()
        }

        /**
         * A second request while one view is shown is turned down by calling its callback at once.
         * Otherwise the view is added to the root, the web view is hidden and the screen is turned
         * to landscape; onConfigurationChanged then sets the fullscreen flags.
         */
        override fun onShowCustomView(view: View?, callback: CustomViewCallback) {
            super.onShowCustomView(view, callback)
            customView?.let {
                callback.onCustomViewHidden()
                return
            }
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            customView = view
            activity.findViewById<ConstraintLayout>(R.id.h5_root_view)?.addView(customView)
            customViewCallback = callback
            activity.findViewById<WebView>(R.id.wv_h5_info)?.setVisibility(View.GONE)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }


    }

    private fun handleUrl(url: String): Boolean {

        if (url.startsWith("handsome://")) {
            if (url == "handsome://webpage?action=close") {
                finish()
                return true
            }
            if (url == "handsome://webpage?action=unregistered") {
                loadServer<IAccount>().doLogout<Any>()
                finish()
                return true
            }
            if (url == "handsome://login" || url == "handsome://bindPhone") {
                waitingForLogin = true

            }
            runOnUiThread { handleSchemeSkip(url) }

            return true
        } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
            runOnUiThread { handleOpenAliPay(url) }
            return true
        }

        // A true result here stops the WebView from loading the url.
        val intent = UriUtils.parseIntent(url)
        return !UriUtils.isHandled(intent)
    }


    /**
     * 显示登录状态
     * 当去登录时
     */
    override fun onResume() {
        super.onResume()
        // The page is refreshed only after a login trip; the share result check runs on every
        // resume.
        refreshIfWaiting()
        handlePlatformShareView()
    }

    private fun refreshIfWaiting() {
        // The flag is cleared before refreshing so each login trip refreshes once.
        if (waitingForLogin) {
            waitingForLogin = false
            refreshWebView()
        }
    }

    /**
     * If no result has arrived yet, waits 2 s for the observer to deliver one. The page is
     * answered only when both a result and a callback exist, and both are then cleared so one
     * result answers one panel. A result with no waiting callback stays stored.
     */
    private fun handlePlatformShareView() {
        scope.launch {
            if (shareResultInfo == null) {
                delay(2000)
            }
            val info = shareResultInfo ?: return@launch
            val h = sharePanelCallback ?: return@launch
            val json = Http.gson?.toJson(info)
            "share---info----$json".logObject()
            h.complete(json)
            sharePanelCallback = null
            shareResultInfo = null
        }

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always closes the activity, whatever the web history; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

    /**
     * Releases the resizer and web view and drops this instance so reloadWebViewSession no longer
     * reaches it.
     */
    override fun onDestroy() {
        super.onDestroy()
        windowResizeHelper?.detach()
        releaseWebView(findViewById<DWebView>(R.id.wv_h5_info))
        instances.remove(this)
    }

    /**
     * Both custom actions are hidden first, so each config replaces the previous one. A non-empty
     * icon ends the method before the title is read, and only "MenuItem_Icon_More" shows the icon
     * button; any other non-empty icon leaves both hidden.
     */
    private fun handleRightMenu(data: Any?) {
        findViewById<ImageView>(R.id.iv_h5_custom_action).visibility = View.GONE
        findViewById<TextView>(R.id.tv_h5_custom_action).visibility = View.GONE
        (data as? JSONObject)?.let {
            "handleRightMenu------$data".logObject()
            if (it.has("icon")) {
                val icon = it.getString("icon")
                if (icon.isNotEmpty()) {
                    if (icon == "MenuItem_Icon_More") {
                        findViewById<ImageView>(R.id.iv_h5_custom_action).visibility = View.VISIBLE
                        if (it.has("action")) {
                            val action = it.getString("action")
                            action?.let { act ->
                                bindClickAction(
                                    findViewById<ImageView>(R.id.iv_h5_custom_action),
                                    act
                                )
                            }

                        }
                    }
                    return
                }
            }

            // Title path: shows the text button, with an optional text color and click action.
            if (it.has("title")) {
                val title = it.getString("title")
                if (title.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_h5_custom_action).text = title
                    findViewById<TextView>(R.id.tv_h5_custom_action).visibility = View.VISIBLE
                    if (it.has("color")) {
                        val color = it.getString("color")
                        if (color.isNotEmpty()) {
                            findViewById<TextView>(R.id.tv_h5_custom_action).setTextColor(Color.parseColor(color))
                        }
                    }
                    if (it.has("action")) {
                        val action = it.getString("action")
                        action?.let { act ->
                            bindClickAction(
                                findViewById<TextView>(R.id.tv_h5_custom_action),
                                act
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * View changes need the main thread, and bridge calls arrive on another one.
     */
    private fun handleRightMenuOnMainThread(data: Any?) {
        scope.launch(Dispatchers.Main) {
            handleRightMenu(data)
        }
    }

    /**
     * Decodes the base64 "image" field of pendingData. The callback gets true on success, with a
     * toast, and false on failure; if the data is not a JSONObject or has no image key, it is not
     * completed.
     */
    private fun handleSaveImage() {
        scope.launch {
            (pendingData as? JSONObject)?.let {
                val images = it.has("image")
                if (images) {
                    val base64 = it.getString("image")
                    val saveSuccess = MediaUtils2.saveBase64Image(base64)
                    if (saveSuccess) {
                        ToastUtils.showToastCatching("保存成功哦~")
                        pendingCallback?.complete(true)
                    } else {
                        pendingCallback?.complete(false)
                    }
                }
            }
        }

    }

    /**
     * A later call replaces any pending data and callback, so only the latest request is answered.
     */
    private fun prepareSaveImage(data: Any?, callback: CompletionCallback<Any>?) {
        pendingData = data
        pendingCallback = callback
        checkStoragePermission()
    }

    /**
     * Dispatch runs in scope so the WebView callback returns at once.
     */
    private fun handleSchemeSkip(url: String) {
        scope.launch { SchemeDispatcher.dispatch(url) }

    }

    /* 在 js 调用到中添加点击图片链接 openImg 的 JavaScript 代理方法 */
    @Keep
    class JsApi(h5InfoActivity: H5InfoActivity) {
        /**
         * Methods that need the activity do nothing when it is gone or finishing.
         */
        var mWeakReference: WeakReference<H5InfoActivity> = WeakReference(h5InfoActivity)

        //设置导航栏状态
        /*
            {
                "transparent_background": true,
                "bar_background": "#FF66FF",
                "icon_color": "#FFFFFF",
                "title_color": "#FFFFFF"

            }
         */
        @JavascriptInterface
        @Keep
        public fun setupNavBar(data: Any?) {
            // Expected payload keys are listed in the sample above; the work happens on the main
            // thread in handleNavigationBar.
            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.handleNavigationBar(data)
            }


        }

        /**
         * Returns the JSON synchronously to the page; Gson uses the field names as keys, e.g.
         * {"platform":"android","os_version":"13",...}. The channel value is a fixed constant.
         */
        @JavascriptInterface
        @Keep
        fun getAppInfo(callback: Any?): String {

            val osVersion = android.os.Build.VERSION.RELEASE
            val appVersion = PackageUtils.getVersionCode(AppContextHolder.getContext()).toString()
            val appVersionName = PackageUtils.getVersionName(AppContextHolder.getContext())
            val osName = android.os.Build.BRAND ?: "Android"

            val channel = "xiaomi"

            val appInfo =
                AppInfo(
                    platform = "android",
                    os_version = osVersion,
                    app_version = appVersion,
                    app_version_string = appVersionName,
                    os_name = osName,
                    channel = channel
                )

            return Gson().toJson(appInfo)
        }

        /*
          {
              "nav_bar_height": 44,
              "status_bar_height": 66,
              "scale": 3
          }
         */
        @JavascriptInterface
        @Keep
        fun getNavBarInfo(data: Any?): String {
            // Sizes are converted from px to dp. For example, at scale 3 a dp_44 bar of 132 px is
            // reported as 44.
            val info =
                NavigationStatusBarInfo(
                    nav_bar_height = DensityUtils.pxToDp(
                        AppContextHolder.getContext(),
                        R.dimen.dp_44.toPixX()
                    ),
                    status_bar_height = DensityUtils.pxToDp(
                        AppContextHolder.getContext(),
                        DensityUtils.getStatusBarHeight(AppContextHolder.getContext())
                    ),
                    scale = DensityUtils.getDensity()
                )

            val json = Gson().toJson(info)

            "--getNavBarInfo----$json".logObject()

            return json
        }

        /**
         * The page's callback later receives true or false from handleSaveImage or the permission
         * result.
         */
        @JavascriptInterface
        @Keep
        fun saveImage(data: Any?, h: CompletionCallback<Any>?) {

            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.prepareSaveImage(data, h)
            }


        }

        /**
         * post moves the change to the UI thread; the status bar height passed selects the visible
         * bar.
         */
        @JavascriptInterface
        @Keep
        fun showNav(data: Any?) {

            "showNav".logObject()

            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.findViewById<View>(R.id.title_bar)?.post {
                    it.applyTitleBarHeight(DensityUtils.getStatusBarHeight(it))
                }
            }
        }

        /**
         * Only logs both arguments when the activity is alive.
         */
        @JavascriptInterface
        @Keep
        fun openImage(currentImg: Any?, imgArray: Any?) {

            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                "----openImage---currentImg--$currentImg".logObject()

                "----openImage---imgArray--${Http.gson?.toJson(imgArray)}".logObject()

            }

        }

        /**
         * Forwarded to the main thread, as handleRightMenu changes views.
         */
        @JavascriptInterface
        @Keep
        fun showRightMenu(data: Any?) {
            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.handleRightMenuOnMainThread(data)
            }


        }

        /**
         * The callback is stored here, before the panel is shown, and answered later by
         * handlePlatformShareView.
         */
        @JavascriptInterface
        @Keep
        fun showSharePanelV2(data: Any?, h: CompletionCallback<Any>?) {
            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.sharePanelCallback = h
                it.handleOnMainShowSharePanelV2(data)
            }
        }

        /**
         * Passing 0 collapses the bar to 1 px and blanks its title and back icon.
         */
        @JavascriptInterface
        @Keep
        fun hideNav(data: Any?) {
            "hideNav".logObject()
            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.findViewById<View>(R.id.title_bar)?.post {
                    it.applyTitleBarHeight(0)
                }
            }
        }

        /**
         * handleShowSharePanel stores the callback on the main thread.
         */
        @JavascriptInterface
        @Keep
        fun showSharePanel(data: Any?, h: CompletionCallback<Any>?) {
            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.handleOnMainShowSharePanel(data, h)
            }
        }

        /**
         * Only JSONObject payloads are forwarded to IH5PostNotification; other types are dropped.
         */
        @JavascriptInterface
        @Keep
        fun postNotification(data: Any?) {
            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.scope.launch {
                    if (data is JSONObject) {
                        loadServer(IH5PostNotification::class.java).postNotification(data)
                    }
                }
            }
        }

        /**
         * Uses no weak reference: every live instance, this one included, refreshes its own url;
         * instances with a null currentUrl return at once.
         */
        @JavascriptInterface
        @Keep
        fun reloadWebViewSession(data: Any?) {
            "reloadWebViewSession---${H5InfoActivity.activities().size}".logObject()
            H5InfoActivity.activities().forEach { it.refreshWebView() }
        }

        /**
         * Only shows the share button; a tap then uses shareContent or asks the page.
         */
        @JavascriptInterface
        @Keep
        fun showMoreMenu(data: Any?) {
            "showMoreMenu---$data".logObject()
            mWeakReference.get()?.let {
                if (it.isFinishing) {
                    return
                }
                it.findViewById<ImageView>(R.id.iv_h5_share)?.post {
                    it.findViewById<ImageView>(R.id.iv_h5_share)?.visibility = View.VISIBLE
                }
            }
        }

    }


    /**
     * Serialized by Gson for getNavBarInfo, with the property names as JSON keys.
     */
    @Keep
    data class NavigationStatusBarInfo(
        var nav_bar_height: Int,
        var status_bar_height: Int,
        var scale: Float
    )

    /**
     * Serialized by Gson for getAppInfo, with the property names as JSON keys.
     */
    @Keep
    class AppInfo(
        var platform: String,
        var os_version: String,
        var app_version: String,
        var app_version_string: String,
        var os_name: String,
        var channel: String
    )

    /**
     * Checks the raw intent url, not currentUrl, so a token refresh does not change it.
     */
    private fun initWindowResizer() {

        intent.extras?.getString("h5_url")?.let {
            if (it.contains("_change_window=1")) {
                //h5页面要求改变窗口大小
                windowResizeHelper = WindowResizeHelper.attach(this)
            }
        }
    }

    /**
     * startH5 supplies this extra; when present, the share button is shown at once.
     * handleDailyShare may later overwrite shareContent when its fetch finishes.
     */
    private fun loadShareExtra() {
        intent.extras?.let {
            val shareInfo = it.getParcelable<ContentApi.Share>("extra_share_info")
            if (shareInfo != null) {
                shareContent = shareInfo
                findViewById<ImageView>(R.id.iv_h5_share)?.post {
                    findViewById<ImageView>(R.id.iv_h5_share)?.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * A null share does nothing; the fields are mapped into the ShareInfo order noted for
     * registerShareConfig.
     */
    private fun handleShareContent(shareInfo: ContentApi.Share?) {
        shareInfo?.let {
            val title = it.title
            val desc = it.desc
            val shareUrl = it.link
            val coverUrl = it.imgUrl
            MeteorShareOrInviteDialogFragment.showShare(
                this,
                IShare.ShareInfo(desc, coverUrl, "", "", 0, "", false, title, 2, shareUrl)
            )
        }
    }

    /**
     * Every start variant builds the extras and launches only when fetchCurrentAppIsForeground is
     * true; otherwise nothing happens.
     */
    companion object GotoSchemeClickListener {
        /**
         * Changed in initViews and onDestroy; activities() hands out this same list, not a copy.
         */
        private var instances = mutableListOf<H5InfoActivity>()
        /**
         * These markers are matched with contains against urls, not parsed as parameters.
         */
        private const val CAN_PREVIEW_PARAM: String = "_canPreview=1"
        private const val SHARE_ID_PARAM: String = "_shareid"
        private const val FULLSCREEN_PARAM: String = "_fullscreen=1"
        fun start(url: String?) {
            val bundle = Bundle().apply {
                putString("h5_url", url)
                putBoolean("is_hide_nav", false)
                putBoolean("is_hide_title", false)
            }
            if (loadServer(IIm::class.java).fetchCurrentAppIsForeground()) {
                startActivity(H5InfoActivity::class.java, bundle)
            }
        }

        /**
         * No is_hide_nav is put, so initTitleBar reads false and shows the bar.
         */
        fun startH5(url: String?, share: ContentApi.Share?) {
            val bundle = Bundle().apply {
                putString("h5_url", url)
                putParcelable("extra_share_info", share)
                putBoolean("is_hide_title", false)

            }
            if (loadServer(IIm::class.java).fetchCurrentAppIsForeground()) {
                startActivity(H5InfoActivity::class.java, bundle)
            }
        }

        fun startWithLoading(url: String?, hideNav: Boolean) {
            val bundle = Bundle().apply {
                putString("h5_url", url)
                putBoolean("is_hide_nav", hideNav)
                putBoolean("is_hide_title", false)
            }
            if (loadServer(IIm::class.java).fetchCurrentAppIsForeground()) {
                startActivity(H5InfoActivity::class.java, bundle)
            }

        }

        fun start(url: String?, hide_title: Boolean?) {
            val bundle = Bundle().apply {
                if (url != null) {
                    putString("h5_url", Uri.decode(url))
                }

                putBoolean("is_hide_nav", false)
                putBoolean("is_hide_title", hide_title ?: false)
            }
            if (loadServer(IIm::class.java).fetchCurrentAppIsForeground()) {
                startActivity(H5InfoActivity::class.java, bundle)
            }

        }

        fun activities(): List<H5InfoActivity> {
            return instances
        }
    }

    /**
     * Observed with the activity's lifecycle. A non-null value is stored and the router value is
     * reset to null so the same result is not delivered again; the null that follows is ignored by
     * let.
     */
    private fun observeSharePlatform() {
        loadServer(IShareRouter::class.java).sharePlatform()?.observe(this, Observer {
            it?.let { info ->
                shareResultInfo = info
                //使用后即使reset
                loadServer(IShareRouter::class.java).sharePlatform()?.postValue(null)
            }
        })

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape sets fullscreen and portrait clears it; other orientations leave the flags
        // unchanged.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                //横屏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                //竖屏

                //取消全屏设置
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                //设置为非全屏
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before initViews, since all of its findViewById calls depend on
        // it.
        setContentView(R.layout.activity_h5_info)
        initViews()
    }

    /**
     * The callback is stored even when data is null, in which case no panel is shown. Non-JSON
     * data shows a panel with empty fields, and missing keys stay empty.
     */
    private fun handleShowSharePanel(data: Any?, sharePanel: CompletionCallback<Any>?) {

        sharePanelCallback = sharePanel
        data?.let {
            val json = it as? JSONObject
            var title = ""
            var desc = ""
            var link = ""
            var imgUrl = ""
            json?.let { its ->
                "handleShowSharePanel-----$its".logObject()
                if (its.has("title")) {
                    title = its.getString("title")
                }
                if (its.has("desc")) {
                    desc = its.getString("desc")
                }
                if (its.has("link")) {
                    link = its.getString("link")
                }
                if (its.has("imgUrl")) {
                    imgUrl = its.getString("imgUrl")
                }
            }
            MeteorShareOrInviteDialogFragment.showSharePanel(
                this,
                IShare.ShareInfo(desc, imgUrl, "", "", 0, "", false, title, 2, link)
            )
        }
    }

    /**
     * Non-JSON data is ignored; the JSON is parsed with Gson into ShareConfigV2 and shown as is.
     */
    private fun handleShowSharePanelV2(data: Any?) {
        (data as? JSONObject)?.let {
            "handleShowSharePanelV2--------$data".logObject()
            val config =
                Gson().fromJson(it.toString(), IShare.ShareConfigV2::class.java)
            MeteorShareOrInviteDialogFragment.showShareConfig(this, config)
        }

    }
}
