/*
 * Drives a web-view-hosted character model for the current lover and turns server scripts into
 * animations and an action panel over it. setCurLoverFigure decides between the 2D web scene and a
 * static background image, and starts loading the play script. Shared LiveData channels from
 * IAiBoyFriend carry scripts, cancel requests and bridge payloads; each observer clears its
 * channel by posting null once it has handled a value. Messages come back from the page through
 * JsApi into handleH5CallNativeLogic. There, "initSucceed" triggers the first script,
 * "bodyPosition" fetches a tap script, and "scriptFinish" ends the running action. The flags
 * isBFSaidShowing, isH5ActionExecuting and curPlayActionId link those stages.
 */
package com.syverio.aiboyfriend.view.fragment

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.IChangeAIBoyFriend
import com.zenmerex.router.aiboyfriend.IModifyAIBoyFriend
import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util.ResourceUtils as DimensionUtils
import app.util.GsonUtils as JsonUtils
import app.util.StatusBarUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.util.AppUtils
import app.network.Http as ServiceCreator
import com.syverio.aiboyfriend.AiBoyFriendManager as AppConfig
import com.syverio.aiboyfriend.view.popup.PopupPosition
import com.syverio.aiboyfriend.view.popup.ActionPanel
import com.syverio.aiboyfriend.view.popup.ActionPanelListener
import com.syverio.aiboyfriend.H5Helper
import com.syverio.aiboyfriend.buildUnityJson
import wendu.dsbridge.DWebView
import java.lang.ref.WeakReference

/**
 * Hosts the figure web view and registers itself as the IChangeAIBoyFriend and IModifyAIBoyFriend
 * provider while its view exists.
 */
class AIBFFigureFragment : BaseTabOptionSimpleFragment() {

    private var pendingActionInfo: IAiBoyFriend.BFActionMsgInfo? = null // 挂起的、等待展示的动作行为

    /**
     * Points to the same Job as resetCameraJob after scheduleInteract; onStop cancels it and
     * onResume restarts it when it was cancelled.
     */
    private var delayPock: Job? = null

    /**
     * The delay last passed to scheduleInteract, reused when onResume reschedules a cancelled job.
     */
    private var pendingInteractDelay = 0L

    /**
     * Becomes true on the first "initSucceed" from the page and resets whenever a new URL is
     * loaded, so the init logic runs once per page load.
     */
    private var initSucceed = false

    /**
     * The panel currently or last shown; a new panel replaces it only after the old one is hidden.
     */
    private var previewActionPanel: ActionPanel? = null

    /**
     * Guards against stacking panels and blocks 50003 messages while a panel is up; the panel's
     * dismiss listener clears it.
     */
    @Volatile
    private var isBFSaidShowing = false // BFSAID是否在显示

    /**
     * Time of the last accepted body tap, used for the 500 ms throttle in handleFetchClickScript.
     */
    private var lastTouchBodyTimeStamp = 0L

    /**
     * Strings posted here are forwarded to the page only while isH5ActionExecuting is true.
     */
    private var callH5DataLiveData = MutableLiveData<String>()

    /**
     * Action id sent by the last successful performActions call; a "scriptFinish" carrying this id
     * marks the action as done, and the id then resets to 0.
     */
    @Volatile
    private var curPlayActionId = 0

    /**
     * Set false when a new action starts and true when its finish event matches curPlayActionId;
     * hiding or dismissing the panel sets it false again.
     */
    @Volatile
    private var isH5ActionExecuting = false

    /**
     * Seeded from the arguments in onAttach and replaced on each setCurLoverFigure call; a null or
     * 3D lover makes every send-to-page method return early.
     */
    private var currentLover: IAiBoyFriend.Lover? = null

    /**
     * Only one camera-reset job exists at a time, because handleAIBFCamera0Mode cancels the
     * previous one before launching a new one.
     */
    private var resetCameraJob: Job? = null

    override fun getLayoutId() = R.layout.fragment_ai_bf_unity_h5_layout

    private val logTag = "AIBFFigureFragment_log"


    /**
     * Maps the numeric body part from a "bodyPosition" event to the scene key sent to
     * fetchClickScript.
     */
    private val bodyTypeMap = mutableMapOf<Int, String>()

