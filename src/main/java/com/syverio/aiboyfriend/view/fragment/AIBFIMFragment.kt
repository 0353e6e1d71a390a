/*
 * Runs the chat screen with the AI companion. It shows a list of message rows, an input bar that
 * opens a reply dialog, a horizontal skill option row, up to four bottom tab icons and mood heart
 * animations. Batches from the view model's msgListLiveData reach handleIncomingMsg, which skips
 * rows already listed by news_id, inserts time separators and adds rows above any footers. Unread
 * counts and push counts from the IAiBoyFriend service lead to refreshUnreadState, with push
 * counts debounced through msgFlow. The include_view panel slides between a "recover" tag state
 * and a "cls" tag state, and nested callbacks hold the fragment weakly and act only while it is
 * added.
 */
package com.syverio.aiboyfriend.view.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import app.util.AppContextHolder
import app.util.GsonUtils
import com.syverio.aiboyfriend.view.item.MediaPlayerHelper
import app.util.ResourceUtils as ResUtils
import app.util.ResourceUtils as ScreenUtils
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.a.AIBFMultiMediaPreviewActivity
import com.syverio.aiboyfriend.view.dialog.AIBFGuideDialogFragment
import com.syverio.aiboyfriend.view.dialog.AIBFMoodValuesDialogFragment
import com.syverio.aiboyfriend.view.dialog.ReplyBFDialogFragment
import com.syverio.aiboyfriend.view.item.BFCardMsgModel
import com.syverio.aiboyfriend.view.item.BFMediaMsgModel
import com.syverio.aiboyfriend.view.item.BFSkillOptionModel
import com.syverio.aiboyfriend.view.item.BFTextMsgModel
import com.syverio.aiboyfriend.view.item.BFVoiceMsgModel
import com.syverio.aiboyfriend.view.item.HistoryMsgModel
import com.syverio.aiboyfriend.view.item.MsgTimeModel
import com.syverio.aiboyfriend.view.item.SelfInteractionMsgModel
import com.syverio.aiboyfriend.view.item.SelfTextMsgModel
import com.syverio.aiboyfriend.view.popup.MsgOperatePopup
import com.syverio.aiboyfriend.viewmodel.AIBFIMViewModel
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseTabOptionListV2Fragment
import app.network.Http as ApiManager
import app.analytics.GrowingIoHelper as StatisticsHelper
import androidx.lifecycle.viewModelScope
import app.list.BaseResultViewModel as BaseViewModel
import app.list.ViewModelCell as EmptyItemModel
import app.log.log as printLog
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.IChangeAIBoyFriend
import com.zenmerex.router.aiboyfriend.IModifyAIBoyFriend
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.ui.LoadMoreRecyclerView
import com.syverio.aiboyfriend.view.MeteorIsomerismImageView
import app.recycler.BaseItem as CementModel
import app.recycler.ItemAdapter as SimpleCementAdapter
import app.recycler.binder.CementBinder as OnClickEventHook
import app.recycler.binder.CementLongClickBinder as OnLongClickEventHook
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import app.util.AppUtils
import app.network.Http as ServiceRegistry
import app.util.KeyboardUtils
import com.syverio.aiboyfriend.buildUnityJson
import com.zenmerex.router.aliyun.IRemoteLog
import unnamed.setOnDebouncedClickListener as setOnSingleClickListener
import unnamed.setRoundedCorners as setCorner
import kotlin.coroutines.resume

class AIBFIMFragment : BaseTabOptionListV2Fragment<AIBFIMViewModel>() {

    /**
     * Push counts from fetchNewBFMsg are emitted here, and fetchMsgSharedFlow collects them behind
     * a 600 ms debounce, so a burst of pushes causes a single refresh.
     */
    private val msgFlow = MutableSharedFlow<Int>()

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment.
     * HistoryMsgCallback posts through it, so the first batch of rows is added on a later
     * message-loop turn rather than inside the caller.
     */
    val handler = Handler()

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * updateLoverInfo invokes this when the change service delivers a new lover. onDestroyView
     * clears it, so the holder's lambda is not called after the view is gone.
     */
    var onLoverChanged: ((IAiBoyFriend.Lover) -> Unit)? = null

    /**
     * Holds the most recent batch job from handleAddNewestMsg, so the next batch can join it
     * before walking its own messages.
     */
    private var newestMsgJob: Job? = null

    /**
     * Built in initGestureDetector and fed every touch on the message list. Only a confirmed
     * single tap has an effect, through SimpleGestureListener.
     */
    var gestureDetector: GestureDetector? = null
        private set

    /**
     * Adapter of the rv_bf_option skill row. setupSkillOptions replaces its models, and the dot
     * observers read them to toggle red dots.
     */
    var optionAdapter: SimpleCementAdapter? = null
        private set

    /**
     * Set only by the fetchCocos2dH5State observer: it is true for state 1 and false for any other
     * non-negative state. It also decides whether tv_back_ai_bf_im is visible.
     */
    var backEnabled = true

    /**
     * Stamped in onCreateView; reportStayTime subtracts it in onDestroyView to get the time spent
     * on the page.
     */
    private var pageStartTime: Long = 0

    /**
     * Four hint labels ordered so that list index i pairs with ai_tabs[i].key. The dot handlers
     * rely on this index match when they show or hide a hint.
     */
    var hintViews: List<TextView>? = null
        private set

    override fun getLayoutId(): Int {
        return R.layout.fragment_ai_bf_im_layout
    }

    /**
     * Wires the whole screen once, in order. The view model's callbacks are set in handleBlock
     * before any message observer is registered. hintViews is filled before initOptionRecycler
     * sets up the dot observer that reads it. Click binders are added before observeNewMsg begins
     * feeding rows. handleDelayClearWindows is launched near the end, and it registers the panel
     * and 50004/50005 observers only after its own 100 ms delay.
     */
    override fun loadData() {
        super.loadData()
        initHintViews()
        observeIsIMModule()
        viewModel.initClickTrackMap()
        // With ADJUST_NOTHING the window is not resized for the keyboard. Instead the keyboard
        // callbacks grow view_occupied, which pushes the input area and the list up by hand.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        adjustHeaderMargin()
        bindViewListeners()
        initOptionRecycler()
        handleBlock()
        setupRefreshAndLoadMore()
        setFetchNewMsgObserve()
        setupBottomOptionIcons()
        registerServers()
        bindAdapterHolders()
        fetchMsgSharedFlow()
        setupParentCallbacks()
        observeNewMsg()
        registerKeyBoardListener()
        setupRecyclerStyle()
        initGestureDetector()
        initBottomOptions()
        handleDelayClearWindows()
        // Uses the lover read from the arguments in onCreateView to decide between the custom
        // avatar and the 2D layout.
        updateAvatarVisibility(viewModel.lover)
    }

    /**
     * onMessageReceived is the path for messages the user sends, and handleSendData turns them
     * into self rows. onLoadingChanged(true) waits 300 ms so the list can lay out its new rows,
     * then jumps to the newest one; false does nothing.
     */
    private fun handleBlock() {
        viewModel.onMessageReceived = { msg ->
            handleSendData(msg)
        }
        viewModel.onLoadingChanged = { restore ->
            viewModel.viewModelScope.launch {
                if (restore) {
                    delay(300L)
                    scrollToLatestMsg()
                }
            }
        }
    }

    /**
     * The grandparent AIBFMainFragment calls resumeCallback, which reaches onResumeFetchMsg.
     * CloseCallback holds this fragment only weakly, so the parent does not keep it alive.
     */
    private fun setupParentCallbacks() {
        val parent = parentFragment?.parentFragment as? AIBFMainFragment
        parent?.resumeCallback = CloseCallback(WeakReference(this))
    }

    /**
     * Both keyboard callbacks live on the grandparent's keyboard helper and capture only a
     * WeakReference, so the helper does not hold this fragment after it is destroyed.
     */
    private fun registerKeyBoardListener() {
        val reference = WeakReference(this)
        val mainFragment = parentFragment?.parentFragment as? AIBFMainFragment
        mainFragment?.getKeyBoardHelper()?.onShowCallback = { height ->
            reference.get()?.handleKeyBoardShow(height)
        }
        val mainFragmentAgain = parentFragment?.parentFragment as? AIBFMainFragment
        mainFragmentAgain?.getKeyBoardHelper()?.onHideCallback = {
            reference.get()?.handleKeyBoardDismiss()
        }
    }

    /**
     * After a non-empty batch is handled, an empty list is posted back, so a redelivery of the
     * same LiveData value is not processed twice. Empty and null values are ignored by the guard.
     */
    private fun observeNewMsg() {
        viewModel?.msgListLiveData?.observe(this, Observer { list ->
            if (!list.isNullOrEmpty()) {
                printLog("handleNewMsgObserve------" + list.size)
                handleNewMsgList(list)
                viewModel?.msgListLiveData?.postValue(ArrayList())
            }
        })
    }

    /**
     * On the first load, any existing HistoryMsgModel is removed so only one exists, and a new one
     * is added that carries the batch. Its callback adds the actual rows later through
     * handleAddNewestMsg. Clearing firstLoad sends every later batch straight to
     * handleAddNewestMsg.
     */
    private fun handleNewMsgList(list: List<AiBoyFriendApi.AIBFMsg>) {
        if (viewModel.firstLoad) {
            getAdapter()?.models?.filterIsInstance<HistoryMsgModel>()?.forEach { historyModel ->
                getAdapter()?.removeModel(historyModel)
            }
            val historyModel = HistoryMsgModel(HistoryMsgCallback(WeakReference(this), list))
            getAdapter()?.addModel(historyModel)
            getRecyclerView()?.invalidateItemDecorations()
            handleScrollPosition()
            viewModel.firstLoad = false
        } else {
            handleAddNewestMsg(list)
        }
    }

