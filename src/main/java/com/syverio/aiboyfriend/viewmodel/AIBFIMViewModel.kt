/*
 * Backs a chat screen with the current lover character: it pages messages from AiBoyFriendApi into
 * list rows, sends the user's messages, refreshes the newest messages and fetches click scripts.
 * Paging goes through the PagedListSource built in createLoadParams: each fetch first resolves
 * lover, then turns server messages into time headers and rows chosen by sender and msg_type.
 * lover, lastMsg, newestNewsId and fetchEnabled are shared between paging, fetchNewestMsg and the
 * row models. fetchNewestMsg does nothing until a FRESH page load has switched fetchEnabled on,
 * and sending or fetching does nothing while lover has no id.
 */
package com.syverio.aiboyfriend.viewmodel

import android.graphics.Rect
import android.os.Environment
import android.view.View
import androidx.annotation.Keep
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableLong
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.AiBoyFriendManager
import com.syverio.aiboyfriend.R
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import java.io.File
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder
import app.list.PagingListViewModel as BaseListViewModel
import com.syverio.aiboyfriend.view.item.BFMediaMsgModel as LoverCardItem
import com.syverio.aiboyfriend.view.item.BFVoiceMsgModel as LoverMediaItem
import com.syverio.aiboyfriend.view.item.BFTextMsgModel as LoverTextItem
import com.syverio.aiboyfriend.view.item.SelfInteractionMsgModel as SelfCardItem
import com.syverio.aiboyfriend.view.item.SelfTextMsgModel as SelfMsgItem
import com.syverio.aiboyfriend.view.item.BFCardMsgModel as SystemMsgItem
import com.syverio.aiboyfriend.view.item.MsgTimeModel as TimeItem
import app.util.AppUtils.logInfo
import androidx.lifecycle.viewModelScope
import app.list.ListState as ListLoadParams
import app.list.PagedListSource
import app.list.PagedListSource as ListLoader
import app.network.Http as ServiceRegistry
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class AIBFIMViewModel : BaseListViewModel() {
    /**
     * Posted only by fetchNewestMsg, holding the server's message list in reversed order.
     */
    val msgListLiveData = MutableLiveData<List<AiBoyFriendApi.AIBFMsg>>()
    val unreadCount = ObservableLong()
    val stopPlayTime = ObservableLong()
    var firstLoad = true
    val tabUrlMap get() = AiBoyFriendManager.tabUrls
    /**
     * Holds the news_id of the first lover message (symbol 2) in a fetched list that is not of
     * type 10008; every lover row model gets this same observable.
     */
    val newestNewsId = ObservableLong()
    private var clickScriptJob: Job? = null

    /**
     * With "/" as the separator this is "/AI_BF_Im/im_multi_media/", appended to a cache directory
     * path.
     */
    private val mediaSubDir =
        "${File.separator}AI_BF_Im${File.separator}im_multi_media${File.separator}"

    /**
     * Starts under the internal cache dir; refreshCachePath may move it to the external cache dir,
     * and only voice rows (type 10005) receive it.
     */
    @Volatile
    var cachePath =
        "${AppContextHolder.getContext().cacheDir.absolutePath}$mediaSubDir"
        private set

    var onLoadingChanged: ((Boolean) -> Unit)? = null

    var onMessageReceived: ((AiBoyFriendApi.AIBFMsg) -> Unit)? = null

    /**
     * Becomes null when a page response has no data, not only true or false.
     */
    @Volatile
    var hasNextPage: Boolean? = true
    val clickTrackMap = mutableMapOf<String, String>()
    /**
     * Keeps the previous path when external storage is not mounted or externalCacheDir is null.
     */
    fun refreshCachePath() {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            val path = AppContextHolder.getContext().externalCacheDir
                ?.absolutePath ?: return
            cachePath = "${path}${mediaSubDir}"
        }
    }

    /**
     * The message that last received a time header; each later message is measured against it, not
     * against its direct neighbour.
     */
    @Volatile
    var lastMsg: AiBoyFriendApi.AIBFMsg? = null

    @Volatile
    var lover: IAiBoyFriend.Lover? = null


    var messageReceived = false
    @Volatile
    var fetchEnabled = false
    /**
     * The lock only covers the fetchEnabled check and the launch; the request itself runs later in
     * the coroutine, so overlapping calls can each post a list.
     */
    fun fetchNewestMsg() = synchronized(this) {
        if (fetchEnabled) {
            viewModelScope.launch {
                val loverId = lover?.lover_id ?: return@launch
                logInfo("AIBFIMViewModel---fetchNewestMsg----${System.currentTimeMillis()}")
                ServiceRegistry.createService(AiBoyFriendApi::class.java).fetchMsgList(loverId).data?.lists?.let { list ->
                    list.find {
                        it.symbol == 2
                                && it.msg_type != 10008
                    }
                        ?.let { msg ->
                            logInfo("newest_bf_msg--------${ServiceRegistry.gson?.toJson(msg)}")
                            newestNewsId.set(msg.news_id)
                        }
                    msgListLiveData.postValue(list.reversed())
                }
            }
        }
    }

    /**
     * Runs on every FRESH page load; fetchEnabled is only ever set to true here, so the
     * newest-message refresh stays off until the first fresh load plus this delay.
     */
    private fun handleSetFreshState() {
        logInfo("handleSetFreshState-------")
        viewModelScope.launch {
            // 500 - 200L is a 300 ms wait.
            delay(500 - 200L)
            fetchEnabled = true
        }
    }


    fun initClickTrackMap() {
        clickTrackMap["sleeping"] = "click_hsj"
        clickTrackMap["game"] = "click_wyx"
        clickTrackMap["decision"] = "click_zjd"
        clickTrackMap["friend_circle"] = "click_pyq"
        clickTrackMap["habit"] = "click_xgdk"
        clickTrackMap["focus"] = "click_zzxx"
        clickTrackMap["intimacy"] = "click_lalc2"
        clickTrackMap["gifts"] = "click_lwl"
        clickTrackMap["dress"] = "click_sqzb"
        clickTrackMap["old_dress"] = "click_qlyc"
        clickTrackMap["home"] = "click_qlxw"
        clickTrackMap["mood"] = "click_xqz"
        clickTrackMap["clear"] = "click_ny"
    }

    fun cancelClickScriptJob() {
        if (clickScriptJob?.isCancelled == false) {
            clickScriptJob?.cancel()
        }
    }

    /**
     * Only 2D lovers fetch a script. Each call cancels the pending job, so calls made within the
     * 500 ms delay collapse into the last scene requested.
     */
    fun handleFetchClickScript(scene: String = "blank") {
        val force2D = lover?.is_2d == true
        if (!force2D) return
        cancelClickScriptJob()
        clickScriptJob = viewModelScope?.launch {
            delay(200 + 300L)
            val action = ServiceRegistry.createService(AiBoyFriendApi::class.java).fetchClickScript(scene)?.data?.script
            action?.let {
                loadServer(IAiBoyFriend::class.java).fetchActionScriptLiveData().postValue(it)
            }
        }
    }

    /**
     * messageReceived is set even for types other than 10001 and 10007, which are otherwise
     * ignored.
     */
    fun handleMessageType(
        type: Int,
        content: String?
    ) {
        messageReceived = true
        when (type) {
            10001 -> {
                sendTxtMsg(content)
            }
            10007 -> {
                sendTextMsg(content)
            }
        }
    }

    /**
     * Type 10007 sends the text as is, while sendTxtMsg wraps type 10001 text in a TxTMsg JSON
     * string.
     */
    fun sendTextMsg(text: String?) {
        if (text != null)
            lover?.lover_id?.let { sendMsg(it, 10007, text) }
    }

    fun sendTxtMsg(text: String?) {
        if (text != null) {
            val txtMsg = AiBoyFriendApi.TxTMsg(text)
            // If gson is null nothing is sent.
            val json = ServiceRegistry.gson?.toJson(txtMsg) ?: return
            lover?.lover_id?.let { sendMsg(it, 10001, json) }
        }
    }


    /**
     * Only a response with ec == 0 and a news_id produces a local message; any other result is
     * dropped without a callback.
     */
    fun sendMsg(
        loverId: String,
        msgType: Int,
        content: String
    ) {
        viewModelScope.launch {
            ServiceRegistry.createService(AiBoyFriendApi::class.java).sendToAiBFMsg(
                loverId,
                msgType,
                content
            ).apply {
                if (ec == 0) {
                    val newsId = data?.news_id
                    newsId ?: return@launch
                    // Built as a self message (symbol 1) with created_at in seconds, the same unit
                    // the five-minute header check uses; for type 10001 the content is the JSON
                    // string that was sent.
                    val msg = AiBoyFriendApi.AIBFMsg(
                        content,
                        msgType,
                        newsId,
                        1,
                        System.currentTimeMillis() / 1000,
                        null
                    )
                    onMessageReceived?.invoke(msg)
                }
            }
        }
    }

    /**
     * Resumes with the entry flagged is_current, or null when the request yields no data or no
     * current entry.
     */
    suspend fun fetchLoverInfo(): IAiBoyFriend.Lover? = suspendCancellableCoroutine { continuation ->
        viewModelScope.launch {
            val current = ServiceRegistry.createService(AiBoyFriendApi::class.java).fetchAiBFList()
                ?.data
                ?.lists
                ?.find {
                    it.is_current
                }
            continuation.resume(current)
        }
    }

    /**
     * Built on first access, which also runs refreshCachePath before any page loads.
     */
    override val pagingState by lazy { createLoadParams() }

    /**
     * createLoadParams resets isIMModuleObservable to false, so fetchData returns empty pages
     * until that flag is set to true.
     */
    fun createLoadParams(): ListLoadParams {
        refreshCachePath()
        val loadParams = ListLoadParams()
        isIMModuleObservable.set(false)
        loadParams.enabled = false
        loadParams.pagingSource = object : PagedListSource { override suspend fun fetchData(loadType: PagedListSource.LoadType): List<ListItem<*>> {
            // The lover is looked up once and reused for all later pages.
            if (lover == null) {
                lover = fetchLoverInfo()
            }
            if (loadType == ListLoader.LoadType.FRESH) {
                handleSetFreshState()
            }
            val result = mutableListOf<ListItem<*>>()
            // The lover lookup and the fresh-state timer above still run when this returns early,
            // but onLoadingChanged is not called.
            if (!isIMModuleObservable.get()) {
                return result
            }
            val loverId = lover?.lover_id
            if (loverId != null) {
                val data = loadParams.createService(AiBoyFriendApi::class.java).fetchMsgList(loverId).data
                hasNextPage = data?.has_next
                if (
                    loadType == ListLoader.LoadType.FRESH
                ) {
                    // Same newest-message rule as fetchNewestMsg, applied only on a fresh load.
                    data?.lists
                        ?.find {
                            it.symbol == 2
                                    && it.msg_type != 10008
                        }
                        ?.let { msg ->
                            logInfo("newest_bf_msg--------${ServiceRegistry.gson?.toJson(msg)}")
                            newestNewsId.set(msg.news_id)
                        }
                }
                // Example with created_at 1000, 1200, 1400 on a FRESH load: index 0 gets a header
                // and becomes lastMsg, and its own difference of 0 adds no second header. 1200 is
                // 200 s away, so it gets no header. 1400 is 400 s away, at least 300, so it gets a
                // header and becomes lastMsg. On later pages lastMsg carries over from the
                // previous page.
                data?.lists?.reversed()?.forEachIndexed { index, msg ->
                    if (
                        loadType == ListLoader.LoadType.FRESH
                        && index == 0
                    ) {
                        result.add(
                            TimeItem(msg)
                        )
                        lastMsg = msg
                    }
                    // a time header goes in when messages are at least five minutes apart
                    lastMsg?.let {
                        val timeCompare = abs(it.created_at - msg.created_at)
                        if (timeCompare >= 5 * 60) {
                            result.add(
                                TimeItem(msg)
                            )
                            lastMsg = msg
                        }
                    }
                    val item = createMsgItem(msg)
                    item?.let { result.add(it) }
                }
            }
            // Passes true after a fresh load and false after appending a page.
            onLoadingChanged?.invoke(loadType == ListLoader.LoadType.FRESH)
            return result
        } }
        // Sets up the list: a vertical LinearLayoutManager and spacing of dp_4 between rows.
        loadParams.scrollCallback = { recyclerView ->
            recyclerView.addItemDecoration(
                ItemOffsetDecoration(
                    DimensionUtils.getDimensionPixelSize(R.dimen.dp_4)
                )
            )
            recyclerView.layoutManager = LinearLayoutManager(AppContextHolder.getContext(), RecyclerView.VERTICAL, false)
            Unit
        }
        return loadParams
    }

    /**
     * symbol 1 maps to self rows, symbol 2 to lover rows, and any other symbol to a system row.
     * Unrecognised msg_type values fall back to a row built with an extra true argument.
     */
    private fun createMsgItem(msg: AiBoyFriendApi.AIBFMsg): ListItem<*>? {
        return when (msg.symbol) {
            1 -> {
                when (msg.msg_type) {
                    10001 -> {
                        SelfMsgItem(msg)
                    }
                    10007 -> {
                        SelfCardItem(msg)
                    }
                    else -> {
                        SelfMsgItem(msg, true)
                    }
                }
            }
            2 -> {
                when (msg.msg_type) {
                    10001 -> {
                       LoverTextItem(
                            this,
                            newestNewsId,
                            msg,
                           lover
                        )
                    }
                    10002 -> {
                        LoverCardItem(
                            this,
                            newestNewsId,
                            msg,
                           lover
                        )
                    }
                    10003 -> {
                        LoverCardItem(
                            this,
                            newestNewsId,
                            msg,
                           lover
                        )
                    }
                    10004 -> {
                        LoverCardItem(
                            this,
                            newestNewsId,
                            msg,
                            lover
                        )
                    }
                    // The only row type that gets the media cache path and the stopPlayTime
                    // observable.
                    10005 -> {
                        LoverMediaItem(
                            this,
                            newestNewsId,
                            msg,
                            cachePath,
                            stopPlayTime,
                            lover
                        )
                    }
                    10006 -> {
                        LoverTextItem(
                            this,
                            newestNewsId,
                            msg,
                            lover
                        )
                    }
                    10007 -> {
                        LoverCardItem(
                            this,
                            newestNewsId,
                            msg,
                            lover
                        )
                    }
                    10008 -> SystemMsgItem(msg, lover)
                    else -> {
                        LoverTextItem(
                            this,
                            newestNewsId,
                            msg,
                            lover,
                            true
                        )
                    }
                }
            }
            else -> {
                SystemMsgItem(msg, lover, true)
            }
        }
    }

    @Keep
    val isIMModuleObservable = ObservableBoolean()

    fun fetchInteractionInfo() {
        loadServer(IAiBoyFriend::class.java).let {
            it.fetchInteractionInfo()
        }
    }

    /**
     * Requests interaction info from the router service as soon as the view model is created.
     */
    init {
        fetchInteractionInfo()
    }

    /**
     * The first row gets dp_70 of top space and the last row dp_50 of bottom space, with
     * spaceHeight everywhere else. With a single row, the position 0 branch wins, so its bottom is
     * spaceHeight rather than dp_50.
     */
    class ItemOffsetDecoration(private val spaceHeight: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter?.itemCount ?: (parent.adapter as ModelAdapter).itemCount
            if (position == 0) {
                outRect.top = DimensionUtils.getDimensionPixelSize(R.dimen.dp_70)
                outRect.bottom = spaceHeight
            } else if (position == itemCount - 1) {
                outRect.top = spaceHeight
                outRect.bottom = DimensionUtils.getDimensionPixelSize(R.dimen.dp_50)
            } else {
                outRect.top = spaceHeight
                outRect.bottom = spaceHeight
            }
        }
    }
}