    private fun initOptions() {
    }

    override fun initView(contentView: View) {
        initBodyTypeMap()
    }

    /**
     * Installs the web view client and the JS bridge before setCurLoverFigure can load a URL, so
     * page callbacks and crash handling are already in place for the first load.
     */
    override fun loadData() {
        initOptions()
        initWebViewClient()
        addJsBridge()
        initListeners()
        setCurLoverFigure(currentLover)
        registerSwitchLoverProvider()
        initLiveData()
        initBFInfoObservers()
        registeServer(this, IModifyAIBoyFriend::class.java, modifyAIBoyFriendProvider)
    }

    /**
     * 初始化身体类型
     *
     */
    private fun initBodyTypeMap() {
        // Keys 1 to 6 are the only values handled; any other bodyPosition value is looked up as
        // null and ignored.
        bodyTypeMap[1] = "face"
        bodyTypeMap[2] = "head"
        bodyTypeMap[3] = "belly"
        bodyTypeMap[4] = "arm"
        bodyTypeMap[5] = "leg"
        bodyTypeMap[6] = "blank"
    }

    /**
     * 在协程中获取BFSAID聊天配置
     */
    private fun executeFetchLoverPlayScripts() {
        // Runs only when the scope helper returns a scope; otherwise nothing is fetched.
        AppUtils.getCoroutineScope(viewModel)?.launch {
            handleFetchLoverPlayScripts()
        }
    }

    /**
     * 获取BFSAID聊天配置
     *
     */
    private suspend fun handleFetchLoverPlayScripts() {
        // Loads the play script, mood and intimacy data and pushes each part to its LiveData;
        // pendingActionInfo is overwritten even when the response has no script.
        val api = ServiceCreator.instance.create(AiBoyFriendApi::class.java)
        var response = api.loverPlayScripts() // 获取BFSAID信息、以及亲密度信息

        // 首次请求失败时重试一次
        if (response?.ec != 0) {
            // A null response also counts as a failure here, since a null ec is not 0; only one
            // retry is made and its result is used whatever it is.
            val api = ServiceCreator.instance.create(AiBoyFriendApi::class.java)
            response = api.loverPlayScripts()
        }
        //缓存BFSAID信息
        pendingActionInfo = response?.data?.play_script
        //发送唤起BFSAID指令
        val mood = response?.data?.mood

        // The mood message is posted only when both the mood and the current lover id are present;
        // show_award falls back to false.
        if (mood != null) {
            val customerId = currentLover?.lover_id
            if (customerId != null) {
                val msg50004Info = IAiBoyFriend.AIBFMsg50004Info(
                    customerId, mood,
                    response?.data?.show_award ?: false
                )
                loadServer<IAiBoyFriend>().fetchPostMsg50004()?.postValue(
                    Pair(50004, JsonUtils.getInstance().toJson(msg50004Info))
                )
            }
        }
        //获取亲密度
        response?.data?.let {
            // Intimacy is posted whenever data exists, even if the mood branch was skipped.
            loadServer<IAiBoyFriend>().fetchIntimacyInfo().postValue(
                IAiBoyFriend.IntimacyInfo(it.intimacy_stage, it.intimacy_goto)
            )
        }
        //获取50005需要展示的dot数据 optional
        response?.data?.red_dot_keys?.let {
            // The dot list is optional and is posted only when the field is non-null.
            loadServer<IAiBoyFriend>().fetch50005DotList().postValue(it)
        }
    }

    /**
     * 给Unity传JSON字符串
     *
     */

    private fun sendJsonStrToUnity(unityJsonStr: String?) {
        // is_2d为false代表是3D，不传消息给Unity
        if (currentLover?.let { !it.is_2d } == true) return
        // Sends an already-built JSON string to the page handler "nativeCallUnityH5"; the reply is
        // only logged.
        unityJsonStr?.run {
            AppUtils.loge_changeSystem("AIBFFigureFragment---handleNativeCallH5Str---json--$unityJsonStr")
            val params = arrayOf<Any?>(unityJsonStr)
            // Looks the web view up on each call, so nothing is sent when the view is gone.
            view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.callHandler(
                "nativeCallUnityH5", params
            ) { res: String? ->
                AppUtils.loge_changeSystem("AIBFFigureFragment---handleNativeCallH5Str---res--$res")
            }
        }
    }