    /**
     * The three steps run in sequence in one coroutine. The panel and message observers are
     * registered only after handleClearWindowsOrImRecover has chosen the starting panel state.
     */
    private fun handleDelayClearWindows() {
        viewModel.viewModelScope.launch {
            handleClearWindowsOrImRecover()
            observeCocosAndDecision()
            observeAIBFMsg()
        }
    }

    /**
     * After 100 ms, a 2D lover starts with the panel slid in. Any other lover, including a null
     * one, gets the IM view plus the guide dialog.
     */
    suspend fun handleClearWindowsOrImRecover() {
        delay(100)
        printLog("handleClearWindowsOrImRecover------")
        val loveInfo = viewModel.lover
        if (loveInfo?.is_2d == true) {
            slideInPanel(animated = false)
        } else {
            handleImRecover(animated = true)
        }
    }

    /**
     * The work is posted to include_view so its width is measured before it is used as the slide
     * distance. The "recover" tag makes repeated calls skip the slide. The first switch into IM
     * mode flips isIMModuleObservable, refreshes the list and sends one page_show event. The guide
     * is shown whenever animated is true, even if the view had already recovered.
     */
    private fun handleImRecover(animated: Boolean) {
        val includeView = findViewById<View>(R.id.include_view)
        includeView?.post {
            val currentView = findViewById<View>(R.id.include_view)
            if (currentView?.tag != "recover") {
                findViewById<View>(R.id.view_no_click)?.visibility = View.GONE
                val recoverView = findViewById<View>(R.id.include_view)
                if (recoverView != null) {
                    // Sliding left by the view's full width moves the panel off-screen.
                    // slideInPanel brings it back with translationX 0.
                    findViewById<View>(R.id.include_view)?.animate()
                        ?.setDuration(500)
                        ?.translationX(-recoverView.width.toFloat())
                        ?.setInterpolator(
                            DecelerateInterpolator()
                        )
                    findViewById<View>(R.id.include_view)?.tag = "recover"
                    findViewById<TextView>(R.id.tv_back_ai_bf_im)?.visibility = View.GONE
                    setCameraModeOff()
                    printLog("AIBFIMFragment----------handleImRecover--")
                    if (!viewModel.isIMModuleObservable.get()) {
                        viewModel.isIMModuleObservable.set(true)
                        viewModel.refresh()
                        StatisticsHelper.sendCustomEvent(
                            "page_show",
                            mapOf(
                                "page_name" to "home_ai"
                            )
                        )
                    }
                }
            }
            if (animated) {
                showAIBFGuide()
            }
        }
    }

    /**
     * For an empty adapter lastIndex is -1, so no scroll happens. With 5 rows it scrolls to
     * position 4.
     */
    private fun scrollToLatestMsg() {
        val lastIndex = getAdapter()?.models!!.size - 1
        if (lastIndex >= 0) {
            getRecyclerView()?.scrollToPosition(lastIndex)
        }
    }

    //新进来的消息进行分类处理
    @Synchronized
    private fun handleAddNewestMsg(msgList: List<AiBoyFriendApi.AIBFMsg>?) {
        // Each batch waits for the previous job to finish, so when several batches arrive close
        // together all of them are walked in order. Items already listed
        // are not duplicated, because handleIncomingMsg matches on news_id before adding.
        val job = newestMsgJob
        newestMsgJob = viewModel.viewModelScope.launch {
            if (job != null && !job.isCancelled) {
                job.join()
            }
            // Each batch waits a further 200 ms after the previous job before adding its rows.
            delay(200L)
            msgList?.forEachIndexed { _, msg ->
                handleIncomingMsg(msg)
            }
            // Rows were inserted one by one, so item decorations are recomputed once for the whole
            // batch.
            getRecyclerView()?.invalidateItemDecorations()
        }
    }

    /**
     * The user's own message gets its time separator first and then its row. The list always
     * scrolls to the bottom, unlike incoming messages, which follow handleScrollPosition.
     */
    private fun handleSendData(data: AiBoyFriendApi.AIBFMsg) {
        viewModel.viewModelScope.launch {
            handleAddTime(data)
            handleMsgType(data)
            scrollToLatestMsg()
            getRecyclerView()?.invalidateItemDecorations()
        }
    }

    /**
     * Only types 10007 and 10001 produce a self row. Any other type adds nothing here, although
     * handleAddTime may already have added a separator.
     */
    private fun handleMsgType(incoming: AiBoyFriendApi.AIBFMsg) {
        if (incoming.msg_type == 10007) {
            handleAddItem(SelfInteractionMsgModel(incoming))
        } else if (incoming.msg_type == 10001) {
            handleAddItem(SelfTextMsgModel(incoming))
        }
    }

    /**
     * A separator is added for the first message, or when the message's created_at differs by at
     * least 300 from the last message that received one. lastMsg moves only when a separator is
     * added. Example: with a separator at 1000, messages at 1200 and 1290 get none, and 1300 gets
     * one because the gap is exactly 300. The absolute value makes the order of arrival
     * irrelevant.
     */
    private fun handleAddTime(incoming: AiBoyFriendApi.AIBFMsg) {
        if (viewModel.lastMsg == null) {
            handleAddItem(MsgTimeModel(incoming))
            viewModel.lastMsg = incoming
        } else {
            val lastMsg = viewModel.lastMsg
            if (lastMsg != null) {
                val abs = Math.abs(lastMsg.created_at - incoming.created_at)
                printLog("handleAddTime-------$abs")
                if (abs >= 300) {
                    handleAddItem(MsgTimeModel(incoming))
                    viewModel.lastMsg = incoming
                }
            }
        }
    }

    //直接addItem
    private fun handleAddItem(indicator: CementModel<*>) {
        if (getAdapter().footers.size() > 0) {
            getAdapter().insertModelBefore(indicator, getAdapter().footers.first())
        } else {
            getAdapter().addModel(indicator)
        }
    }

    /**
     * 处理AIBF相关数据
     */
    @Synchronized
    private suspend fun handleIncomingMsg(msg: AiBoyFriendApi.AIBFMsg) {
        // symbol 2 messages become companion rows and symbol 1 messages become the user's own
        // rows; any other symbol is ignored. Each branch looks for an existing row of the same
        // model class with the same news_id. An existing companion text, media or voice row only
        // has its like_state synced and redrawn. Existing card and self rows are left untouched,
        // and new rows get a time check before they are added.
        msg.run {
            when {
                symbol == 2 -> {
                    when {
                        msg_type == 10001 || msg_type == 10006 -> {
                            val msgView = getAdapter().models.filterIsInstance<BFTextMsgModel>()
                                .firstOrNull { it.msg.news_id == msg.news_id }
                            if (msgView == null) {
                                handleAddTime(msg)
                                handleAddItem(
                                    BFTextMsgModel(
                                        viewModel,
                                        viewModel.newestNewsId,
                                        msg,
                                        viewModel.lover
                                    )
                                )
                            } else {
                                if (msgView.msg.like_state != msg.like_state) {
                                    msgView.msg.like_state = msg.like_state
                                    getAdapter().notifyModelChanged(msgView)
                                }
                            }
                        }
                        msg_type == 10002 || msg_type == 10003 || msg_type == 10004 || msg_type == 10007 -> {
                            val msgView = getAdapter().models.filterIsInstance<BFMediaMsgModel>()
                                .firstOrNull { it.msg.news_id == msg.news_id }
                            if (msgView == null) {
                                handleAddTime(msg)
                                handleAddItem(
                                    BFMediaMsgModel(
                                        viewModel,
                                        viewModel.newestNewsId,
                                        msg,
                                        viewModel.lover
                                    )
                                )
                            } else {
                                if (msgView.msg.like_state != msg.like_state) {
                                    msgView.msg.like_state = msg.like_state
                                    getAdapter().notifyModelChanged(msgView)
                                }
                            }
                        }
                        msg_type == 10005 -> {
                            val msgView = getAdapter().models.filterIsInstance<BFVoiceMsgModel>()
                                .firstOrNull { it.msg.news_id == msg.news_id }
                            if (msgView == null) {
                                handleAddTime(msg)
                                handleAddItem(
                                    BFVoiceMsgModel(
                                        viewModel,
                                        viewModel.newestNewsId,
                                        msg,
                                        viewModel.cachePath,
                                        viewModel.stopPlayTime,
                                        viewModel.lover
                                    )
                                )
                            } else {
                                if (msgView.msg.like_state != msg.like_state) {
                                    msgView.msg.like_state = msg.like_state
                                    getAdapter().notifyModelChanged(msgView)
                                }
                            }
                        }
                        // Card rows compare through a nullable msg, so a card without a message
                        // never matches and never blocks an add.
                        msg_type == 10008 -> {
                            val msgView = getAdapter().models.filterIsInstance<BFCardMsgModel>()
                                .firstOrNull { it.msg?.news_id == msg.news_id }
                            if (msgView == null) {
                                handleAddTime(msg)
                                handleAddItem(
                                    BFCardMsgModel(
                                        msg,
                                        viewModel.lover
                                    )
                                )
                            }
                        }
                    }
                }
                symbol == 1 -> {
                    when {
                        msg_type == 10001 -> {
                            val msgView = getAdapter().models.filterIsInstance<SelfTextMsgModel>()
                                .find { it.msg.news_id == msg.news_id }
                            if (msgView == null) {
                                handleAddTime(msg)
                                handleAddItem(
                                    SelfTextMsgModel(
                                        msg
                                    )
                                )
                            }
                        }
                        msg_type == 10007 -> {
                            val msgView =
                                getAdapter().models.filterIsInstance<SelfInteractionMsgModel>()
                                    .firstOrNull { it.msg.news_id == msg.news_id }
                            if (msgView == null) {
                                handleAddTime(msg)
                                val newestMsg = SelfInteractionMsgModel(
                                    msg
                                )
                                handleAddItem(newestMsg)
                            }
                        }
                    }
                }
            }
        }
        // Runs once per message, so a batch keeps following the bottom only while the list is
        // already there.
        handleScrollPosition()
    }

