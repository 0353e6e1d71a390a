/*
 * Shows a web page in a WebView, loaded from a URL passed in the fragment arguments, and lets the
 * user save an image from it to a favorites collection. A long press on an image vibrates, stores
 * its URL in pendingPath and opens a two-option popup. The first option injects JavaScript that
 * gathers large visible images and calls back through the imageListener bridge to open a preview.
 * The second asks for login and opens a favorites picker; on an OK result the image is downloaded
 * into cacheDirPath, measured and queued with ContentPostHelper as an upload. Progress observers
 * then show a collected popup and delete the cache folder at 100, while loadData wires this up in
 * order and onDestroyView tears the WebView down.
 */
package com.zenmerex.discover.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.example.collection.view.fragment.SelectFavoritesFragment
import com.example.discover.R
import com.luck.picture.lib.ResUpdateInfoHelper
import com.zenmerex.base.BaseFragment
import com.zenmerex.discover.view.dialog.MeteorCloudCollectGuideDialogFragment
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.PostEntity
import app.navigation.ActivityUtils
import app.account.binding.requireLogin
import media.download.MultiMediaDownloadHelper
import app.list.BaseResultViewModel as PageDataProvider
import app.navigation2.Navigator
import app.preview.MultiMediaPreview
import app.ui.popup.impl.OptionPopup
import app.upload.ContentPostHelper
import app.util.ClickThrottle
import app.util.FileUtils
import app.util.UriFileUtils
import app.util.UriUtils
import app.util.AppContextHolder
import app.log.DebugLog
import unnamed.setRoundedCorners
import kotlinx.android.synthetic.main.cloud_collect_preview_layout.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.ref.WeakReference

/**
 * Acts as its own activity-result listener, registered in loadData through setResultListener, so
 * the favorites picker result arrives in dispatchResult.
 */
class CloudPreviewFragment : BaseFragment<PageDataProvider<*>>(), BaseFragment.ActivityResultListener {

    companion object {

        /**
         * Has separators on both ends so it can be appended straight onto a cache root; a root of
         * /x/cache gives /x/cache/meteorMMCollect/mm_media/.
         */
        private val CACHE_SUBDIR = File.separator + "meteorMMCollect" + File.separator + "mm_media" + File.separator

        fun getCacheSubdirectory(): String {
            return CACHE_SUBDIR
        }

        /**
         * Opens this fragment in the currently visible activity and puts the URL under the key
         * extra_load_rul, which loadUrlFromArguments reads back. Nothing happens when the URL is
         * null or the visible-activity lookup yields null.
         */
        fun openCloudPreview(loadUrl: String?) {
            if (loadUrl != null) {
                val navigator = Navigator
                loadServer(this, IActivityOwner::class.java).curVisibleActivity()?.get()
                    ?.let {
                        navigator.startCommonShowFragmentWithBundle(
                            it,
                            R.drawable.left_black_arrow,
                            "",
                            CloudPreviewFragment::class.java.name,
                            Bundle().apply { putString("extra_load_rul", loadUrl) }
                        )
                    }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_collect_preview_layout
    }

    /**
     * Left empty; all setup runs in loadData.
     */
    override fun initView(rootView: View) {
    }

    var logTag: String = "CloudPreviewFragment"
        private set

    /**
     * Defaults to the internal cache directory plus CACHE_SUBDIR. resolveCacheDir may replace it
     * with an external path before any download uses it, and handleDeleteFolder removes this whole
     * folder.
     */
    var cacheDirPath: String = AppContextHolder.getContext().cacheDir.toString() + CACHE_SUBDIR
        private set

    /**
     * 指定下载文件缓存文件夹
     */
    private fun resolveCacheDir() {
        // Switches to the external cache only when storage is mounted and externalCacheDir is
        // non-null; otherwise the internal default is kept.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            if (AppContextHolder.getContext().externalCacheDir != null) {
                cacheDirPath = AppContextHolder.getContext().externalCacheDir.absolutePath + CACHE_SUBDIR
            }
        }
    }