    /**
     * 给Unity传指令
     * action:cmd指令
     * value:参数
     */

    private fun sendNativeCallWithParams(
        action: String,
        value: Int = 0
    ) {
        // is_2d为false代表是3D，不传消息给Unity
        if (currentLover?.let { !it.is_2d } == true) return
        // Wraps an action name and an integer into the same UnityNDataInfo shape that
        // sendActionToH5 uses, e.g. ("nativeLife", 1) from onDestroyView.
        val defaultParams = IAiBoyFriend.DefaultParams(value)
        val unityData = IAiBoyFriend.UnityNDataInfo(action, defaultParams)
        val unityJsonStr = JsonUtils.getInstance().toJson(unityData)
        unityJsonStr?.run {
            AppUtils.loge_changeSystem("AIBFFigureFragment---handleNativeCallH5---json--$unityJsonStr")
            val params = arrayOf<Any?>(unityJsonStr)
            view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.callHandler(
                "nativeCallUnityH5", params
            ) { res: String? ->
                AppUtils.loge_changeSystem("AIBFFigureFragment---handleNativeCallH5---res--$res")
            }
        }
    }


    /**
     * 接收来自Unity C#事件
     */
    @Keep
    class JsApi(var reference: WeakReference<AIBFFigureFragment>) {
        /**
         * Called from page script through the DSBridge object; the weak reference keeps this
         * bridge from holding the fragment alive, and calls that arrive after the fragment is
         * removed are dropped.
         */
        @Keep
        @JavascriptInterface
        fun unityH5CallNative(info: Any?) {
            reference.get()?.run {
                if (isAdded) {
                    handleUnityH5CallNative(info)
                }
            }
        }
    }


    /**
     * Posts a setCameraMode 0 request as type 1 on cocos2dH5JsBridgeData after delayMS. The
     * initLiveData observer acts only on type 2, so this fragment does not forward it to the page
     * itself.
     */
    private fun handleAIBFCamera0Mode(delayMS: Long) {
        resetCameraJob?.run {
            if (!isCancelled)
                cancel()
        }
        // Stays null if no coroutine scope is available; scheduleInteract then stores null in
        // delayPock too.
        resetCameraJob = AppUtils.getCoroutineScope(viewModel)?.launch {
            delay(delayMS)
            //1.调用镜头重置
            val defaultParams = IAiBoyFriend.DefaultParams(0)
            val unityData = IAiBoyFriend.UnityNDataInfo("setCameraMode", defaultParams)
            val resetCameraData = JsonUtils.getInstance().toJson(unityData)
            //2.调用H5JS
            resetCameraData?.let {
                loadServer<IAiBoyFriend>().cocos2dH5JsBridgeData().postValue(Pair(1, it))
            }
        }
    }

    private fun registerSwitchLoverProvider() {
        registeServer(this, IChangeAIBoyFriend::class.java, switchLoverInfoProvider)
    }