    /**
     * canScrollVertically(1) is false when the list is at its bottom or its content fits on
     * screen. Only then does it jump to the newest row, so a user reading older messages is not
     * pulled down.
     */
    private fun handleScrollPosition() {
        val canScroll = getRecyclerView().canScrollVertically(1)
        printLog("handleScrollPosition-------$canScroll")
        if (!canScroll) {
            scrollToLatestMsg()
        }
    }

    /**
     * Type 10007 opens a single item built from Interaction JSON, shown as IMAGE when its type is
     * 0 and as GIF otherwise, with no thumbnail. Type 10003 opens a single video with its
     * thumbnail. Any other type opens a gallery of every listed media row except 10003, in list
     * order, where 10002 maps to IMAGE and all others to GIF. A row whose JSON does not parse is
     * left out.
     */
    private fun previewMediaMsg(data: CementModel<*>) {
        if (data is BFMediaMsgModel) {
            if (data.msg.msg_type == 10007) {
                val datas = ArrayList<AIBFMultiMediaPreviewActivity.PreviewData>()
                val interaction = GsonUtils.getInstance()
                    .fromJson(data.msg.msg, IAiBoyFriend.Interaction::class.java)
                if (interaction != null) {
                    datas.add(
                        AIBFMultiMediaPreviewActivity.PreviewData(
                            data.msg.news_id.toString(),
                            interaction.icon_url,
                            null,
                            if (interaction.type == 0) {
                                AIBFMultiMediaPreviewActivity.MediaType.IMAGE.code
                            } else {
                                AIBFMultiMediaPreviewActivity.MediaType.GIF.code
                            }
                        )
                    )
                    AIBFMultiMediaPreviewActivity.Launcher.launch(datas, 0)
                }
            } else if (data.msg.msg_type == 10003) {
                val datas = ArrayList<AIBFMultiMediaPreviewActivity.PreviewData>()
                val videoInfo = GsonUtils.getInstance()
                    .fromJson(data.msg.msg, AiBoyFriendApi.MultiMediaMsgInfo::class.java)
                if (videoInfo != null) {
                    datas.add(
                        AIBFMultiMediaPreviewActivity.PreviewData(
                            data.msg.news_id.toString(),
                            videoInfo.url,
                            videoInfo.thumb,
                            AIBFMultiMediaPreviewActivity.MediaType.VIDEO.code
                        )
                    )
                    AIBFMultiMediaPreviewActivity.Launcher.launch(datas, 0)
                }
            } else {
                val chatList =
                    getAdapter()?.models!!.filterIsInstance<BFMediaMsgModel>().filter {
                        it.msg.msg_type != 10003
                    }
                val msgList = chatList.map { it.msg }
                val previewData = ArrayList<AIBFMultiMediaPreviewActivity.PreviewData>()
                msgList.forEach {
                    val type = when {
                        it.msg_type == 10002 -> {
                            AIBFMultiMediaPreviewActivity.MediaType.IMAGE.code
                        }
                        else -> {
                            AIBFMultiMediaPreviewActivity.MediaType.GIF.code
                        }
                    }
                    val multiMediaMsg = GsonUtils.getInstance()
                        .fromJson(it.msg, AiBoyFriendApi.MultiMediaMsgInfo::class.java)
                    if (multiMediaMsg != null) {
                        previewData.add(
                            AIBFMultiMediaPreviewActivity.PreviewData(
                                it.news_id.toString(),
                                multiMediaMsg.url,
                                multiMediaMsg.thumb,
                                type
                            )
                        )
                    }
                }
                // The gallery opens on the clicked row. For example, with ids [11, 12, 13] and row
                // 12 clicked, it opens at index 1. If the clicked row's JSON did not parse, it is
                // missing from the gallery and the position falls back to 0.
                val selectedPosition = previewData.find {
                    it.id == data.msg.news_id.toString()
                }?.let {
                    previewData.indexOf(it)
                } ?: 0
                AIBFMultiMediaPreviewActivity.Launcher.launch(
                    previewData,
                    selectedPosition
                )
            }
        }
    }

    /**
     * Same single-item preview as the 10007 case in previewMediaMsg, for the user's own
     * interaction rows. Rows of any other type do nothing on click.
     */
    private fun previewInteractionMsg(data: CementModel<*>) {
        if (data is SelfInteractionMsgModel) {
            if (data.msg.msg_type == 10007) {
                val datas = ArrayList<AIBFMultiMediaPreviewActivity.PreviewData>()
                val interaction = GsonUtils.getInstance()
                    .fromJson(data.msg.msg, IAiBoyFriend.Interaction::class.java)
                if (interaction != null) {
                    datas.add(
                        AIBFMultiMediaPreviewActivity.PreviewData(
                            data.msg.news_id.toString(),
                            interaction.icon_url,
                            null,
                            if (interaction.type == 0) {
                                AIBFMultiMediaPreviewActivity.MediaType.IMAGE.code
                            } else {
                                AIBFMultiMediaPreviewActivity.MediaType.GIF.code
                            }
                        )
                    )
                    AIBFMultiMediaPreviewActivity.Launcher.launch(datas, 0)
                }
            }
        }
    }

    /**
     * delta is passed on as the media type only for SEND. Both the emoji and interaction panels
     * reserve a fixed dp_306 height, because no keyboard callback reports their size. Any other
     * action type is ignored.
     */
    private fun handleReplyAction(
        type: ReplyBFDialogFragment.ActionType,
        delta: Int,
        input: String
    ) {
        when (type) {
            ReplyBFDialogFragment.ActionType.DISMISS -> {
                handleKeyBoardDismiss()
            }
            ReplyBFDialogFragment.ActionType.SEND -> {
                sendReply(input, mediaType = delta)
            }
            ReplyBFDialogFragment.ActionType.SHOW_EMOJI -> {
                val keyboardHeight = ResUtils.getDimen(R.dimen.dp_306)
                handleMarginHeight(keyboardHeight)
            }
            ReplyBFDialogFragment.ActionType.SHOW_INTERACTION -> {
                val keyboardHeight = ResUtils.getDimen(R.dimen.dp_306)
                handleMarginHeight(keyboardHeight)
            }
            else -> {
            }
        }
    }

    /**
     * It waits 100 ms and then rechecks isAdded, because the fragment may have been removed during
     * the delay. It then collapses view_occupied and closes the keyboard through the grandparent's
     * helper activity.
     */
    private fun handleKeyBoardDismiss() {
        viewModel.viewModelScope.launch {
            delay(100)
            if (isAdded) {
                findViewById<View>(R.id.view_occupied)?.visibility = View.GONE
                val parent = parentFragment?.parentFragment as? AIBFMainFragment
                parent?.getKeyBoardHelper()?.activity
                    ?.let { KeyboardUtils.hideKeyboard(it, findViewById<ImageView>(R.id.iv_quick_interaction)) }
            }
        }
    }

    private fun sendReply(msg: String, mediaType: Int) {
        handleKeyBoardDismiss()
        viewModel.handleMessageType(mediaType, msg)
    }

    /**
     * Runs only while the fragment is added and resumed. It is also skipped while the list shows
     * an empty-state row, so the spacer does not move an empty screen. A null height does nothing.
     */
    private fun handleKeyBoardShow(keyboardHeight: Int?) {
        if (isAdded && isResumed) {
            viewModel.viewModelScope.launch {
                val hasEmptyItem =
                    getAdapter()?.models!!.any { it is EmptyItemModel }
                if (!hasEmptyItem) {
                    if (keyboardHeight != null) {
                        adjustOccupiedHeight(keyboardHeight)
                        scrollToLatestMsg()
                    }
                }
            }
        }
    }

    /**
     * After 200 ms, the spacer is set to the panel height minus dp_153, but only if the panel is
     * taller than dp_153. At density 2, dp_306 is 612 px and dp_153 is 306 px, which gives a 306
     * px spacer.
     */
    private fun handleMarginHeight(keyboardHeight: Int) {
        viewModel.viewModelScope.launch {
            delay(200)
            if (keyboardHeight > ResUtils.getDimen(R.dimen.dp_153)) {
                setOccupiedHeight(
                    keyboardHeight - ResUtils.getDimen(
                        R.dimen.dp_153
                    )
                )
                scrollToLatestMsg()
            }
        }
    }

    /**
     * If the cached interaction data has no categories, a refetch starts, but the dialog opens
     * without waiting for it. The showing check keeps taps from stacking a second reply dialog.
     */
    private fun showReplyBFDialog(type: Int) {
        val interactionData = loadServer(IAiBoyFriend::class.java).fetchInteractionLiveData()
            .value
        if (interactionData?.categories.isNullOrEmpty()) {
            viewModel.fetchInteractionInfo()
        }
        viewModel.viewModelScope.launch {
            if (!isReplyDialogShowing()) {
                ReplyBFDialogFragment.show(childFragmentManager, type) { status, mediaType, input ->
                    handleReplyAction(status, mediaType, input)
                }
            }
        }
    }