    /**
     * Local path of the most recent downloaded image, set in handleMultiMediaCollect. Progress
     * observers compare upload task paths against it so that only this image's upload triggers the
     * collected popup.
     */
    var cloudDownloadPath: String? = null
        private set

    /**
     * Order matters: the cache folder is chosen before any download can start, the result listener
     * is registered before the picker can return, and the WebView is configured before the URL
     * loads. The JavaScript bridge is added inside loadUrlFromArguments.
     */
    override fun loadData() {
        resolveCacheDir()
        setResultListener(this)
        setupWebView()
        loadUrlFromArguments()
        setupLongClickListener()
        observeResUpdateInfo()
        showCollectGuide()
    }

    private fun showCollectGuide() {
        activity?.let { MeteorCloudCollectGuideDialogFragment.show(it) }
    }

    /**
     * Resumes tracking of an upload already under way. It scans the map of media to progress
     * LiveData and starts observeUploadProgress only for a cloud-collect entry whose path equals
     * cloudDownloadPath and whose progress is above -1 and below 100. Entries at 100, or at -1 and
     * below, are skipped.
     */
    private fun observeResUpdateInfo() {
        ResUpdateInfoHelper.mResProgressHelper?.fetchResUpdateInfo(0)
            ?.observe(this) { localMediaMutableLiveDataMap ->
                localMediaMutableLiveDataMap?.apply {
                    for ((key, mutableLiveData) in this) {
                        ActivityUtils.logObject("---handleCouldCollect----isCloudPreview--" + key.isCloudCollect)
                        if (cloudDownloadPath == Uri.parse(key.path).path && key.isCloudCollect) {
                            mutableLiveData.value?.apply {
                                if (progress > -1f && progress < 100f) {
                                    observeUploadProgress(key, mutableLiveData)
                                }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Only request code 10001, the code handleCloudCollect passes to the favorites picker, is
     * handled, and only on RESULT_OK. Cancelled results and other codes are ignored.
     */
    override fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ActivityUtils.logObject("--onActivityResultReceived--requestCode--$requestCode--resultCode--$resultCode-")
        when (requestCode) {
            10001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    handleSelectResult(data)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The observer is owned by this fragment, so it follows the fragment lifecycle. When the
     * matching path reports 100 it shows the collected popup and deletes the download folder.
     */
    private fun observeUploadProgress(localMedia: LocalMedia, mutableLiveData: LiveData<PostEntity>?) {
        mutableLiveData?.observe(this) { progress ->
            DebugLog.log("handleUpdateInfo----progress---$progress-path--->${Uri.parse(localMedia.path).path}")
            // 上传100%提示
            if (cloudDownloadPath == Uri.parse(localMedia.path).path && progress.progress == 100) {
                DebugLog.log("handleUpdateInfo----cloudDownloadPath--->${cloudDownloadPath}")
                // 展示是否收藏
                handleCollect()
                handleDeleteFolder()
            }
        }
    }

    /**
     * WebView默认长按事件
     */
    private fun setupLongClickListener() {
        // Vibrates on every long press before looking at the hit. For IMAGE_TYPE and
        // SRC_IMAGE_ANCHOR_TYPE hits, hitTestResult.extra holds the image URL and the event is
        // consumed. Any other hit returns false, so the WebView's default long-press handling
        // still runs.
        wv_cloud_search.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                vibrate()
                val hitTestResult = wv_cloud_search?.hitTestResult ?: return false
                return when (hitTestResult.type) {
                    WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, WebView.HitTestResult.IMAGE_TYPE -> {
                        ActivityUtils.logObject("----handleWebViewLongClick--url--longClick-" + hitTestResult.type + "----path--" + hitTestResult.extra)
                        handleCloudCollectPreview(hitTestResult.extra)
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        })
    }

    /**
     * 收藏处理
     */
    private fun handleLongClickCollect() {
        ActivityUtils.scopeOf(viewModel).launch {
            handleCloudCollect()
        }
    }

    /**
     * Title of the favorites folder chosen in the picker. handleCollect uses it to word the
     * success popup and falls back to a generic message when it is null or empty.
     */
    private var collectionTitle: String? = null

    /**
     * Shows a 50dp-tall pill with rounded corners anchored to the bottom of the window, 70dp up,
     * then dismisses it after 2000 ms. It is only shown while the fragment is added, but dismiss
     * runs after the delay either way.
     */
    private fun handleCollect() {
        ActivityUtils.scopeOf(viewModel).launch {
            val activity = activity ?: return@launch
            val popupView = LayoutInflater.from(activity).inflate(R.layout.view_dynamic_collected_tips, FrameLayout(activity), false)
            val popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelOffset(R.dimen.dp_50)
            )
            popupView.findViewById<View>(R.id.tips_view_root).setRoundedCorners(
                resources.getDimension(R.dimen.dp_25)
            )
            popupView.findViewById<TextView>(R.id.tips_content_tv).text = if (collectionTitle.isNullOrEmpty()) {
                "已收藏成功哦~"
            } else {
                "已收藏到 ${collectionTitle}收藏夹"
            }
            if (isAdded) {
                val anchor = wv_cloud_search
                val offset = resources.getDimensionPixelOffset(R.dimen.dp_70)
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, offset)
            }
            delay(2000)
            popupWindow.dismiss()
        }
    }

    /**
     * requireLogin wraps the picker launch. The request code 10001 must match the one checked in
     * dispatchResult, or the result is dropped.
     */
    private fun handleCloudCollect() {
        ActivityUtils.scopeOf(viewModel).launch {
            requireLogin {
                SelectFavoritesFragment.LAUNCHER.launchFromFragment(this@CloudPreviewFragment, "", 10001)
            }
        }
    }

    /**
     * Reads the chosen favorites id and title from the result intent and downloads the
     * long-pressed image in pendingPath into that collection. Without a pendingPath nothing is
     * downloaded, and downloadImage also returns early when the id is null or empty.
     */
    private fun handleSelectResult(data: Intent?) {
        val favoritedId = data?.getStringExtra("selectFavoritesFragment_set_result_id")
        collectionTitle = data?.getStringExtra("selectFavoritesFragment_set_result_title")
        pendingPath?.let { downloadImage(it, favoritedId) }
    }

    /**
     * 提供默认图片预览界面
     */
    var pendingPath: String? = null
        private set

    /**
     * ClickThrottle drops rapid repeat presses, and empty URLs are ignored. Both options share id
     * 0 and are told apart only by their callback observers: the first injects the preview script,
     * the second starts the collect flow.
     */
    private fun handleCloudCollectPreview(path: String?) {
        if (ClickThrottle.isFastClick() || path.isNullOrEmpty()) {
            return
        }
        pendingPath = path
        ActivityUtils.scopeOf(viewModel).launch {
            DebugLog.log("---handleCloudCollectPreview----$path")
            val createId = 0
            val menu1 = OptionPopup.MeteorOptionInfo(createId, "看图模式")
            menu1.callBack.observe(this@CloudPreviewFragment, Observer {
                addImageClickListener()
            })

            val menu2 = OptionPopup.MeteorOptionInfo(createId, "收藏")
            menu2.callBack.observe(this@CloudPreviewFragment, Observer {
                handleLongClickCollect()
            })
            val extra = listOf(menu1, menu2)
            OptionPopup.showList(wv_cloud_search, OptionPopup.Companion.PopupLocation.WINDOW_CENTER, extra)
        }
    }

    /**
     * The script collects the src of each img that is laid out (clientWidth above 0) and whose
     * natural width exceeds 300 pixels. If any are found it calls
     * imageListener.openMultiMediaPreview with the first one and the full list. For example,
     * images 200, 640 and 1024 pixels wide give a two-item list. evaluateJavascript is used from
     * KitKat; older releases run the same script as a javascript: URL.
     */
    private fun addImageClickListener() {
        ActivityUtils.scopeOf(viewModel).launch {
            ActivityUtils.logObject("CouldPreview---prev----call---js")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv_cloud_search?.evaluateJavascript(
                    """
                javascript:(function(){
                       var multiMedias = document.querySelectorAll('img'); 
                       var array=new Array();
                      for(var i=0;i<multiMedias.length;i++) {  
                            var item=multiMedias[i];
                            if (item.clientWidth > 0 && item.naturalWidth > 300) {
                                array.push(item.src);
                              }
                            }
                            if(array.length>0){
                             window.imageListener.openMultiMediaPreview(array[0],array);  
                            }
                            }
                            )()
                """, null
                )
            } else {
                wv_cloud_search?.loadUrl(
                    """
                javascript:(function(){
                       var multiMedias = document.querySelectorAll('img'); 
                       var array=new Array();
                      for(var i=0;i<multiMedias.length;i++) {  
                            var item=multiMedias[i];
                            if (item.clientWidth > 0 && item.naturalWidth > 300) {
                                array.push(item.src);
                              }
                            }
                            if(array.length>0){
                             window.imageListener.openMultiMediaPreview(array[0],array);  
                            }
                            }
                            )()
                """
                )
            }

        }
    }

    /**
     * 下载完成后上传收藏，暂定仅支持一张图单选
     */
    private fun handleMultiMediaCollect(multiMediaPath: String?, path: String?, collectionId: String?) {
        // Returns without uploading when the downloaded path or the collection id is null or
        // empty. cloudDownloadPath is set before the upload is queued so that progress observers
        // can match the task.
        if (path.isNullOrEmpty() || collectionId.isNullOrEmpty()) {
            return
        }
        cloudDownloadPath = path
        // Exceptions thrown in the launched block are only logged; no message reaches the user.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            ActivityUtils.logObject("---handleMultiMediaCollect--exceptionHandler--" + exception.message)
        }
        ActivityUtils.scopeOf(viewModel).launch(exceptionHandler) {
            // inJustDecodeBounds makes decodeFile read only the image header, filling outWidth,
            // outHeight and outMimeType without loading pixels. For an unreadable file these stay
            // at -1 and null.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val mediaWidth = options.outWidth
            val mediaHeight = options.outHeight
            val mediaMimeType = options.outMimeType
            ActivityUtils.logObject("---handleMultiMediaCollect----" + options.outMimeType)
            val parseUri = Uri.parse(path)
            DebugLog.log("------onPostExecute----parseUri--$parseUri")
            @Suppress("NAME_SHADOWING") val uri = when {
                UriUtils.isContentUri(parseUri) || UriUtils.isFileUri(parseUri) || UriUtils.isHttpUri(parseUri) || UriUtils.isHttpsUri(parseUri) ||
                        UriUtils.isAssetUri(parseUri) -> parseUri
                else -> Uri.fromFile(File(path))
            }
            // content_type 1 and publish_type 16 are fixed values. Width and height come from the
            // decoded bounds, root_url is the page currently shown, and length is the byte size of
            // the file resolved from the URI, which is 0 if that file does not exist.
            val params: Map<String, String> = mapOf(
                "content_type" to 1.toString(),
                "description" to "",
                "duration" to 0.toString(),// 选择视频时间
                "width" to mediaWidth.toString(),
                "height" to mediaHeight.toString(),
                "collection_id" to collectionId,
                "topic_ids" to "",
                "publish_type" to 16.toString(),
                "root_url" to wv_cloud_search.url,
                "length" to File(UriFileUtils.resolvePath(context, uri)).length().toString()
            )
            // isCloudCollect marks this task so observeResUpdateInfo can pick it out from other
            // uploads.
            val media = LocalMedia().apply {
                this.path = uri.toString()
                width = mediaWidth
                height = mediaHeight
                mimeType = mediaMimeType
                isCloudCollect = true
            }
            ContentPostHelper.uploadServerTasks(params, mutableListOf(media))
        }
    }

    /**
     * 下载图片到缓存目录，完成后回调收藏
     */
    private fun downloadImage(url: String?, collectionId: String?) {
        // Returns when either the URL or the collection id is null or empty.
        if (url.isNullOrEmpty() || collectionId.isNullOrEmpty()) {
            return
        }
        // Chooses the suffix by a case-insensitive search for gif anywhere in the URL, otherwise
        // .jpg. For example, .../anim.GIF?x=1 gets .gif, and .../a.png gets .jpg.
        val multiMediaType = if (url.toLowerCase().contains("gif")) {
            ".gif"
        } else {
            ".jpg"
        }
        MultiMediaDownloadHelper.getReusable().setFileSuffix(multiMediaType)
        val helper = MultiMediaDownloadHelper.getReusable()
        helper.setSavePath(cacheDirPath)
        helper.setUrl(url, null)
        // The callback holds the fragment weakly and carries the original URL and collection id
        // through to the upload step.
        helper.setCallback(DownloadCallback(WeakReference(this@CloudPreviewFragment), url, collectionId))
        helper.start()
    }

    /**
     * Vibrates for 200 ms. From Android O it uses a one-shot VibrationEffect at default amplitude;
     * earlier releases use the duration overload. Nothing happens when there is no activity or no
     * vibrator service.
     */
    private fun vibrate() {
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Build.VERSION.SDK_INT参数是手机当前系统的SDK版本号
            vibrator?.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(200)
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending download does not keep a closed
     * screen alive. Each callback that does work returns early once the fragment is gone or no
     * longer added.
     */
    class DownloadCallback(
        private val fragmentRef: WeakReference<CloudPreviewFragment>,
        private val multiMediaPath: String,
        private val collectionId: String
    ) : MultiMediaDownloadHelper.DownloadCallback {
        override fun onSuccess(file: File?) {
            ActivityUtils.logObject("--SimpleDownCallBack--collectionId--$collectionId-success--${file?.path}")
            val fragment = fragmentRef.get()
            // 销毁界面判断
            if (fragment == null || !fragment.isAdded) {
                return
            }
            val path = file?.path
            fragment.handleMultiMediaCollect(multiMediaPath, path, collectionId)
        }

        override fun onProgress(progress: Long) {
        }

        override fun onTotalLength(len: Long) {
        }

        override fun onFileName(path: String?) {
            ActivityUtils.logObject("--SimpleDownCallBack---success--$path")
            val fragment = fragmentRef.get()
            if (fragment == null || !fragment.isAdded) {
                return
            }
            fragment.handleMultiMediaCollect(multiMediaPath, path, collectionId)
        }
    }

    @Keep
    class MJavascriptInterface(var reference: WeakReference<CloudPreviewFragment>) {
        @Keep
        @JavascriptInterface
        fun openMultiMediaPreview(currentImg: String, imgArray: Array<String>) {
            ActivityUtils.logObject("CouldPreview---prev----call---js--openMultiMediaPreview--$currentImg")
            reference.get()?.apply {
                if (isAdded) {
                    ActivityUtils.scopeOf(viewModel).launch {
                        val page = pendingPath ?: currentImg
                        MultiMediaPreview.openImage(page, imgArray, wv_cloud_search.url)
                    }
                }
            }

        }
    }

    /**
     * Enables JavaScript, DOM storage and database storage, turns off the HTTP cache with
     * LOAD_NO_CACHE, lets media play without a user gesture, and allows mixed content from
     * Lollipop on. The client overrides mostly log and then defer to the default behaviour.
     */
    private fun setupWebView() {
        wv_cloud_search.settings.let { settings ->
            settings.javaScriptEnabled = true // JS设置
            settings.domStorageEnabled = true
            settings.databaseEnabled = true //缓存
            settings.loadWithOverviewMode = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE // 不使用缓存
            settings.useWideViewPort = true // 缩放至屏幕的大小
            settings.saveFormData = true //保存表单数据
            settings.javaScriptCanOpenWindowsAutomatically = true;
            settings.loadsImagesAutomatically = true
            settings.useWideViewPort = true // 缩放至屏幕的大小
            settings.mediaPlaybackRequiresUserGesture = false
            WebView.setWebContentsDebuggingEnabled(false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            settings.pluginState = WebSettings.PluginState.ON
            wv_cloud_search.webChromeClient = ProgressWebChromeClient(this@CloudPreviewFragment)
            wv_cloud_search.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    ActivityUtils.logObject("${logTag}---shouldOverrideUrlLoading-----${request?.url}")
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    ActivityUtils.logObject("${logTag}---shouldOverrideUrlLoading-----$url")
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    ActivityUtils.logObject("${logTag}---shouldInterceptRequest-----$url")
                    super.doUpdateVisitedHistory(view, url, isReload)
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    ActivityUtils.logObject("${logTag}---shouldOverrideUrlLoading-----$url")
                    super.onLoadResource(view, url)
                }

                override fun onPageFinished(webView: WebView?, url: String?) {
                    super.onPageFinished(webView, url)
                }

                // A request for one specific script URL is answered with an empty text/html body
                // instead of going to the network. Every other request follows the default
                // handling.
                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    if ("${request?.url}" == "https://cns.qdwght.com/js/mob/tp.js") {
                        val data = "".toByteArray()
                        val inputStream = ByteArrayInputStream(data)
                        return WebResourceResponse("text/html", "utf-8", inputStream);
                    }
                    return super.shouldInterceptRequest(view, request)
                }
            }
            DebugLog.log("---userAgent---" + settings.userAgentString)
        }
    }

    /**
     * Logs each load-progress value. It holds the fragment weakly and checks isAdded, so it never
     * touches a destroyed fragment.
     */
    private class ProgressWebChromeClient(fragment: CloudPreviewFragment) : WebChromeClient() {

        private val fragmentRef: WeakReference<CloudPreviewFragment> = WeakReference(fragment)
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            ActivityUtils.logObject("---onProgressChanged--newProgress---$newProgress")
            val fragment = fragmentRef.get()
            if (fragment == null || !fragment.isAdded) {
                return
            }
        }
    }

    /**
     * Always reports the back press as handled. Page history is walked back first, and the
     * activity is finished only when no history remains.
     */
    override fun onBackPressed(): Boolean {
        ActivityUtils.logObject("--onBackPressed-------")
        goBackOrFinish()
        return true
    }

    private fun goBackOrFinish() {
        if (wv_cloud_search.canGoBack()) {
            wv_cloud_search.goBack()
        } else {
            activity?.finish()
        }
    }

    /**
     * url传进来就是直接打开的
     */
    private fun loadUrlFromArguments() {
        arguments?.getString("extra_load_rul")?.apply {
            ActivityUtils.logObject("----handleWebViewLoad--url---${this}")
            wv_cloud_search.loadUrl(this)
            wv_cloud_search.addJavascriptInterface(MJavascriptInterface(WeakReference(this@CloudPreviewFragment)), "imageListener");
        }
    }

    /**
     * The WebView is torn down before super.onDestroyView runs.
     */
    override fun onDestroyView() {
        destroyWebView(wv_cloud_search)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Deletes the whole cache folder, not just the uploaded file, on the IO dispatcher. It is
     * called once upload progress reaches 100.
     */
    private fun handleDeleteFolder() {
        ActivityUtils.scopeOf(viewModel).launch(Dispatchers.IO) {
            FileUtils.deleteDirectory(File(cacheDirPath))
        }
    }

    /**
     * The WebView is removed from its parent first, because destroy is meant to be called on a
     * detached view. Loading is then stopped, JavaScript turned off, and history and child views
     * cleared.
     */
    private fun destroyWebView(webView: WebView?) {
        webView?.let {
            (it.parent as ViewGroup?)?.removeView(it)
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            it.destroy()
        }
    }
}
