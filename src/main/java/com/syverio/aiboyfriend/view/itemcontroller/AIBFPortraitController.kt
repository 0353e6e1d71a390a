/*
 * Shows one candidate companion in a list item, either as a still image loaded with Glide or as an
 * HTML page in a DWebView that talks to the app over a JavaScript bridge. bindHolder picks the
 * mode from lover.is_2d. In web mode, handleWebViewLoad loads the page, registers JsApi, and fills
 * pendingScripts with the lover's click_scripts. Taps on the overlay and handleClickScript take
 * actions from the front of that queue and send them as performActions requests through
 * handleNativeCallH5. An accepted action is recorded in the shared AIBFViewModel, and the page's
 * scriptFinish message clears it again. The bottom menu appears through handleBottomMenu, either
 * at once or 7 s later while the page has not yet reported initSucceed.
 */
package com.syverio.aiboyfriend.view.itemcontroller

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import com.bumptech.glide.Glide
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.loadServer

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingDeque

import app.util.AppUtils
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.network.Http as ServiceRegistry
import app.recycler.ItemViewHolder
import com.syverio.aiboyfriend.AiBoyFriendManager as AIBFConfig
import com.syverio.aiboyfriend.viewmodel.AIBFViewModel
import app.util.GsonUtils as JsonUtils
import app.util.ResourceUtils as ResUtils
import app.util.ResourceUtils as ScreenUtils
import app.util.dimenPx

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.syverio.aiboyfriend.H5Helper
import unnamed.changeMarginTop
import unnamed.setRoundedCorners

import wendu.dsbridge.DWebView
import wendu.dsbridge.OnReturnValue

/**
 * State here outlives a single bind, because urlLoaded, unityInited and pendingScripts are not
 * reset in onBind. mViewModel is also read and written by the hosting screen.
 */