    /**
     * Reads the child fragment list on the main thread, whichever dispatcher the caller is on.
     */
    private suspend fun isReplyDialogShowing(): Boolean {
        return withContext(Dispatchers.Main) {
            childFragmentManager.fragments.any { it is ReplyBFDialogFragment }
        }
    }

    /**
     * Only stores the parsed lover. Unlike handleLoverChanged, it does not rebuild the options or
     * avatar, and a null msg is ignored.
     */
    private fun handleLoverInfoMsg(msg: String?) {
        if (msg != null) {
            viewModel.viewModelScope.launch {
                val lover = GsonUtils.getInstance().fromJson(msg, IAiBoyFriend.Lover::class.java)
                viewModel.lover = lover
            }
        }
    }

    /**
     * The adapter changes only when the server answers ec == 0. The row is removed together with
     * the MsgTimeModel directly above it, if there is one. A model that is no longer listed gives
     * index -1, so prevIndex is -2 and only the removeModel call runs.
     */
    private fun handleMsgDelete(msgId: String, rawModel: CementModel<*>) {
        viewModel.viewModelScope.launch {
            val result = ApiManager.create(AiBoyFriendApi::class.java).deleteMsg(msgId)
            if (result.ec == 0) {
                val index = getAdapter()?.models?.indexOf(rawModel)
                if (index != null) {
                    val prevIndex = index - 1
                    if (prevIndex >= 0) {
                        val size = getAdapter()?.models?.size
                        if (size != null && prevIndex < size) {
                            val prevModel = getAdapter()?.models?.get(prevIndex)
                            if (prevModel is MsgTimeModel) {
                                getAdapter()?.removeModel(prevModel)
                            }
                        }
                    }
                }
                getAdapter()?.removeModel(rawModel)
                getRecyclerView()?.invalidateItemDecorations()
            }
        }
    }