    /**
     * 更新当前模型动画
     *
     */
    fun setCurLoverFigure(lover: IAiBoyFriend.Lover?) {
        // This does nothing before the fragment is added. onAttach sets currentLover, and loadData
        // passes it in here.
        if (!isAdded) return
        // Stored before the fetch so the mood message built in handleFetchLoverPlayScripts uses
        // the new lover id.
        currentLover = lover

        //更新模型配置
        executeFetchLoverPlayScripts()

        // A null lover leaves both views as they were; only the script fetch happens.
        lover?.run {
            if (lover.is_2d) {
                //展示H5页面
                view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.visibility = View.VISIBLE

                // 隐藏背景、显示模型
                view?.findViewById<ImageView>(R.id.iv_bf_bg)?.visibility = View.GONE

                //开启本地文件访问
                view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.settings?.run {
                    // File access is turned on so the page can load local files, while universal
                    // access from file URLs stays off.
                    allowFileAccess = true
                    allowFileAccessFromFileURLs = true
                    allowUniversalAccessFromFileURLs = false
                }

                // resolveUrl passes the base URL to the callback; an empty result loads nothing.
                AppUtils.getCoroutineScope(viewModel).launch {
                    val h5Url: String? = AppConfig.getH5Url()
                    H5Helper.resolveUrl(h5Url) {
                        if (it.isNotEmpty()) {

                            // The model query is appended after "?", so a resolved base of "a" and
                            // a model_query of "b" give "a?b".
                            val finalUrl: String? = "$it?$model_query"

                            val webView = view?.findViewById<DWebView>(R.id.wv_unity_h5_info) ?: return@resolveUrl
                            // Reloading only on a URL change keeps the running scene when the same
                            // lover is applied again; a new URL clears initSucceed so the new
                            // page's "initSucceed" runs the init logic again.
                            if (webView.url != finalUrl) {
                                initSucceed = false
                                finalUrl?.run {
                                    view?.findViewById<DWebView>(R.id.wv_unity_h5_info)
                                        ?.loadUrl(finalUrl)
                                    AppUtils.loge_changeSystem("$logTag---------url-------$finalUrl")
                                    loadServer<IRemoteLog>().reportLog(
                                        "ai_bf_figure_load_path_query_key",
                                        "url--",
                                        finalUrl
                                    )
                                }
                            }
                        }
                    }
                }

                AppUtils.loge_changeSystem("setCurLoverFigure---model_url--$model_url")

            } else {
                //隐藏H5背景页面、显示3D图
                view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.visibility = View.GONE
                // 显示背景图
                view?.findViewById<ImageView>(R.id.iv_bf_bg)?.visibility = View.VISIBLE
                // 加载背景图
                val imageUrl = if (background_url.isNullOrEmpty()) image_url else background_url
                // Uses background_url when it is non-empty, otherwise image_url.
                Glide.with(this@AIBFFigureFragment).load(imageUrl ?: image_url).centerCrop()
                    .into(view?.findViewById<ImageView>(R.id.iv_bf_bg)!!)
            }
        }
    }

    /**
     * 监听H5调用Native
     */
    private fun handleUnityH5CallNative(info: Any?) {
        AppUtils.loge_changeSystem("AIBFFigureFragment---handleUnityH5CallNative--------$info")
        // A payload that is not a String is cast to null before parsing, and a parse result of
        // null is ignored.
        val unityData = JsonUtils.getInstance().fromJson(info as? String, IAiBoyFriend.UnityNDataValueInfo::class.java)
        unityData?.run {
            handleH5CallNativeLogic(unityData)
        }
    }

    /**
     * Unity初始化完成后、唤起BFSAID
     */
    private fun handleCocos2dH5InitLogic(autoInteract: Boolean) {
        // Reached only from the first "initSucceed", with autoInteract true, so a click in the
        // resulting panel schedules an immediate camera reset.
        AppUtils.getCoroutineScope(viewModel)?.launch {
            if (pendingActionInfo == null) {
                //获取动画信息
                handleFetchLoverPlayScripts()
            }
            // With still no script after a fresh fetch, the camera reset is scheduled after 2000
            // ms instead of playing anything.
            if (pendingActionInfo == null) {
                //依然为空、延时重置镜头
                scheduleInteract(2000L)
            } else {
                handlePlayScript(autoInteract)
            }
        }
    }