class AIBFPortraitController(
    var mViewModel: AIBFViewModel,
    var lover : AiBoyFriendApi.CandidatesLover?
) : BaseItem<AIBFPortraitController.PortraitHolder>() {

    /**
     * 是否已开始加载html页面
     */
    @Volatile
    var urlLoaded = false
    /**
     * 是否已经unity初始化完成
     */
    @Volatile
    private var unityInited = false

    /**
     * Set to true when the bottom menu shows, or at once for a lover that is not 2D.
     * handleWebViewLoad sets it back to false on first load, and shouldShowAll returns it.
     */
    var isStaticPortrait = false

    /**
     * The holder from the latest onBind. Methods that take no holder (handleClickScript,
     * handleNextClickScript, handleCallPerformActions, setText) act on it and do nothing while it
     * is null.
     */
    var portraitHolder: PortraitHolder? = null
    /**
     * 触摸的等待命令
     */
    @Volatile
    var pendingScripts: LinkedBlockingDeque<IAiBoyFriend.BFActionMsgInfo>? = LinkedBlockingDeque()

    /**
     * 任务
     */
    private var scriptJob: Job? = null

    /**
     * Kept so that observeCustomAibf can remove the previous callback before adding one, which
     * leaves a single callback on customAIBFVisible across rebinds.
     */
    private var customAibfCallback: Observable.OnPropertyChangedCallback? = null

    /**
     * Kept for the same reason as customAibfCallback, here for loverMsgState.
     */
    private var loverMsgStateCallback: Observable.OnPropertyChangedCallback? = null

    /**
     * Looks up the item layout's views once per item view. All view work in the controller goes
     * through these fields.
     */
    class PortraitHolder(itemView: View) : ItemViewHolder(itemView) {
        val curivPortrait = itemView.findViewById<ImageView>(R.id.iv_bf_portrait)
        /**
         * Hosts the 2D page. JsApi is registered on it, and actions reach the page through
         * callHandler.
         */
        val curWvCocos2dH5 = itemView.findViewById<DWebView>(R.id.wv_cocos2d_h5)
        /**
         * Overlay above the web view. Each click sends the next queued action.
         */
        val areaWvClick = itemView.findViewById<View>(R.id.view_click_area)
        val progressLoad = itemView.findViewById<ProgressBar>(R.id.progress_load)
        val tvCreateOrSelect = itemView.findViewById<TextView>(R.id.tv_select_or_create)
        val tvCustomAIBF = itemView.findViewById<TextView>(R.id.tv_custom_ai_bf)
        val tvDelete = itemView.findViewById<TextView>(R.id.tv_delete)
        val tvName = itemView.findViewById<TextView>(R.id.boy_friend_name_tv)
        val cdSelectOrCreate = itemView.findViewById<CardView>(R.id.cd_select_or_create)

    }

    override fun getLayoutRes(): Int {
        return R.layout.item_ai_bf_portrait_layout
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<PortraitHolder> {
        return CementBinderRegistry.ViewHolderCreator { PortraitHolder(it) }
    }

    /**
     * Example: with simpleName AIBFPortraitController this gives AIBFPortraitController_log.
     */
    private val logTag = "${javaClass.simpleName}_log"


    override fun onBind(holder: PortraitHolder) {
        super.onBind(holder)
        // If the network layer has no Gson instance, the template prints null.
        AppUtils.log("AIBFCreateOrSelectFragment----lover--${ServiceRegistry.instance?.getGson()?.toJson(lover)}")
        // The holder is saved before any async work starts, so later coroutines and bridge replies
        // target this holder.
        portraitHolder = holder
        bindHolder(holder)
        bindClick(holder)
        observeCustomAibf(holder)
    }

    /**
     * The registered callback shows tvCustomAIBF on each change of customAIBFVisible.
     */
    fun observeCustomAibf(holder: PortraitHolder) {
        customAibfCallback?.let { mViewModel.customAIBFVisible.removeOnPropertyChangedCallback(it) }
        customAibfCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(observable: Observable?, i: Int) {
                (observable as? ObservableBoolean)?.get()
                holder.tvCustomAIBF.visibility = View.VISIBLE

            }

        }
        mViewModel.customAIBFVisible.addOnPropertyChangedCallback(customAibfCallback!!)
    }

    private fun onCustomAibfChanged(holder: PortraitHolder?, show: Boolean) {
    }

    /**
     * Runs on the page's initSucceed message. It shows the menu with no delay and starts handling
     * loverMsgState for this lover.
     */
    fun onUnityInit(holder: PortraitHolder) {
        handleBottomMenu(holder, 0)
        observeLoverMsgState()
    }

    /**
     * Runs in the view model's coroutine scope after delay ms. A still image passes 0, and a 2D
     * lover whose page is not ready passes 7000. If initSucceed arrives during the wait,
     * onUnityInit starts a second run with 0, and both runs set the same views.
     */
    fun handleBottomMenu(holder: PortraitHolder, delay: Long) {
        AppUtils.getScope(mViewModel).launch {
            delay(delay)
            // Reports the portrait as ready (true). handleWebViewLoad reported false when loading
            // began.
            mViewModel.portraitStateCallback?.invoke(true, lover)
            isStaticPortrait = true
            holder.tvCreateOrSelect.visibility = View.VISIBLE
            holder.cdSelectOrCreate.visibility = View.VISIBLE
            holder.tvName?.visibility = View.VISIBLE
            // Select mode is checked first, so even the current lover gets the select label there.
            // Outside select mode, the current lover hides delete, and any other lover shows
            // delete unless it is 2D.
            when {
                mViewModel.isSelectMode -> {
                    holder.tvCreateOrSelect.text = "就选他"
                    holder.tvCreateOrSelect.isClickable = true
                    holder.tvDelete?.visibility = View.GONE
                }
                lover?.is_current == 1 -> {
                    holder.tvCreateOrSelect.text = "当前男友"
                    holder.tvCreateOrSelect.isClickable = true
                    holder.tvDelete?.visibility = View.GONE
                }
                else -> {
                    holder.tvCreateOrSelect.text = "切换为他"
                    holder.tvCreateOrSelect.isClickable = true
                    holder.tvDelete?.visibility = if (lover?.is_2d == true) View.GONE else View.VISIBLE
                }
            }
            mViewModel.customAIBFVisible.get()
            holder.tvCustomAIBF.visibility = View.VISIBLE
        }
    }

    fun bindClick(holder: PortraitHolder) {
        holder.areaWvClick.setOnClickListener {
            playNextPendingAction(holder)
        }
    }

    private fun playNextPendingAction(holder: PortraitHolder) {
        val pop = pendingScripts?.pollFirst()
        pop?.run {
            handleNativeCallH5(holder, this)
        }
    }


    /**
     * Every view starts hidden, and then either the 2D WebView or the static image is shown
     * depending on is_2d.
     */
    fun bindHolder(holder: PortraitHolder) {
        holder.curivPortrait.visibility = View.GONE
        holder.curWvCocos2dH5.visibility = View.GONE
        holder.areaWvClick.visibility = View.GONE
        holder.progressLoad?.isVisible = false
        holder.tvName?.isVisible = false
        holder.cdSelectOrCreate?.isVisible = false
        // The 2D path sets its own visibility in handleWebViewLoad. The image path repeats the
        // reset values and then shows the image.
        if (lover?.is_2d == true) {
            handleWebViewLoad(holder)
        } else {
            holder.curivPortrait.visibility = View.VISIBLE
            holder.curWvCocos2dH5.visibility = View.GONE
            holder.areaWvClick.visibility = View.GONE
            holder.progressLoad?.isVisible = false
            Glide.with(holder.itemView).load(lover?.image_url)
                    .into(holder.curivPortrait)
            holder.curivPortrait.setRoundedCorners(ResUtils.getDimen(R.dimen.dp_17))
        }

        // 2d形象在unity未初始化时延迟展示底部菜单
        val delay = when {
            // Example: a 2D lover bound before initSucceed waits 7 * 1000 = 7000 ms, and a rebind
            // after init waits 0 ms.
            lover != null && lover?.is_2d == true -> {
                if (!unityInited) 7 * 1000L else 0L
            }
            else -> {
                // Any lover that is not 2D, a null lover included, counts as static at once.
                isStaticPortrait = true
                0L
            }
        }
        handleBottomMenu(holder, delay)
        holder.tvName.text = lover?.nickname
        (holder.tvName.parent as View).changeMarginTop(ScreenUtils.getTitleBarHeight(holder.itemView.context))
        val wrapDrawable: Drawable = ResUtils.getDrawable(R.drawable.icon_ai_bf_create_or_select_heart_pink)
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // here to 28 by 25 dp in pixels.
        wrapDrawable.setBounds(0, 0, dimenPx(R.dimen.dp_28), dimenPx(R.dimen.dp_25))
        holder.tvCreateOrSelect.setCompoundDrawables(wrapDrawable, null, null, null)
    }

    @SuppressLint("JavascriptInterface")
    fun handleWebViewLoad(holder: PortraitHolder) {
        holder.curivPortrait.visibility = View.GONE
        holder.curWvCocos2dH5.visibility = View.VISIBLE
        holder.areaWvClick.visibility = View.VISIBLE
        // File access is on, and file URLs may read other file URLs. Universal access from file
        // URLs stays off.
        holder.curWvCocos2dH5.settings?.apply {
            allowFileAccess = true
        }
        holder.curWvCocos2dH5.settings?.apply {
            allowFileAccessFromFileURLs = true
        }
        holder.curWvCocos2dH5.settings?.apply {
            allowUniversalAccessFromFileURLs = false
        }

        // Registered on every bind, even when the page is already loaded. JsApi holds the
        // controller weakly.
        holder.curWvCocos2dH5?.addJavascriptObject(JsApi(this.let { WeakReference(this) }, holder = holder), null)
        // urlLoaded is set only inside the async URL callback. A rebind before that callback runs
        // goes through this block again, which adds click_scripts to pendingScripts once more.
        if (!urlLoaded) {
            mViewModel.portraitStateCallback?.invoke(false, lover)
            isStaticPortrait = false
            unityInited = false
            AppUtils.getScope(mViewModel).launch {
                // Resolves the base URL asynchronously. An empty result leaves the page unloaded
                // and urlLoaded false. Example: base B and model_query m=1 give B?m=1, and a null
                // lover gives B?null.
                H5Helper.loadUrl(AIBFConfig.getH5Url()) {
                    if (!it.isEmpty()) {
                        val url = "$it?${lover?.model_query}"
                        if (url != null) {
                            // If the web view already shows this exact URL, it is reloaded instead
                            // of loaded again.
                            if (holder.curWvCocos2dH5.url == url) {
                                holder.curWvCocos2dH5.reload()
                            } else {
                                holder.curWvCocos2dH5.loadUrl(url)
                            }
                            AppUtils.log("$logTag---------url-------$url")
                            loadServer(this, IRemoteLog::class.java).reportLog("ai_bf_c_s_load_path_query_key", "url--", url)
                            urlLoaded = true
                        }
                    }
                }
            }


            // Load progress is shown through this chrome client, which also holds the controller
            // weakly.
            holder.curWvCocos2dH5.setWebChromeClient(this.let { PortraitWebChromeClient(WeakReference(it), holder) })
            // Queued in list order. Taps and handleClickScript take from the front.
            lover?.click_scripts?.let {
                pendingScripts?.addAll(it)
            }
            // On API 26 and up, a render process crash reloads the page. Returning true tells
            // WebView the app handled the loss, so the app process keeps running. A render process
            // lost without a crash is not reloaded.
            holder.curWvCocos2dH5.setWebViewClient(object : WebViewClient() {
                @RequiresApi(Build.VERSION_CODES.O)
                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    AppUtils.log("onRenderProcessGone--------${detail?.didCrash()}")
                    if (detail?.didCrash() == true) {
                        view?.reload()
                    }
                    return true
                }
            })
        }
    }

    /**
     * Shows progressLoad with the current percentage while loading and hides it at 100. Updates
     * stop once the controller has been collected.
     */
    class PortraitWebChromeClient(
        val controllerRef: WeakReference<AIBFPortraitController>,
        val holder: PortraitHolder
    ) : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            controllerRef.get()?.let {
                AppUtils.log("AIBFPortraitWebChromeClient---onProgressChanged--newProgress-$newProgress")
                when (newProgress) {
                    100 -> {
                        holder.progressLoad?.isVisible = false
                    }
                    else -> {
                        holder.progressLoad?.visibility = View.VISIBLE
                        holder.progressLoad.progress = newProgress
                    }
                }
            }
        }

    }

    @Keep
    class JsApi(var reference: WeakReference<AIBFPortraitController>, var holder: PortraitHolder) {
        @JavascriptInterface
        @Keep
        fun unityH5CallNative(message: Any?) {
            reference.get()?.run {
                handleUnityH5CallNative(message, holder)
            }
        }
    }

    /**
     * The message must be a JSON string, and any other type is cast to null before parsing. Only
     * initSucceed and scriptFinish are handled, and other actions are ignored.
     */
    private fun handleUnityH5CallNative(message: Any?, holder: PortraitHolder) {
        AppUtils.log("AIBFPortraitController---handleUnityH5CallNative--action----$message")
        JsonUtils.getInstance().fromJson(message as? String?, IAiBoyFriend.UnityNDataValueInfo::class.java)
            ?.run {
                AppUtils.log("handleUnityH5CallNative--action----$action")
                when (action) {
                    "initSucceed" -> {
                        onUnityInit(holder)
                        // From here on, binds of a 2D lover show the menu with no delay.
                        unityInited = true
                    }
                    "scriptFinish" -> {
                        handleScriptFinish(this)
                    }
                }
            }
    }

    /**
     * A finish with value 22 while needRefresh is set only refreshes. Otherwise a finish matching
     * playingActionId marks the action done, resets the id to 0 and refreshes. Example: after
     * action 5 was accepted, a finish with 5 ends it and a finish with 7 changes nothing.
     */
    fun handleScriptFinish(info: IAiBoyFriend.UnityNDataValueInfo) {
        if (info.params.value == 22 && mViewModel.needRefresh) {
            H5Helper.refresh(this, this.mViewModel.refreshData)
        } else if (info.params.value == this.mViewModel.playingActionId) {
            mViewModel.isActionFinished = true
            mViewModel.playingActionId = 0
            H5Helper.refresh(this, this.mViewModel.refreshData)
        }
    }

    private fun handleNativeCallH5(holder: PortraitHolder?, info: IAiBoyFriend.BFActionMsgInfo?) {
        // Only a lover whose is_2d is false is skipped. A null lover still sends the action.
        if (lover?.is_2d == false) return
        info?.run {
            // The action is wrapped as a performActions request and sent to the page's
            // nativeCallUnityH5 handler as one JSON string.
            val params = IAiBoyFriend.ActionParams(info.action_id)
            val req = JsonUtils.getInstance().toJson(IAiBoyFriend.UnityNDataInfo("performActions", params))
            req?.let {
                AppUtils.log("AIBFPortraitController---handleNativeCallH5---call--$it")
                holder?.curWvCocos2dH5?.callHandler("nativeCallUnityH5", arrayOf(req), object : OnReturnValue<String> {
                    override fun onValue(value: String?) {
                        AppUtils.log("AIBFPortraitController---handleNativeCallH5---res--$value")
                        // Only a reply with code 0 marks the action as playing. Other codes, or a
                        // reply that cannot be parsed, leave the view model unchanged.
                        JsonUtils.getInstance().fromJson(value, IAiBoyFriend.CallH5ResInfo::class.java)?.apply {
                            if (code == 0) {
                                mViewModel.playingActionId = info.action_id
                                mViewModel.isActionFinished = false
                                onCustomAibfChanged(holder, false)
                                // Reports at most one action per 800 ms. Example: with
                                // lastActionTime 10000, an action accepted at 10500 is not
                                // reported, while one at 10900 is reported and moves
                                // lastActionTime to 10900.
                                if (System.currentTimeMillis() - mViewModel.lastActionTime > 800) {
                                    mViewModel.actionPerformedCallback?.invoke(lover, info)
                                    mViewModel.lastActionTime = System.currentTimeMillis()
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Starts the script run only while no queued click script has been taken. Example: with 3
     * scripts and 3 queued it runs, and after one tap leaves 2 it does nothing. A lover with no
     * click scripts does nothing.
     */
    fun checkClickScripts() {
        val count = lover?.click_scripts?.size
        if (count == null || count == 0) {

        } else if (count == pendingScripts?.size) {
            handleClickScript()
        }
    }


    /**
     * Sends a string built by the caller unchanged to the same page handler. The reply is only
     * logged.
     */
    fun handleCallPerformActions(params: String) {
        val args = arrayOf(params)
        AppUtils.log("AIBFPortraitController---handleCallPerformActions---request--$params")
        portraitHolder?.run {
            curWvCocos2dH5?.callHandler("nativeCallUnityH5", args, OnReturnValue<String> { value ->
                AppUtils.log("AIBFPortraitController---handleCallPerformActions---res--$value")
            })
        }
    }

    /**
     * Cancels a pending run first, so calls within 100 ms of each other send at most one action.
     * After the wait, it takes the front action only if loverMsgState names this lover, and
     * otherwise the queue is left as it was.
     */
    fun handleClickScript() {
        scriptJob?.apply {
            if (!isCancelled) {
                cancel()
            }
        }
        scriptJob = AppUtils.getScope(mViewModel)?.launch {
            delay(100)
            val msgState = mViewModel.loverMsgState.get()
            if (msgState != null && lover?.lover_id == msgState.loverId) {
                val action = pendingScripts?.pollFirst()
                if (action != null) {
                    portraitHolder?.let {
                        handleNativeCallH5(it, action)
                    }
                }
            }
        }
    }

    /**
     * Sends the given action after 100 ms, bypassing the queue. The job is not kept in scriptJob,
     * so resetState does not cancel it.
     */
    fun handleNextClickScript(info: IAiBoyFriend.BFActionMsgInfo) {
        AppUtils.getScope(mViewModel)?.launch {
            delay(100)
            portraitHolder?.let {
                handleNativeCallH5(it, info)
            }

        }
    }

    override fun onUnbind(holder: PortraitHolder) {
        super.onUnbind(holder)
    }

    /** Whether the page shows its controls: a static picture always, a 2D figure once it is ready. */
    fun shouldShowAll() = isStaticPortrait

    /** The page left the screen: a script about to be sent is dropped. */
    fun resetState() {
        scriptJob?.cancel()
    }

    /** Shows a line on the page, in place of the companion's name. */
    fun setText(text: String?) {
        text?.let { portraitHolder?.tvName?.text = it }
    }

    fun observeLoverMsgState() {
        // The current state is handled right away, and then later changes are observed. Each call
        // replaces the previous callback.
        val msgState = mViewModel.loverMsgState.get()
        if (msgState != null && lover?.lover_id == msgState.loverId) {
            handleClickScript()
        }
        loverMsgStateCallback?.let { mViewModel.loverMsgState.removeOnPropertyChangedCallback(it) }
        loverMsgStateCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(observable: Observable?, i: Int) {

                ((observable as? ObservableField<*>)?.get() as IAiBoyFriend.LoverMsgState?)?.let {
                    if (lover?.lover_id == it.loverId) {
                        onCustomAibfChanged(portraitHolder, it.isShow)
                    }
                }
            }

        }
        mViewModel.loverMsgState.addOnPropertyChangedCallback(loverMsgStateCallback!!)
    }
}