    /**
     * A click on a companion media row or a self interaction row opens a preview. A long press on
     * any message row type opens the operation menu. Voice rows get two long-press binders, one
     * for the whole row and one for the voiceView. Each long-press handler returns true, which
     * consumes the press.
     */
    private fun bindAdapterHolders() {
        getAdapter()?.addBinder(object :
            OnClickEventHook<BFMediaMsgModel.ViewHolder>(BFMediaMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: BFMediaMsgModel.ViewHolder): View {
                return holder.contentView
            }

            override fun onClick(view: View, holder: BFMediaMsgModel.ViewHolder, position: Int, data: CementModel<*>) {
                previewMediaMsg(data)
            }
        })
        getAdapter()?.addBinder(object :
            OnClickEventHook<SelfInteractionMsgModel.ViewHolder>(SelfInteractionMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: SelfInteractionMsgModel.ViewHolder): View {
                return holder.contentView
            }

            override fun onClick(view: View, holder: SelfInteractionMsgModel.ViewHolder, position: Int, data: CementModel<*>) {
                previewInteractionMsg(data)
            }
        })

        getAdapter()?.addBinder(object :
            OnLongClickEventHook<BFMediaMsgModel.ViewHolder>(BFMediaMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: BFMediaMsgModel.ViewHolder): View {
                return holder.contentView
            }

            override fun onLongClick(view: View, holder: BFMediaMsgModel.ViewHolder, position: Int, data: CementModel<*>): Boolean {
                if (data is BFMediaMsgModel) {
                    showMsgMenu(view, data.msg.news_id.toString(), data)
                }
                return true
            }
        })
        getAdapter()?.addBinder(object :
            OnLongClickEventHook<BFTextMsgModel.ViewHolder>(BFTextMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: BFTextMsgModel.ViewHolder): View {
                return holder.contentView
            }

            override fun onLongClick(view: View, holder: BFTextMsgModel.ViewHolder, position: Int, data: CementModel<*>): Boolean {
                if (data is BFTextMsgModel) {
                    showMsgMenu(view, data.msg.news_id.toString(), data)
                }
                return true
            }
        })

        getAdapter()?.addBinder(object :
            OnLongClickEventHook<BFVoiceMsgModel.ViewHolder>(BFVoiceMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: BFVoiceMsgModel.ViewHolder): View {
                return holder.contentView
            }

            override fun onLongClick(view: View, holder: BFVoiceMsgModel.ViewHolder, position: Int, data: CementModel<*>): Boolean {
                if (data is BFVoiceMsgModel) {
                    showMsgMenu(view, data.msg.news_id.toString(), data)
                }
                return true
            }
        })
        getAdapter()?.addBinder(object :
            OnLongClickEventHook<BFVoiceMsgModel.ViewHolder>(BFVoiceMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: BFVoiceMsgModel.ViewHolder): View {
                return holder.voiceView
            }

            override fun onLongClick(view: View, holder: BFVoiceMsgModel.ViewHolder, position: Int, data: CementModel<*>): Boolean {
                if (data is BFVoiceMsgModel) {
                    showMsgMenu(view, data.msg.news_id.toString(), data)
                }
                return true
            }
        })
        getAdapter()?.addBinder(object :
            OnLongClickEventHook<SelfTextMsgModel.ViewHolder>(SelfTextMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: SelfTextMsgModel.ViewHolder): View {
                return holder.contentView
            }

            override fun onLongClick(view: View, holder: SelfTextMsgModel.ViewHolder, position: Int, data: CementModel<*>): Boolean {
                if (data is SelfTextMsgModel) {
                    showMsgMenu(view, data.msg.news_id.toString(), data)
                }
                return true
            }
        })
        getAdapter()?.addBinder(object :
            OnLongClickEventHook<SelfInteractionMsgModel.ViewHolder>(SelfInteractionMsgModel.ViewHolder::class.java) {
            override fun onBind(holder: SelfInteractionMsgModel.ViewHolder): View {
                return holder.contentView
            }

            override fun onLongClick(view: View, holder: SelfInteractionMsgModel.ViewHolder, position: Int, data: CementModel<*>): Boolean {
                if (data is SelfInteractionMsgModel) {
                    showMsgMenu(view, data.msg.news_id.toString(), data)
                }
                return true
            }
        })
    }

    //显示长按菜单
    private fun showMsgMenu(view: View, msgID: String, msgItem: CementModel<*>) {
        context?.let { context ->
            if (getRecyclerView() is LoadMoreRecyclerView) {
                val dialog = MsgOperatePopup(
                    context,
                    false,
                    true,
                    ReplyCallback(WeakReference(this), msgID, msgItem)
                )
                dialog.show(
                    getRecyclerView().touchStartY,
                    getRecyclerView(),
                    view
                )
            }
        }
        loadServer(IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
    }

    /**
     * Pulling down on this chat loads the older page through loadMore while hasNextPage is true.
     * Otherwise the list is marked finished and the spinner stops. Reaching the bottom loads
     * nothing, because the load-more listener is empty.
     */
    private fun setupRefreshAndLoadMore() {
        swipeRefreshLayout?.setOnRefreshListener {
            val refreshResponse = viewModel.hasNextPage
            printLog("handleRefreshTransformLoadMore------$refreshResponse")
            if (refreshResponse == true) {
                viewModel.loadMore()
            } else {
                getRecyclerView()?.setLoadFinished()
                swipeRefreshLayout?.isRefreshing = false
            }
        }
        getRecyclerView()?.setOnLoadMoreListener(EmptyLoadMoreListener())
        getRecyclerView()?.isVerticalScrollBarEnabled = false
        getRecyclerView()?.overScrollMode = View.OVER_SCROLL_NEVER
    }

    @SuppressLint("SetTextI18n")
    private fun updateMoodValue(mood: Int?) {
        if (mood != null) {
            val moodValue = mood
            findViewById<TextView>(R.id.tv_mood_value)?.text = "${moodValue}"
            val heartAssetFolder = "mood_value_heart/images"
            val bg = when (moodValue) {
                in 0..33 -> {
                    "mood_value_heart/mood_value_33.json"
                }
                in 34..66 -> {
                    "mood_value_heart/mood_value_66.json"
                }
                else -> {
                    "mood_value_heart/mood_value_99.json"
                }
            }
            findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_heart)!!.imageAssetsFolder =
                heartAssetFolder
            findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_heart)!!.setAnimation(bg)
            findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_heart)!!.repeatCount =
                ValueAnimator.INFINITE
            findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_heart)!!.playAnimation()
        }
    }

    /**
     * A positive unread count triggers an immediate refresh and a remote log entry, but this
     * observer does not reset the count. A positive push count goes to msgFlow and is reset to 0,
     * so the same value is not delivered twice.
     */
    private fun setFetchNewMsgObserve() {
        loadServer(IAiBoyFriend::class.java).fetchAIBFUnReadCount()
            .observe(this, Observer { newMsgCount ->
                if (newMsgCount > 0) {
                    printLog("AIBFIMFragment--------setFetchNewMsgObserve------$newMsgCount")
                    refreshUnreadState()
                    loadServer(IRemoteLog::class.java).reportLog(
                        "key_net_ai_bf_fetch_new_msg",
                        "unReadCount",
                        newMsgCount.toString()
                    )
                }
            })
        loadServer(IAiBoyFriend::class.java).fetchNewBFMsg().observe(this, Observer {
            if (it > 0) {
                viewModel.viewModelScope.launch {
                    printLog("AIBFIMFragment--------fetchNewBFMsg------$it")
                    msgFlow.emit(it)
                }
                loadServer(IAiBoyFriend::class.java).fetchNewBFMsg().postValue(0)
            }
        })
    }

    /**
     * With the 600 ms debounce, pushes at 0, 200 and 500 ms lead to one refresh near 1100 ms that
     * logs the last count. collectLatest cancels a collection that is still running when a newer
     * value arrives.
     */
    private fun fetchMsgSharedFlow() {
        viewModel.viewModelScope.launch {
            msgFlow.debounce(600L).collectLatest { msgCount ->
                refreshUnreadState()
                loadServer(IRemoteLog::class.java).reportLog(
                    "key_net_ai_bf_fetch_new_msg",
                    "push",
                    msgCount.toString()
                )
            }
        }
    }

    override fun onTabResume() {
        super.onTabResume()
        printLog("$tag-------------onFragmentResume")
    }

    /**
     * Reads the stored unread count and resets it to 0 after refreshing, so the next resume does
     * not fetch the same messages again. A null count or a count of 0 does nothing.
     */
    private fun onResumeFetchMsg() {
        val newMsgCount =
            loadServer(IAiBoyFriend::class.java).fetchAIBFUnReadCount().value
        if (newMsgCount != null) {
            printLog("AIBFIMFragment---onResumeFetchMsg-------newMsgCount---$newMsgCount")
            if (newMsgCount > 0) {
                refreshUnreadState()
                loadServer(IAiBoyFriend::class.java).fetchAIBFUnReadCount()
                    .postValue(0)
                loadServer(IRemoteLog::class.java).reportLog(
                    "key_net_ai_bf_fetch_new_msg",
                    "onResumeFetchMsg",
                    newMsgCount.toString()
                )
            }
        }
    }

    /**
     * A non-empty adapter, or a null size, fetches only the newest messages. An empty adapter
     * reloads from scratch through refresh.
     */
    private fun refreshUnreadState() {
        val size = getAdapter()?.models?.size
        if (size == null || size != 0) {
            viewModel.fetchNewestMsg()
        } else {
            viewModel.refresh()
        }
    }

    override fun getViewModelClass(): Class<out AIBFIMViewModel> {
        return AIBFIMViewModel::class.java
    }

    /**
     * The lover is taken from the arguments before super.onCreateView, so it is set before the
     * base class builds the view and loadData reads it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel.lover = arguments?.getParcelable<IAiBoyFriend.Lover>("key_bf_love_info")
        pageStartTime = System.currentTimeMillis()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * On every resume, a non-2D lover posts the cancel signal for pending companion lines. A null
     * lover posts nothing.
     */
    override fun onResume() {
        super.onResume()
        printLog("$tag-------------onResume")
        val loveInfo = viewModel.lover
        if (loveInfo?.is_2d == false) {
            loadServer(IAiBoyFriend::class.java).fetchCancelBFSaidMsg()
                .postValue(true)
        }
    }

    /**
     * Undoes the setup done while the view existed. It leaves IM mode, drops the lover callback,
     * unregisters the two listeners added in registerServers and reports the stay time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.isIMModuleObservable.set(false)
        onLoverChanged = null
        removeServer(IChangeAIBoyFriend::class.java, changeListener)
        removeServer(IModifyAIBoyFriend::class.java, modifyListener)
        reportStayTime()
    }

    private val tag = "AIBFIMFragment"

    /**
     * If the keyboard covers more than 67% of the screen, the space is capped at 34% of the screen
     * height. In both cases dp_153 is subtracted and dp_33 is added. With a 2000 px screen, an 800
     * px keyboard gives 800 - dp_153 + dp_33, and a 1400 px keyboard gives 680 - dp_153 + dp_33.
     */
    private fun adjustOccupiedHeight(height: Int) {
        val screenHeight = ResUtils.getScreenHeight()
        val occupiedHeight: Int = if (height * (1.0f) / screenHeight > 0.67) {
            val mainHeight = screenHeight * (0.34f)
            (mainHeight - ResUtils.getDimen(R.dimen.dp_153)).toInt()
        } else {
            height - ResUtils.getDimen(R.dimen.dp_153)
        }
        val draft = occupiedHeight + ResUtils.getDimen(R.dimen.dp_33)
        setOccupiedHeight(draft)
    }

    /**
     * Assigning the layout params back is what requests a new layout, so the height change takes
     * effect.
     */
    private fun setOccupiedHeight(height: Int) {
        val occupiedView = findViewById<View>(R.id.view_occupied)
        occupiedView?.visibility = View.VISIBLE
        val parm = findViewById<View>(R.id.view_occupied)?.layoutParams
        parm?.height = height
        findViewById<View>(R.id.view_occupied)?.layoutParams = parm
    }

    private fun setupRecyclerStyle() {
        getRecyclerView()?.isVerticalFadingEdgeEnabled = true
        getRecyclerView()?.setBackgroundColor(ResUtils.getColor(R.color.transparent))
        getRecyclerView()?.setFadingEdgeLength(ResUtils.getDimen(R.dimen.dp_28))
    }

    /**
     * Icon i is shown only if the lover has an ai_tabs entry at index i, so tabs past the fourth
     * are never shown and a null lover hides all four. A tap opens the tab's action page.
     */
    private fun initBottomOptions() {
        val iconRes = mutableListOf(
            findViewById<ImageView>(R.id.iv_bottom_option_one)!!,
            findViewById<ImageView>(R.id.iv_bottom_option_two)!!,
            findViewById<ImageView>(R.id.iv_bottom_option_three)!!,
            findViewById<ImageView>(R.id.iv_bottom_option_four)!!
        )
        iconRes.forEachIndexed { index, imageView ->
            imageView.visibility = View.GONE
            val bfInfo = viewModel.lover
            bfInfo?.ai_tabs?.getOrNull(index)?.let { tab ->
                imageView.visibility = View.VISIBLE
                Glide.with(this).load(tab.icon).into(imageView)
                imageView.setOnSingleClickListener { handleTabClick(tab, imageView) }
            }
        }
    }

    private fun handleTabClick(tab: IAiBoyFriend.AiTab, view: ImageView) {
        openActionPage(tab.key)
    }

    /**
     * A null key does nothing, not even the dot report. For "dress", a 2D lover keeps "dress" and
     * any other lover maps to "old_dress". A key with no entry in tabUrlMap opens nothing.
     */
    private fun openActionPage(key: String?) {
        if (key != null) {
            (parentFragment as? AIBFSwitchImOrDecisionFragment)?.reportIntimacyDot(key)
            val urlKey = if (key == "dress") {
                if (viewModel.lover?.is_2d == true) {
                    "dress"
                } else {
                    "old_dress"
                }
            } else {
                key
            }
            viewModel.tabUrlMap[urlKey]?.let { path ->
                Cocos2dH5Fragment.open(path)
            }
        }
    }

    /**
     * The three input buttons share this path and differ only in the dialog's ShowType code. Each
     * opens the dialog, slides back to IM with the guide, restarts the idle timer, cancels pending
     * companion lines and stops the click script job.
     */
    private fun handleInputClick(type: Int) {
        showReplyBFDialog(type)
        handleImRecover(animated = true)
        loadServer(IAiBoyFriend::class.java).restartDelayInteractTask()
            .postValue(true)
        loadServer(IAiBoyFriend::class.java).fetchCancelBFSaidMsg()
            .postValue(true)
        viewModel?.cancelClickScriptJob()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupRefreshAndLoadMore and observeIsIMModule read this field; if they run while it is
        // still null, their calls do nothing.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        setTouchListener(view)
    }

    /**
     * The order must match the ai_tabs indices that the dot handlers use. Each `!!` throws if the
     * layout lacks one of the four labels.
     */
    private fun initHintViews() {
        hintViews =
            listOf(
                findViewById<TextView>(R.id.tv_like_bf_hint)!!,
                findViewById<TextView>(R.id.tv_dress_up_hint)!!, // 对应下标1
                findViewById<TextView>(R.id.tv_guide_bf_hint)!!,
                findViewById<TextView>(R.id.tv_face_u_f_hint)!!
            )
    }

    private fun bindViewListeners() {
        // Setting a click listener makes view_no_click clickable. Taps on it are consumed and
        // reported only to the analytics agent, so they do not reach the views beneath it.
        findViewById<View>(R.id.view_no_click)?.setOnClickListener(TrackedClickListener)
        findViewById<MeteorIsomerismImageView>(R.id.iv_custom_avatar)?.setOnSingleClickListener(AiInfoClickHandler)
        findViewById<ImageView>(R.id.view_prev_bg)?.setOnSingleClickListener(AiInfoTapHandler)
        findViewById<TextView>(R.id.et_input)?.setOnSingleClickListener {
            handleInputClick(ReplyBFDialogFragment.ShowType.DEFAULT.code)
        }

        findViewById<ImageView>(R.id.iv_meme)?.setOnSingleClickListener {
            handleInputClick(ReplyBFDialogFragment.ShowType.MEME.code)
        }

        findViewById<ImageView>(R.id.iv_quick_interaction)?.setOnSingleClickListener {
            handleInputClick(ReplyBFDialogFragment.ShowType.INTERACTION.code)
        }

        // Opens the scheme in lover_info_goto; a lover without one leaves the avatar inert.
        findViewById<ImageView>(R.id.iv_bf_avatar)?.setOnSingleClickListener {
            val skipStr = viewModel.lover?.lover_info_goto
            if (skipStr != null) {
                SchemeDispatcher.dispatch(skipStr)
            }
        }

        findViewById<ImageView>(R.id.iv_self_avatar)?.setOnSingleClickListener {
            loadServer(IAccount::class.java).fetchCurUser().value?.uid?.let { uid ->
                loadServer(IUserInfo::class.java).skipPage(uid)
            }
        }
        findViewById<TextView>(R.id.tv_back_ai_bf_im)?.setOnSingleClickListener {
            handleImRecover(animated = true)
            loadServer(IAiBoyFriend::class.java).restartDelayInteractTask()
                .postValue(true)
            loadServer(IAiBoyFriend::class.java).fetchCancelBFSaidMsg()
                .postValue(true)
        }
        // The dialog's second callback hides the new-award animation. The mood action page is
        // opened right after the dialog is shown, in the same coroutine.
        findViewById<ImageView>(R.id.iv_mood_value)?.setOnSingleClickListener {
            viewModel.viewModelScope.launch {
                AIBFMoodValuesDialogFragment.show(childFragmentManager, { }, {
                    findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.animation?.cancel()
                    findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.visibility = View.GONE
                })
                loadServer(IAiBoyFriend::class.java).restartDelayInteractTask()
                    .postValue(true)
                loadServer(IAiBoyFriend::class.java).fetchCancelBFSaidMsg()
                    .postValue(true)
                viewModel?.cancelClickScriptJob()
                openActionPage("mood")
            }
        }
    }

    /**
     * Rebuilds the option row from lover.skills; null skills keep the current models.
     * removeObservers drops every observer this fragment holds on the dot list before adding one,
     * so repeated calls from handleLoverChanged do not stack observers.
     */
    private fun setupSkillOptions() {
        viewModel.lover?.skills?.let { skills ->
            val options = skills.map { skill ->
                BFSkillOptionModel(
                    skill,
                    onMakeDecision = {
                        (parentFragment as? AIBFSwitchImOrDecisionFragment)?.switchToDecisionFragment()
                        handleImRecover(false)
                        loadServer(IAiBoyFriend::class.java).restartDelayInteractTask()
                            .postValue(true)
                        loadServer(IAiBoyFriend::class.java).fetchCancelBFSaidMsg()
                            .postValue(true)
                        viewModel?.cancelClickScriptJob()
                    },
                    onOpenPage = { key ->
                        openActionPage(key)
                    }
                )
            }
            optionAdapter?.replaceAllModels(options)
        }

        findViewById<RecyclerView>(R.id.rv_bf_option)?.invalidateItemDecorations()

        // Observe 50005 dot keys
        loadServer(IAiBoyFriend::class.java).fetch50005DotList().removeObservers(this)
        // Each non-null key list is applied in full: all dots are cleared, then options whose
        // skill key is listed get a dot. Hint labels are shown for tabs whose key is listed and
        // the intimacy guide for "intimacy_top". Posting null afterwards consumes the list.
        loadServer(IAiBoyFriend::class.java).fetch50005DotList().observe(this, Observer { keys ->
            if (keys != null) {
                optionAdapter?.models?.filterIsInstance<BFSkillOptionModel>()?.forEach { option ->
                    option.showDot(false)
                }
                optionAdapter?.notifyDataSetChanged()
                for (key in keys) {
                    val targetModel =
                        optionAdapter?.models?.filterIsInstance<BFSkillOptionModel>()?.firstOrNull { mo ->
                            mo.skill.key == key
                        }
                    targetModel?.showDot(true)
                }
                optionAdapter?.notifyDataSetChanged()
                hintViews?.forEachIndexed { index, hintView ->
                    val tabKey = viewModel.lover?.ai_tabs?.getOrNull(index)?.key
                    // A tab with no key, or a missing tab at this index, always hides its label.
                    if (tabKey.isNullOrEmpty()) {
                        hintView.visibility = View.GONE
                    } else if (keys.contains(tabKey)) {
                        hintView.visibility = View.VISIBLE
                    } else {
                        hintView.visibility = View.GONE
                    }
                }
                if (keys.contains("intimacy_top")) {
                    (parentFragment as? AIBFSwitchImOrDecisionFragment)?.showIntimacyTopGuide(true)
                }
                loadServer(IAiBoyFriend::class.java).fetch50005DotList().postValue(null)
            }
        })
    }

    private fun setupBottomOptionIcons() {
        findViewById<ImageView>(R.id.iv_bottom_option_one)
            ?.let { it.setCorner(ResUtils.getDimen(R.dimen.dp_4)) }
        findViewById<ImageView>(R.id.iv_bottom_option_two)
            ?.let { it.setCorner(ResUtils.getDimen(R.dimen.dp_4)) }
        findViewById<ImageView>(R.id.iv_bottom_option_three)
            ?.let { it.setCorner(ResUtils.getDimen(R.dimen.dp_4)) }
    }

    /**
     * Creates the horizontal skill row with extra padding only at its two ends. It also sets up
     * two edge hint arrows that scroll the row to either end.
     */
    private fun initOptionRecycler() {
        optionAdapter = SimpleCementAdapter()
        val rvManager = LinearLayoutManager(AppContextHolder.getContext())
        rvManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_bf_option)?.layoutManager = rvManager
        findViewById<RecyclerView>(R.id.rv_bf_option)?.adapter = optionAdapter

        findViewById<RecyclerView>(R.id.rv_bf_option)?.addItemDecoration(
            EdgeSpaceDecoration(
                edgeSpace = ResUtils.getDimen(R.dimen.dp_11)
            )
        )

        setupSkillOptions()
        findViewById<RecyclerView>(R.id.rv_bf_option)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // At the right end, the left arrow appears only if the row has moved away from
                // item 0. When everything fits, firstPosition is 0 and the arrows stay as they
                // are.
                if (findViewById<RecyclerView>(R.id.rv_bf_option)?.canScrollHorizontally(1) != true) {
                    val firstPosition = rvManager.findFirstCompletelyVisibleItemPosition()
                    // 滑动到最右边
                    printLog("rv_bf_option---scroll----滑到最右边--firstPosition-$firstPosition")
                    if (firstPosition > 0) {
                        printLog("rv_bf_option---scroll----滑到最右边---show")
                        findViewById<ImageView>(R.id.iv_bf_option_hint_right)?.visibility =
                            View.GONE
                        findViewById<ImageView>(R.id.iv_bf_option_hint_left)?.visibility =
                            View.VISIBLE
                    }
                }
                if (findViewById<RecyclerView>(R.id.rv_bf_option)?.canScrollHorizontally(-1) != true) {
                    val lastPosition = rvManager.findLastCompletelyVisibleItemPosition()
                    printLog("rv_bf_option---scroll----滑到最左边--lastPosition--$lastPosition")
                    val opts = optionAdapter?.models
                    // At the left end, the right arrow appears only if items lie past the last
                    // fully visible one. For example, with 6 options and index 3 last visible, 6 >
                    // 4, so the arrow shows.
                    if (opts != null && opts.size > lastPosition + 1) {
                        printLog("rv_bf_option---scroll----滑到最左边---show")
                        findViewById<ImageView>(R.id.iv_bf_option_hint_right)?.visibility =
                            View.VISIBLE
                        findViewById<ImageView>(R.id.iv_bf_option_hint_left)?.visibility =
                            View.GONE
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_bf_option_hint_left)?.setOnClickListener {
            findViewById<RecyclerView>(R.id.rv_bf_option)?.smoothScrollToPosition(0)
            loadServer(IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        }
        findViewById<ImageView>(R.id.iv_bf_option_hint_right)?.setOnClickListener {
            // Scrolls to the last option; an empty list would give -1.
            optionAdapter?.models?.let {
                findViewById<RecyclerView>(R.id.rv_bf_option)?.smoothScrollToPosition(
                    it.size - 1
                )
            }
            loadServer(IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        }
    }

    /**
     * Pairs with the removeServer calls in onDestroyView.
     */
    private fun registerServers() {
        registeServer(IChangeAIBoyFriend::class.java, changeListener)
        registeServer(IModifyAIBoyFriend::class.java, modifyListener)
    }

    private val modifyListener: IModifyAIBoyFriend =
        object : IModifyAIBoyFriend {
            // A Lover object goes through handleLoverChanged, which accepts only state 2. A JSON
            // string only updates the stored lover.
            override fun modifyBFInfo(info: IAiBoyFriend.Lover?) {
                handleLoverChanged(info)
            }

            override fun modifyBFInfo(msg: String?) {
                handleLoverInfoMsg(msg)
            }
        }

    private val changeListener: IChangeAIBoyFriend =
        object : IChangeAIBoyFriend {
            // Stores the lover and tells the holder through onLoverChanged, then updates the
            // avatar at once.
            override fun changeAIBF(lover: IAiBoyFriend.Lover?) {
                updateLoverInfo(lover)
                updateAvatarVisibility(lover)
            }
        }

    private fun observeAIBFMsg() {
        // Each observer handles a pair only if its code matches and then posts null to consume it.
        // A pair with a different code stays in the LiveData.
        loadServer(IAiBoyFriend::class.java).fetchPostMsg50005().observe(this, Observer { msgPair ->
            if (msgPair != null) {
                val msgCode = msgPair.first
                val msgData = msgPair.second
                printLog("handleAIBF5000MsgLiveData---msgCode--$msgCode--msgData--$msgData")
                if (msgCode == 50005) {
                    handleDot50005Msg(msgData)
                    loadServer(IAiBoyFriend::class.java).fetchPostMsg50005().postValue(null)
                }
            }
        })
        loadServer(IAiBoyFriend::class.java).fetchPostMsg50004().observe(this, Observer { msgPair ->
            if (msgPair != null) {
                val msgCode = msgPair.first
                val msgData = msgPair.second
                printLog("handleAIBF50004MsgLiveData---msgCode--$msgCode--msgData--$msgData")
                if (msgCode == 50004) {
                    handleMood50004Msg(msgData)
                    loadServer(IAiBoyFriend::class.java).fetchPostMsg50004().postValue(null)
                }
            }
        })
    }

    /**
     * A matching skill option takes the award flag and no hint label is touched. Otherwise the
     * label whose tab key matches is updated. The `return` inside the inline forEachIndexed exits
     * handleDot50005Msg itself, so labels after the match are not visited.
     */
    private fun handleDot50005Msg(msg: String?) {
        val dotMsg = GsonUtils.getInstance().fromJson(msg, AiBoyFriendApi.Dot50005Msg::class.java)
        if (dotMsg != null) {
            val targetModel = optionAdapter?.models?.filterIsInstance<BFSkillOptionModel>()
                ?.firstOrNull { it.skill.key == dotMsg.key }
            if (targetModel != null) {
                targetModel.showDot(dotMsg.has_award)
                optionAdapter?.notifyModelChanged(targetModel)
            } else {
                hintViews?.forEachIndexed { index, hintView ->
                    val tabKey = viewModel.lover?.ai_tabs?.getOrNull(index)?.key
                    if (tabKey == dotMsg.key) {
                        hintView.visibility = if (dotMsg.has_award) View.VISIBLE else View.GONE
                        return
                    }
                    // This check runs once for each visited hint view, so showIntimacyTopGuide can be
                    // called up to four times for one message. It is never reached when hintViews
                    // is null or when an earlier index already matched and returned.
                    if (dotMsg.key == "intimacy_top") {
                        (parentFragment as? AIBFSwitchImOrDecisionFragment)?.showIntimacyTopGuide(dotMsg.has_award)
                    }
                }
            }
        }
    }

    /**
     * The update applies only when lover_id matches the current lover. The mood value and heart
     * animation are then refreshed, and the looping new-award animation starts only when new_award
     * is true.
     */
    private fun handleMood50004Msg(msg: String?) {
        GsonUtils.getInstance().fromJson(msg, IAiBoyFriend.AIBFMsg50004Info::class.java)
            ?.run {
                if (this.lover_id == viewModel?.lover?.lover_id) {
                    updateMoodValue(this.mood)
                    playSmallHeartAnim()
                    if (this.new_award) {
                        playNewAwardAnim()
                    }
                }
            }
    }

    /**
     * The animation loops until the mood dialog callback or the hide-gift signal cancels and hides
     * it.
     */
    private fun playNewAwardAnim() {
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.animation?.cancel()
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.visibility = View.VISIBLE
        val heartAssetFolder = "mood_value_newaward/images"
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.imageAssetsFolder =
            heartAssetFolder
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.setAnimation("mood_value_newaward/mood_newaward.json")
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.repeatCount =
            ValueAnimator.INFINITE
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.playAnimation()
    }

    /**
     * A repeatCount of 0 plays the small heart once per 50004 update. The `!!` lookups require the
     * view to exist.
     */
    private fun playSmallHeartAnim() {
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_small_heart)!!.imageAssetsFolder =
            "mood_value_small_heart/images"
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_small_heart)!!.setAnimation("mood_value_small_heart/data.json")
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_small_heart)!!.repeatCount = 0
        findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_small_heart)!!.playAnimation()
    }

    private fun handleLoverChanged(lover: IAiBoyFriend.Lover?) {
        // Only state 2 is applied. The lover is pushed to the grandparent and the parent, and the
        // skill row and avatar are rebuilt.
        if (lover != null && lover.state == 2) {
            viewModel.lover = lover
            (parentFragment?.parentFragment as? AIBFMainFragment)?.loadLoverInfo(lover)
            (parentFragment as? AIBFSwitchImOrDecisionFragment)?.updateTitle(lover)
            // 更新UI显示
            setupSkillOptions()
            updateAvatarVisibility(lover)
        }
    }

    /**
     * A null lover counts as non-2D, so the custom avatar is shown and loaded from a null URL.
     */
    private fun updateAvatarVisibility(lover: IAiBoyFriend.Lover?) {
        val is2d = lover?.is_2d ?: false
        if (is2d) {
            findViewById<MeteorIsomerismImageView>(R.id.iv_custom_avatar)?.visibility =
                View.GONE
            findViewById<ImageView>(R.id.view_prev_bg)?.visibility = View.GONE

        } else {
            findViewById<MeteorIsomerismImageView>(R.id.iv_custom_avatar)?.visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.view_prev_bg)?.visibility = View.VISIBLE
            Glide.with(this)
                .load(lover?.avatar_url)
                .centerCrop()
                .into(findViewById<MeteorIsomerismImageView>(R.id.iv_custom_avatar)!!)
        }
    }

    private fun updateLoverInfo(lover: IAiBoyFriend.Lover?) {
        lover?.run {
            viewModel.viewModelScope.launch {
                viewModel.lover = lover
                onLoverChanged?.invoke(lover)
            }
        }
    }

    /**
     * The stay time is reported in seconds as a float; for example, 90500 ms becomes 90.5.
     */
    private fun reportStayTime() {
        val stayTime = System.currentTimeMillis() - pageStartTime
        StatisticsHelper.trackPage(
            "time_page",
            this,
            null,
            mapOf("stay_time" to stayTime * 1.0F / 1000)
        )
    }

    /**
     * ScreenUtils and ResUtils are both import aliases of ResourceUtils. The header is pinned to
     * the root's top with a margin of the status bar height plus dp_30, which places it below the
     * status bar.
     */
    private fun adjustHeaderMargin() {
        var param = findViewById<View>(R.id.ic_header)?.layoutParams
        val constraintParam = param as? ConstraintLayout.LayoutParams
        constraintParam?.apply {
            topToTop = findViewById<ConstraintLayout>(R.id.cl_ai_bf_root)!!.id
        }
        constraintParam?.topMargin =
            ScreenUtils.getStatusBarHeight(context) + ResUtils.getDimen(R.dimen.dp_30)
        findViewById<View>(R.id.ic_header)?.layoutParams = constraintParam
    }

    override fun onStart() {
        super.onStart()
        // The click script job is cancelled each time the fragment becomes visible again.
        viewModel?.cancelClickScriptJob()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loveInfo = arguments?.getParcelable<IAiBoyFriend.Lover>("key_bf_love_info")
        // A 2D lover reports this page under a separate analytics page name.
        if (loveInfo?.is_2d == true) {
            StatisticsHelper.setPageName2(this, "home_ai2")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchListener(view: View?) {
        // Every press on the root restarts the idle interaction timer. Returning false leaves the
        // touch to the normal handling.
        view?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    printLog("setOnTouchListener-----keyCode--${event}")
                    loadServer(IAiBoyFriend::class.java).restartDelayInteractTask()
                        .postValue(true)
                }
            }

            false
        }
    }

    private fun initGestureDetector() {
        gestureDetector = GestureDetector(activity, SimpleGestureListener(WeakReference(this)))
        // The detector only watches touches; returning false keeps the list's own scrolling and
        // clicks working.
        getRecyclerView()?.setOnTouchListener { _, event ->
            if (event != null) {
                gestureDetector?.onTouchEvent(event)
            }
            false
        }
    }

    private fun observeIsIMModule() {
        viewModel.isIMModuleObservable.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            // The callback is registered on the view model, which can outlive the view, hence the
            // isAdded guard. Pull-to-refresh follows the IM mode flag.
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                if (!isAdded) {
                    return
                }
                (sender as? ObservableBoolean)?.let { observable ->
                    val isIMModule = observable.get()
                    printLog("AIBFIMFragment---------handleIsIMModuleObservable----$isIMModule")
                    // Pull-to-refresh is enabled only while in IM mode.
                    swipeRefreshLayout?.isEnabled = isIMModule
                }
            }
        })
    }

    /**
     * The state value -1 marks a state that has already been handled. In bridge data only code 1
     * is read: params.value 0 returns to IM and any other value slides the panel in. setCameraMode
     * posts code 2 to the same LiveData, and this observer ignores it.
     */
    private fun observeCocosAndDecision() {
        loadServer(IAiBoyFriend::class.java)
            .fetchCocos2dH5State()
            .observe(this, Observer { stateInt ->
                if (stateInt >= 0) {
                    backEnabled = stateInt == 1
                    loadServer(IAiBoyFriend::class.java)
                        .fetchCocos2dH5State().postValue(-1)
                    findViewById<TextView>(R.id.tv_back_ai_bf_im)?.visibility =
                        if (backEnabled) View.VISIBLE else View.GONE
                }
            })
        loadServer(IAiBoyFriend::class.java)
            .cocos2dH5JsBridgeData().observe(this, Observer { cocos2dH5JsBridgeInfo ->
                if (cocos2dH5JsBridgeInfo != null) {
                    val priCode = cocos2dH5JsBridgeInfo.first
                    val cocos2dH5JsBridgeStr = cocos2dH5JsBridgeInfo.second
                    if (priCode == 1) {
                        GsonUtils.getInstance()
                            .fromJson(cocos2dH5JsBridgeStr, IAiBoyFriend.UnityNDataValueInfo::class.java)
                            ?.run {
                                if (this.params.value == 0) {
                                    handleImRecover(true)
                                } else {
                                    slideInPanel(true)
                                }
                            }
                    }
                }
            })
        loadServer(IAiBoyFriend::class.java)
            .fetchMakeDecision()
            .observe(this, Observer { showMakeDecisionNotice ->
                if (showMakeDecisionNotice != null) {
                    val switchFragment = this.parentFragment as? AIBFSwitchImOrDecisionFragment
                    // true switches the parent to the decision view and returns to IM without the
                    // guide; false switches back to IM. Both post null afterwards.
                    if (showMakeDecisionNotice) {
                        switchFragment?.switchToDecisionFragment()
                        handleImRecover(false)
                    } else {
                        switchFragment?.switchToImFragment()
                    }
                    loadServer(IAiBoyFriend::class.java)
                        .fetchMakeDecision().postValue(null)
                }
            })
        loadServer(IAiBoyFriend::class.java).fetchHideGiftLiveData().observe(this, Observer {
            if (it != null) {
                // Only true hides the award animation and is consumed; a false value stays posted.
                if (it) {
                    findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.animation?.cancel()
                    findViewById<LottieAnimationView>(R.id.lav_ai_bf_mood_new_award)?.visibility = View.GONE
                    loadServer(IAiBoyFriend::class.java).fetchHideGiftLiveData().postValue(null)
                }
            }
        })
    }

    private fun showAIBFGuide() {
        // After 100 ms, the guide dialog opens with the 2D flag of the lover; a null lover counts
        // as non-2D.
        viewModel.viewModelScope.launch {
            val loveInfo = viewModel.lover
            if (loveInfo?.is_2d == true) {
                delay(100)
                AIBFGuideDialogFragment.show(
                    childFragmentManager,
                    true
                )
            } else {
                delay(100)
                AIBFGuideDialogFragment.show(
                    childFragmentManager,
                    false
                )
            }
        }
    }

    /**
     * Only a 2D lover sends the camera command, as code 2 on the bridge LiveData.
     */
    private fun setCameraModeOn() {
        val loveInfo = viewModel.lover
        if (loveInfo?.is_2d == true) {
            val jsonData = buildUnityJson("setCameraMode", 1)
            loadServer(IAiBoyFriend::class.java)
                .cocos2dH5JsBridgeData().postValue(Pair(2, jsonData))
        }
    }

    private fun setCameraModeOff() {
        val loveInfo = viewModel.lover
        if (loveInfo?.is_2d == true) {
            val jsonData = buildUnityJson("setCameraMode", 0)
            loadServer(IAiBoyFriend::class.java)
                .cocos2dH5JsBridgeData().postValue(Pair(2, jsonData))
        }
    }

    /**
     * The counterpart of handleImRecover. Posted after layout, it moves include_view back to
     * translationX 0 and tags it "cls", so repeated calls skip this. It also shows the back
     * button, turns camera mode on and stops voice playback.
     */
    private fun slideInPanel(animated: Boolean) {
        val includeView = findViewById<View>(R.id.include_view)
        // Animate include_view to slide into screen
        includeView?.post {
            val targetXPos = 0f
            val currentTag = findViewById<View>(R.id.include_view)?.tag
            if (currentTag != "cls") {
                findViewById<View>(R.id.view_no_click)?.visibility = View.GONE
                val panelView = findViewById<View>(R.id.include_view)
                if (panelView != null) {
                    panelView.animate()?.setDuration(500)?.translationX(targetXPos)
                        ?.setInterpolator(DecelerateInterpolator())
                    findViewById<TextView>(R.id.tv_back_ai_bf_im)?.visibility = View.VISIBLE
                    panelView.tag = "cls"
                    setCameraModeOn()
                    handleStopMediaPlay()
                }
            }
        }
    }

    /**
     * Releases the shared player and stamps stopPlayTime, which voice rows receive when they are
     * built.
     */
    private fun handleStopMediaPlay() {
        viewModel.viewModelScope.launch {
            MediaPlayerHelper.release(MediaPlayerHelper.getPlayer())
            viewModel.stopPlayTime.set(System.currentTimeMillis())
        }
    }

    class SimpleGestureListener(private val reference: WeakReference<AIBFIMFragment>) :
        GestureDetector.SimpleOnGestureListener() {
        /**
         * Only for a 2D lover, a confirmed single tap on the list slides the panel in, fetches the
         * click script and opens the "clear" action page.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            printLog("SimpleGestureDetector-----onSingleTapConfirmed")
            val fragment = reference.get()
            if (fragment != null && fragment.isAdded) {
                val lover = fragment.viewModel.lover
                if (lover?.is_2d == true) {
                    fragment.slideInPanel(true)
                    fragment.viewModel.handleFetchClickScript()
                    fragment.openActionPage("clear")
                }
            }
            return super.onSingleTapConfirmed(e)
        }
    }

    class HistoryMsgCallback(
        private val reference: WeakReference<AIBFIMFragment>,
        val msgList: List<AiBoyFriendApi.AIBFMsg>
    ) : (HistoryMsgModel) -> Unit {
        /**
         * Adds the stored first batch through handleAddNewestMsg, posted to the fragment's handler
         * so it runs after the current call returns.
         */
        override fun invoke(controller: HistoryMsgModel) {
            val fragment = reference.get()
            if (fragment != null && fragment.isAdded) {
                fragment.handler.post {
                    fragment.handleAddNewestMsg(msgList)
                }
            }
        }
    }

    /**
     * Used as the grandparent's resumeCallback; it does nothing once the fragment is collected or
     * detached.
     */
    private class CloseCallback(private val frag: WeakReference<AIBFIMFragment>) : Function0<Unit> {
        override fun invoke() {
            val fragment = frag.get()
            if (fragment != null && fragment.isAdded) {
                fragment.onResumeFetchMsg()
            }
        }
    }

    class ReplyCallback(
        private val reference: WeakReference<AIBFIMFragment>,
        private val msgId: String,
        private val rawModel: CementModel<*>
    ) : (MsgOperatePopup.Operation) -> Unit {
        /**
         * Any operation from the popup deletes the message; the operation value is not inspected.
         */
        override fun invoke(operation: MsgOperatePopup.Operation) {
            val fragment = reference.get()
            if (fragment != null && fragment.isAdded) {
                fragment.handleMsgDelete(msgId, rawModel)
            }
        }
    }

    class EdgeSpaceDecoration(private val edgeSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Position 0 gets left padding and the last position gets right padding. With a single
            // item, only the first branch matches, so only the left edge is padded.
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter?.itemCount
                ?: (parent.adapter as SimpleCementAdapter).itemCount

            when (position) {
                0 -> outRect.left = edgeSpace  // 第一个item左边加间隔

                itemCount - 1 -> outRect.right = edgeSpace  // 最后一个item右边加间隔

            }
        }
    }


    private suspend fun CoroutineScope.isNotHasInteractionInfo(): Boolean {
       // Suspends until the interaction LiveData delivers data with non-null categories, then
       // resumes with whether they are empty. Null data or null categories keep it waiting.
       // Afterwards it removes every observer this fragment holds on that LiveData.
       return suspendCancellableCoroutine { continuation ->
            loadServer(this@isNotHasInteractionInfo, IAiBoyFriend::class.java).fetchInteractionLiveData().observe(
                this@AIBFIMFragment,
                object : Observer<IAiBoyFriend.InteractionData?>  {
                    override fun onChanged(interactionData: IAiBoyFriend.InteractionData?) {
                        interactionData?.categories?.let {
                            val isNotHasInteraction = it.isNullOrEmpty()
                            AppUtils.logInfo("isNotHasInteractionInfo-------${isNotHasInteraction}")
                            continuation.resume(isNotHasInteraction)
                            loadServer(this@isNotHasInteractionInfo, IAiBoyFriend::class.java).fetchInteractionLiveData().removeObservers(this@AIBFIMFragment)
                        }
                    }

                }
            )
       }
    }

    // Loads the lover info from the server and hands it to the modify service
    suspend fun CoroutineScope.fetchLoverAndModify(loverId: String) {
        // When the response has no data or no lover, null is passed on to modifyBFInfo.
        val result = ServiceRegistry.create(AiBoyFriendApi::class.java).fetchLoverInfo(loverId)
        val lover = result.data?.lover
        loadServer(this, IModifyAIBoyFriend::class.java).modifyBFInfo(lover)
    }

    class RestartDelayInteractTask(private val scope: CoroutineScope) : Function0<Unit> {
        override fun invoke() {
            // Posts the restart signal for the idle interaction timer each time it is invoked.
            loadServer(scope, IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        }
    }

    object AiInfoTapHandler : Function1<View?, Unit> {
        override fun invoke(view: View?) {
            // Opens the same info page scheme as AiInfoClickHandler.
            SchemeDispatcher.dispatch("handsome://webpage?page=ai_info")
        }

    }

    object AiInfoClickHandler: Function1<View?, Unit> {
        override fun invoke(view: View?) {
            SchemeDispatcher.dispatch("handsome://webpage?page=ai_info")
        }
    }

    object TrackedClickListener : View.OnClickListener {
        @Instrumented
        override fun onClick(v: View?) {
            // Only reports the click to the analytics agent; no other action follows.
            VdsAgent.onClick(this, v)
        }
    }

    /**
     * Both callbacks do nothing, so load-more triggers are ignored.
     */
    class EmptyLoadMoreListener : LoadMoreRecyclerView.LoadMoreListener {
        override fun onLoadMore() {
        }
        override fun onReachedBottom() {
        }
    }


}