    /**
     * 展示行为面板
     */
    private fun showActionPanel(autoInteract: Boolean, actionInfo: IAiBoyFriend.BFActionMsgInfo?){
        // Called only after the page accepted performActions. The panel height grows with the
        // number of buttons: with three buttons it is three times the dp_44 size plus the dp_140
        // size.
        actionInfo?.run {
            // 3D模式或面板已显示时不展示
            if (currentLover?.let { !it.is_2d } == true) return@run
            if (isBFSaidShowing)return@run

            // Hides any earlier panel before a new one is created and the reference is replaced.
            previewActionPanel?.hide()

            val statusBarHeight =
                StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext())
            val actionPanelHeight =
                DimensionUtils.getDimensionPixelSize(R.dimen.dp_44) * this.buttons.size + DimensionUtils.getDimensionPixelSize(R.dimen.dp_140)
            val panelMarginBottom = -DimensionUtils.getDimensionPixelSize(R.dimen.dp_30)
            view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.let { webView ->
                webView.post {
                    sendCameraMode()
                    previewActionPanel = ActionPanel().apply {
                        setAnchorView(webView)
                        setPosition(PopupPosition.WINDOW_CENTER)
                        setActionInfo(this@run)
                        setStatusBarHeight(statusBarHeight)
                        setPanelHeight(actionPanelHeight)
                        setMarginBottom(panelMarginBottom)
                        setCoroutineScope(AppUtils.getCoroutineScope(viewModel))
                        setActionScriptLiveData(loadServer<IAiBoyFriend>().fetchActionScriptLiveData())
                        // This listener is the only place that clears isBFSaidShowing; the
                        // ActionPanelListener below handles clicks and the other flags.
                        setOnDismissListener {
                            AppUtils.loge_changeSystem("handleNativeBFAllMsg-----dismiss")
                            isBFSaidShowing = false
                        }
                    }
                    // Set right after the panel object is built, so a second call queued before
                    // show() still sees the flag and returns.
                    isBFSaidShowing = true
                    loadServer<IAiBoyFriend>().fetchNoClickViewShow().postValue(true)
                    previewActionPanel?.show(object : ActionPanelListener {
                        override fun onDismissed(isActionClick: Boolean) {
                            // Only a click on an action in an auto-interact panel schedules the
                            // camera reset with no delay; the no-click overlay stays shown when
                            // the panel closes without a click.
                            if (isActionClick) {
                                if (autoInteract)
                                    scheduleInteract(0L)
                            }
                            AppUtils.loge_changeSystem("handleNativeBFAllMsg---" + isActionClick + "--")
                            loadServer<IAiBoyFriend>().fetchNoClickViewShow().postValue(!isActionClick)
                            isH5ActionExecuting = false
                        }

                        override fun onShown() {
                        }
                    })
                }
            }

        }
    }

    /**
     * 唤起BFSAID小剧本、发送至Unity
     */
    private fun handlePlayScript(autoInteract: Boolean = false) {
        AppUtils.getCoroutineScope(viewModel)?.launch {
            // A null lover counts as not 2D here, so nothing plays until a lover is set.
            if (currentLover?.let { it.is_2d } == true) {
                pendingActionInfo?.run {
                    sendActionToH5(autoInteract, this)
                }
            }
        }
    }

    /**
     * 初始化云朵观察者监听
     */
    private fun initBFInfoObservers() {
        // 监听50003
        loadServer<IAiBoyFriend>().fetchPostMsg50003()
            .observe(this, object : Observer<Pair<Int, String>?> {
                override fun onChanged(it: Pair<Int, String>?) {
                    it?.run {
                        // Messages that arrive while a panel is showing are neither applied nor
                        // cleared, so they stay in the LiveData.
                        if (first == 50003 && !isBFSaidShowing) {
                            val msg50003Info =
                                JsonUtils.getInstance().fromJson(
                                    second,
                                    IAiBoyFriend.AIBFMsg50003Info::class.java
                                )
                            // A script is kept only when its lover id matches the current lover;
                            // any other message is still cleared below.
                            msg50003Info?.run {
                                //对应当前Lover ID、保存MSG50003信息
                                if (this.lover_id == currentLover?.lover_id) {
                                    pendingActionInfo = this.script
                                    handlePlayScript()
                                }
                            }
                            //发送后置空，保证只监听一次
                            loadServer<IAiBoyFriend>().fetchPostMsg50003()
                                .postValue(null)
                        }
                    }
                }
            })

        // 监听唤醒BFSAID
        loadServer<IAiBoyFriend>().fetchActionScriptLiveData()
            .observe(this, object : Observer<IAiBoyFriend.BFActionMsgInfo> {
                // Also receives the tap scripts posted by handleFetchClickScript, and any script
                // posted to the same LiveData by the action panel.
                override fun onChanged(it: IAiBoyFriend.BFActionMsgInfo?) {
                    it?.run {
                        pendingActionInfo = this
                        handlePlayScript()
                        // 发送后置空，保证只监听一次
                        loadServer<IAiBoyFriend>().fetchActionScriptLiveData().postValue(null)
                    }
                }
            })

        // 监听关闭BFSAID
        loadServer<IAiBoyFriend>().fetchCancelBFSaidMsg()
            .observe(this, object : Observer<Boolean> {
                // Hides the panel and drops the no-click overlay, then clears the request so it is
                // not applied again.
                override fun onChanged(value: Boolean?) {
                    value?.run {
                        hideActionPanel()
                        loadServer<IAiBoyFriend>().fetchCancelBFSaidMsg().postValue(null)
                    }
                }
            })

        //监听关闭BFSAID预览弹窗
        loadServer<IAiBoyFriend>().fetchCancelBFSaidVoiceMsg()
            .observe(this, object : Observer<Boolean> {
                // Dismiss goes through the panel's own dismiss path, unlike hideActionPanel, and
                // leaves the overlay flag to the panel's listeners.
                override fun onChanged(it: Boolean?) {
                    it?.run {
                        dismissActionPanel()
                        loadServer<IAiBoyFriend>().fetchCancelBFSaidVoiceMsg()
                            .postValue(null)
                    }
                }
            })

        // 回调 h5
        callH5DataLiveData.observe(this, object : Observer<String> {
            override fun onChanged(it: String?) {
                it?.run {
                    // A value posted while no action is in its finished state is discarded, not
                    // held for later.
                    if (isH5ActionExecuting) {
                        sendJsonStrToUnity(it)
                    }
                    callH5DataLiveData.postValue(null)
                }
            }
        })
    }


    /**
     * 设置WebViewClient，渲染进程崩溃时重新加载
     */
    private fun initWebViewClient() {
        // Returning true from onRenderProcessGone tells WebView the app handled the lost renderer,
        // so the app process is not terminated with it.
        view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.setWebViewClient(object :
            WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.O)
            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                AppUtils.loge_changeSystem("onRenderProcessGone--------" + detail?.didCrash())

                // Only a crash triggers a reload; a renderer that the system stopped for memory is
                // left as it is.
                if (detail?.didCrash() == true) {
                    view?.reload()
                }
                return true
            }
        })
    }

    /**
     * 隐藏BFSAID
     *
     */
    private fun hideActionPanel() {
        // Unlike dismissActionPanel, this also hides the no-click overlay and ends the action
        // state directly.
        previewActionPanel?.hide()
        //隐藏不可点击View
        loadServer<IAiBoyFriend>().fetchNoClickViewShow().postValue(false)
        isH5ActionExecuting = false
    }

    /**
     * 关闭预览面板
     */
    private fun dismissActionPanel() {
        previewActionPanel?.dismiss()
    }

    override fun onStop() {
        super.onStop()
        AppUtils.loge_changeSystem("AIBFFigureFragment--------onStop")
        // Cancels a pending camera reset while the fragment is stopped; onResume sees the
        // cancelled job and restarts it with the stored delay.
        cancelDelayInteract()
        dismissActionPanel()
    }

    /**
     * 取消延时交互任务
     */
    private fun cancelDelayInteract(){
        AppUtils.loge_changeSystem("AIBFFigureFragment---CancelDelayInteractJob---${delayPock?.isCancelled}")
        // A null job or one that is already cancelled is left alone.
        if (delayPock?.isCancelled == false)
            delayPock?.cancel()
    }


    /**
     * 监听Native主动调用H5功能
     */
    private fun initLiveData() {
        val data =
            loadServer<IAiBoyFriend>().cocos2dH5JsBridgeData()
        data?.observe(this, object : Observer<Pair<Int, String>?> {
            override fun onChanged(it: Pair<Int, String>?) {
                it?.run {
                    // Only type 2 payloads are forwarded to the page here, and then cleared. Type
                    // 1, which this class posts for camera modes, is neither forwarded nor cleared
                    // by this observer.
                    when (it.first) {
                        2 -> {
                            sendJsonStrToUnity(it.second)
                            loadServer<IAiBoyFriend>().cocos2dH5JsBridgeData().postValue(null)
                        }
                    }
                }
            }
        })
    }

    /**
     * The bridge object is registered under the default namespace, which the page uses to call
     * unityH5CallNative.
     */
    private fun addJsBridge() {
        view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.addJavascriptObject(
            JsApi(WeakReference(this)), null
        )
    }

    /**
     * 释放webView
     */
    private fun destroyWebView(webView: WebView?) {
        // The web view is removed from its parent before being destroyed, as WebView requires a
        // detached view for destroy.
        webView?.run {
            parent?.let {
                (it as ViewGroup).removeView(this)
            }
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
            destroy()
        }
    }

    /**
     * The lifecycle message is sent before the web view is released, because after destroyWebView
     * there is no live page to receive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 1.传递Native被销毁
        sendNativeCallWithParams(action = "nativeLife", value = 1)

        // 2.移除切换角色的观察者
        removeServer(this, IChangeAIBoyFriend::class.java, switchLoverInfoProvider)

        // 3.移除监听用户编辑属性
        removeServer(this, IModifyAIBoyFriend::class.java, modifyAIBoyFriendProvider)

        // 4.释放 webView 资源
        destroyWebView(view?.findViewById<DWebView>(R.id.wv_unity_h5_info))

        // Runs last so the panel and overlay are cleared even though the web view is already gone.
        hideActionPanel()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * nativeLife with the default value 0 reports the resume, while onDestroyView sends 1.
     */
    override fun onResume() {
        super.onResume()
        // 将生命周期传递给Unity
        sendNativeCallWithParams(action = "nativeLife")
        // Restarts a reset that onStop cancelled; clearing delayPock first means a second resume
        // will not restart it again.
        if (delayPock?.isCancelled == true) {
            delayPock = null
            scheduleInteract(pendingInteractDelay)
        }
    }

    /**
     * Restores the lover from the arguments before loadData passes it to setCurLoverFigure.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        //恢复来源模型
        currentLover = arguments?.getParcelable("key_bf_love_info")
        arguments?.getBoolean(
            "cocos_h5_mode_key",
            true
        )
    }

    private fun handleH5CallNativeLogic(
        actionInfo: IAiBoyFriend.UnityNDataValueInfo
    ) {
        AppUtils.loge_changeSystem("AIBFFigureFragment---handleH5CallNativeLogic--action----${actionInfo.action}")
        when (actionInfo.action) {
            //处理initSucceed事件
            "initSucceed" -> {
                // Repeated "initSucceed" events on the same page load are ignored, so the
                // init-success flag is posted and the first script plays once.
                if (!initSucceed) {
                    loadServer<IAiBoyFriend>().fetchCocos2dInitSuccess().postValue(true)
                    handleCocos2dH5InitLogic(true)
                    initSucceed = true
                }
            }
            // 处理身体点击事件
            "bodyPosition" -> {
                // A missing value ends handling; for value 3 the map gives "belly", which is sent
                // to handleFetchClickScript.
                val type = actionInfo.params?.value ?: return
                bodyTypeMap[type]?.let { bodyType ->
                    handleFetchClickScript(bodyType)
                }
            }

            //处理脚本执行完成事件
            "scriptFinish" -> {
                handleActionExecuting(actionInfo)
            }

            "dressChanged" -> {
                // Any dressChanged event from the page shows the same toast.
                ToastUtils.show("保存成功")
            }
        }
    }

    /**
     * Posted as type 1, the same channel and type as the delayed camera reset.
     */
    private fun sendCameraMode() {
        val cameraModeData = buildUnityJson("setCameraMode", 1)
        loadServer<IAiBoyFriend>().cocos2dH5JsBridgeData().postValue(Pair(1, cameraModeData))
    }

    /**
     * A finish value of 22 restores the action only while an action is in its finished state and
     * the panel is showing; other values must match the action in progress.
     */
    private fun handleActionExecuting(actionInfo: IAiBoyFriend.UnityNDataValueInfo) {
        if (actionInfo.params?.value == 22 && isH5ActionExecuting && isBFSaidShowing) {
            H5Helper.postRestoreAction(this, callH5DataLiveData)
            return
        }
        // 当前播放的动作执行完成
        if (actionInfo.params?.value == curPlayActionId) {
            // Marks the action as finished so the restored data sent through callH5DataLiveData
            // reaches the page, and clears the id so a repeated finish event does nothing.
            isH5ActionExecuting = true
            curPlayActionId = 0
            H5Helper.postRestoreAction(this, callH5DataLiveData)
        }
    }


    /**
     * 发送performActions指令至H5，成功后展示行为面板
     * @param info 朋友请求的动作文案
     */
    private fun sendActionToH5(
        autoInteract: Boolean = false,
        info: IAiBoyFriend.BFActionMsgInfo?
    ) {
        // is_2d为false代表是3D，不传消息给Unity
        if (currentLover?.let { !it.is_2d } == true) return
        info?.run {
            // Sends performActions with the script's action_id; only a reply with code 0 records
            // the id and opens the panel, and any other reply leaves the state unchanged.
            val defaultParams = IAiBoyFriend.ActionParams(info.action_id)
            val unityData = IAiBoyFriend.UnityNDataInfo("performActions", defaultParams)
            val unityJsonStr = JsonUtils.getInstance().toJson(unityData)
            unityJsonStr?.run {
                AppUtils.loge_changeSystem("AIBFFigureFragment--------handleNativeCallH5BFActionMsgInfo------$unityJsonStr")
                val params = arrayOf<Any?>(unityJsonStr)
                view?.findViewById<DWebView>(R.id.wv_unity_h5_info)?.callHandler(
                    "nativeCallUnityH5", params
                ) { value: String? ->
                    AppUtils.loge_changeSystem(
                        "AIBFFigureFragment--------handleNativeCallH5BFActionMsgInfo---res---$value"
                    )
                    val callResponseInfo =
                        JsonUtils.getInstance().fromJson(
                            value,
                            IAiBoyFriend.CallH5ResInfo::class.java
                        )
                    callResponseInfo?.run {
                        // isH5ActionExecuting is cleared until the matching "scriptFinish"
                        // arrives, so restore data from an earlier action is not forwarded
                        // meanwhile.
                        if (callResponseInfo.code == 0) {
                            curPlayActionId = info.action_id
                            isH5ActionExecuting = false
                            showActionPanel(autoInteract,info)
                        }

                    }
                }
            }
        }

    }

    /**
     * 延时重置镜头
     */
    private fun scheduleInteract(delayMS: Long) {
        // Replaces any pending camera reset and remembers both the job and its delay so a stop and
        // resume can reschedule it.
        handleAIBFCamera0Mode(delayMS)
        delayPock = resetCameraJob
        pendingInteractDelay = delayMS
    }

    /**
     * 请求身体小剧本
     */
    private fun handleFetchClickScript(bodyType: String) {
        //500ms内节流、避免频繁触发
        if (System.currentTimeMillis() - lastTouchBodyTimeStamp > 500) {
            // The request and the post run in a coroutine; a null script is dropped without retry.
            AppUtils.getCoroutineScope(viewModel)?.launch {
                AppUtils.loge_changeSystem("AIBFFigureFragment----handleFetchClickScript------scene---$bodyType")
                val api = ServiceCreator.instance.create(AiBoyFriendApi::class.java)
                val scriptInfo = api.fetchClickScript(bodyType)
                val script = scriptInfo?.data?.script
                if (script != null) {
                    loadServer<IAiBoyFriend>().fetchActionScriptLiveData().postValue(script)
                }
            }
            // Set when the request is launched, not when it returns, so a tap 400 ms after an
            // accepted one is ignored and one at 600 ms goes through.
            lastTouchBodyTimeStamp = System.currentTimeMillis()
        }
    }


    private fun initListeners() {
    }


    /**
     * 模型配置更改通知
     */
    private val modifyAIBoyFriendProvider = object : IModifyAIBoyFriend {
        // String updates are accepted and ignored.
        override fun modifyBFInfo(value: String?) {
        }

        // A changed lover goes through the same path as a switch: URL reload only on change, and a
        // fresh script fetch.
        override fun modifyBFInfo(lover: IAiBoyFriend.Lover?) {
            setCurLoverFigure(lover)
        }
    }

    /**
     * 切换角色通知
     */
    private val switchLoverInfoProvider = object : IChangeAIBoyFriend {
        // Registered in loadData and removed in onDestroyView, so switches arriving outside that
        // window do not reach this fragment.
        override fun changeAIBF(lover: IAiBoyFriend.Lover?) {
            setCurLoverFigure(lover)
        }
    }

}
