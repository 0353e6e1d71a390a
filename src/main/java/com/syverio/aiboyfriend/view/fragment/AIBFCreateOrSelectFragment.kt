/*
 * Shows a horizontally paged list of lover cards where the user either creates a new 2D lover or
 * switches to another one, and reports the result through a callback or a service call. loadData
 * wires everything in a fixed order: it puts the create flag on the view model, lets the base
 * class build the list, then sets up the header, click binders, snapping, view-model callbacks and
 * LiveData observers. currentPosition is the shared index that every handler uses to pick the
 * controller from the adapter models. A floating ActionPanel shows action messages for the visible
 * lover, and its show and dismiss events drive view_all_click, tv_select_or_create and the view
 * model's lover message state. Creation results come back through CreateBFCallBack, which holds
 * the fragment only weakly.
 */
package com.syverio.aiboyfriend.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.syverio.aiboyfriend.AiBoyFriendManager
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.ChangeBfDialogFragment
import com.syverio.aiboyfriend.view.itemcontroller.AIBFPortraitController
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.IChangeAIBoyFriend
import com.zenmerex.router.aiboyfriend.ICreateChangeAIBoyFriend
import com.zenmerex.router.loadServer
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_ai_bf_create_or_select_list_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.AppUtils
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import com.syverio.aiboyfriend.runWhenLogged
import app.util.launchActivity
import app.recycler.BaseItem as ListItem
import app.recycler.binder.CementBinder as ItemClickBinder
import app.list.BaseResultViewModel as BaseViewModel
import com.syverio.aiboyfriend.view.popup.PopupPosition as BubbleAlign
import com.syverio.aiboyfriend.view.item.AIBFCreateItem
import com.syverio.aiboyfriend.viewmodel.AIBFViewModel
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import app.util.StatusBarUtils as WindowUtils
import app.util.AppContextHolder
import com.syverio.aiboyfriend.view.popup.ActionPanel
import com.syverio.aiboyfriend.view.popup.ActionPanelListener
import unnamed.changeMarginTop

/**
 * The base list fragment supplies viewModel, the adapter and the recycler. The adapter and
 * recycler are reached only through listAdapter and listRecycler, which stay null until
 * hasItemComposer() is true.
 */
class AIBFCreateOrSelectFragment :
    BaseTabOptionListV2Fragment<AIBFViewModel>() {

    companion object {
        /**
         * Opens CommonShowFmActivity hosting this fragment in select mode. Because
         * ai_bf_is_create_key is false, onCreate skips page tracking and the view model is set to
         * not-create. After 100 ms, in the activity's scope, it looks the fragment up by the
         * activity's fragmentTag and passes it the callback. If the fragment is not found by then,
         * the callback is dropped and no selection is reported.
         */
        fun start(callback: ((IAiBoyFriend.Lover?) -> Unit)? = null) {
            val bundle = Bundle().apply {
                putString("fragment_name", AIBFCreateOrSelectFragment::class.java.name)
                putBoolean("extra_not_title", true)
                putBoolean("ai_bf_is_create_key", false)
            }
            launchActivity(CommonShowFmActivity::class.java, bundle) {
                it.getScope().launch {
                    delay(100)
                    val fragment = it.supportFragmentManager.findFragmentByTag(it.fragmentTag)
                    if (fragment != null && fragment is AIBFCreateOrSelectFragment) {
                        fragment.setLoverSelectedCallback(callback)
                    }
                }
            }
        }
    }

    private var logTag = "AIBFCreateOrSelectFragment_log"
    private var loverSelectedCallback: ((IAiBoyFriend.Lover?) -> Unit)? = null
    /**
     * The lover whose action panel was last shown. clearSelectionState uses it to reset that
     * lover's message state. It is never reset to null, so later clears keep targeting the same
     * lover.
     */
    private var currentLover: AiBoyFriendApi.CandidatesLover? = null
    private var lastActionMsg: IAiBoyFriend.BFActionMsgInfo? = null
    /**
     * The panel currently on screen, if any. Each new native message replaces it after the old one
     * is dismissed.
     */
    private var bubbleHelper: ActionPanel? = null
    /**
     * Index into the adapter models of the page the snap logic settled on. The snap paths never
     * store a negative value.
     */
    private var currentPosition = 0
    private var createJob: Job? = null
    /**
     * The pending delayed update of view_all_click. handleClickAllState cancels it before starting
     * a new one, so only the latest delay takes effect.
     */
    private var allClickJob: Job? = null
    /**
     * Handed to each ActionPanel. The observer forwards each non-null message to the current card,
     * then posts null.
     */
    private var actionMsgLiveData: MutableLiveData<IAiBoyFriend.BFActionMsgInfo> = MutableLiveData()

    override fun getLayoutId() = R.layout.fragment_ai_bf_create_or_select_list_layout

    override fun getViewModelClass(): Class<out AIBFViewModel> = AIBFViewModel::class.java

    /**
     * Both accessors return null when there is no item composer, so every list operation below has
     * to tolerate a missing adapter or recycler.
     */
    private val listAdapter get() = if (hasItemComposer()) getAdapter() else null

    private val listRecycler get() = if (hasItemComposer()) getRecyclerView() else null

    fun getActionMsgLiveData() = actionMsgLiveData

    fun getLoverSelectedCallback() = loverSelectedCallback

    fun setLoverSelectedCallback(callback: ((IAiBoyFriend.Lover?) -> Unit)?) {
        loverSelectedCallback = callback
    }

    fun getCurrentPosition() = currentPosition

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun getBubbleHelper() = bubbleHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default is true when the argument is absent, so only an explicit false, as start
        // passes, skips page tracking.
        val isCreate = arguments?.getBoolean("ai_bf_is_create_key", true) == true
        if (isCreate) {
            StatisticsTracker.trackPage("czny", this, null)
        }
    }

    override fun loadData() {
        AppUtils.log("AIBFCreateOrSelectFragment------" + hashCode())
        // Interaction stays off until a panel reports onShown.
        viewModel.getInteractionEnabled().set(false)
        // The create/select mode is set on the view model before super.loadData runs.
        readCreateFlag()
        super.loadData()
        setupHeaderUi()
        // This runs after super.loadData, which made the adapter the binders go on.
        bindClickListeners()
        setupPagerSnapHelper()
        bindViewModelCallbacks()
        observeLiveData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the first AIBFCreateItem in the models is released; any others are left alone.
        listAdapter?.models?.find { it is AIBFCreateItem }
            ?.let {
                (it as? AIBFCreateItem)?.release()
            }
    }

    private fun readCreateFlag() {
        val intent = arguments
        if (intent != null) {
            // This uses the same default of true as onCreate. With no arguments at all, setCreate
            // is never called and the view model keeps its own default.
            val isCreate = intent.getBoolean("ai_bf_is_create_key", true) == true
            viewModel.setCreate(isCreate)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen dismisses any panel and marks the current lover's message as
        // inactive, so a panel does not survive into the background.
        clearSelectionState()
    }

    private fun observeLiveData() {
        // The observers are bound to the fragment's lifecycle. Posting null after handling means a
        // value that is observed again is skipped by the null checks instead of being applied
        // twice.
        actionMsgLiveData.observe(this, Observer {
            it?.let {
                applyActionMsg(it)
                actionMsgLiveData.postValue(null)
            }
        })
        // The text is applied only when the view model allows it, but it is cleared either way, so
        // a refused text is discarded rather than kept for later.
        viewModel.getTextLiveData().observe(this, Observer {
            if (it != null) {
                if (viewModel.canApplyText()) {
                    setTextOnCurrentController(it)
                }
                viewModel.getTextLiveData().postValue(null)
            }
        })
    }

    private fun bindViewModelCallbacks() {
        // The item cache size is passed to AiBoyFriendInitializer together with a weakly held
        // callback, so a creation that finishes later can still reach this fragment if it is
        // alive.
        viewModel.setOnItemCacheChanged { size ->
            registerCreateCallback(size)
        }
        // Visibility changes apply only when the event's lover matches the stored message state.
        // For example, with state for lover 7, an event about lover 9 is ignored. A null state id
        // together with a null lover also counts as a match.
        viewModel.setOnFunctionStateChanged { isShow, lover ->
            val info = viewModel.getLoverMsgState().get()
            if (info?.loverId == lover?.lover_id) {
                setFunctionVisible(isShow)
            }
        }
        viewModel.setOnNativeMessage { lover, info ->
            showNativeMessage(lover, info)
        }
        // Re-checks the current page after that method's 300 ms delay, and grows or shrinks the
        // recycler's view cache to the new size.
        viewModel.setOnCacheSizeChanged { size ->
            handleCurController(getCurrentPosition())
            listRecycler?.setItemViewCacheSize(size)
        }
    }

    /**
     * Ignores a null lover or a detached fragment. On the main thread it tells
     * ICreateChangeAIBoyFriend about the lover and posts it to IAiBoyFriend's creation LiveData.
     * It closes the activity only when the fragment is shown on its own rather than inside
     * AIBFMainFragment. loverSelectedCallback is not invoked on this path.
     */
    suspend fun handleNewCreateBoyFriend(lover: IAiBoyFriend.Lover?) {
        if (lover == null || !isAdded) {
            return
        }
        //切换主流程
        withContext(Dispatchers.Main) {
            loadServer(this, ICreateChangeAIBoyFriend::class.java).createChangeBF(lover)
            loadServer(this, IAiBoyFriend::class.java).createBFLiveData().postValue(lover)
            if (parentFragment !is AIBFMainFragment) {
                activity?.finish()
            }
        }
    }

    /**
     * 延迟后更新 view_all_click 的状态（显示or隐藏），默认6秒
     */
    private fun handleClickAllState(delayTime: Long = 6000) {
        if (allClickJob != null && !allClickJob!!.isCancelled) {
            allClickJob?.cancel()
        }
        allClickJob = AppUtils.getViewModelScope(viewModel).launch {
            delay(delayTime)
            // The flag is read when the delay ends, not when the method is called. A call with 0
            // therefore applies the state on the next dispatch, while the default 6000 ms applies
            // whatever is set 6 s later.
            val allClickShowing = viewModel.getAllClickVisible().get()
            view_all_click?.visibility = if (allClickShowing) View.VISIBLE else View.GONE
        }
    }

    private fun handleChangeLover(lover: AiBoyFriendApi.CandidatesLover?) {
        if (lover == null) {
            return
        }
        // is_current == 1 marks the lover already in use. Choosing it just closes the screen
        // with no change and no callback.
        val isCurrent = lover.is_current == 1
        // For any other lover, a confirmation dialog opens. Cancelling does nothing. Confirming
        // changes the lover through IChangeAIBoyFriend, invokes the callback, and closes the
        // activity unless the fragment sits inside AIBFMainFragment.
        if (isCurrent) {//当前男友
            activity?.finish()
        } else {
            ChangeBfDialogFragment.show(childFragmentManager, lover) { operate, lover ->
                AppUtils.log("handleChangeBF----operate--" + operate + "---lover--" + ServiceRegistry.gson?.toJson(lover))
                if (operate) {
                    loadServer(this, IChangeAIBoyFriend::class.java).changeAIBF(lover)
                    loverSelectedCallback?.invoke(lover)
                    if (parentFragment !is AIBFMainFragment) {
                        activity?.finish()
                    }
                }
            }
        }
    }

    private fun showNativeMessage(
        lover: AiBoyFriendApi.CandidatesLover?,
        info: IAiBoyFriend.BFActionMsgInfo?,
    ) {
        // Messages are handled only for 2D lovers or when no lover is given; 3D lovers get no
        // panel.
        if (lover == null || lover.is_2d) {
            if (info == null) {
                return
            }
            val text = info.text
            // This returns only when text and audio are both present and empty. A null in either
            // field lets the message through; for example, text "" with audio null still shows a
            // panel.
            if (text?.isEmpty() == true && info.audio?.isEmpty() == true) {
                return
            }
            AppUtils.log(logTag + "-------------handleNativeBFAllMsg------刚刚进来-----" + ServiceRegistry.gson?.toJson(info))
            val adapter = listAdapter
            if (adapter != null &&
                adapter.models?.isNotEmpty() == true &&
                adapter.models?.size!! > currentPosition
            ) {
                val controller = (adapter.models?.get(currentPosition))
                // If the visible page holds a different lover, the message is dropped, so a panel
                // only ever opens over its own lover.
                if (controller is AIBFPortraitController && controller.lover?.lover_id != lover?.lover_id) {
                    AppUtils.log(logTag + "-------------handleNativeBFAllMsg------完犊子执行不了-----")
                    return
                }
            }
            bubbleHelper?.hide()
            val screenWidth = DimensionUtils.getScreenWidth(AppContextHolder.getContext())
            // Despite its name, this is the panel height: dp_44 per button plus dp_140. For
            // example, 3 buttons give 3 × dp_44 + dp_140.
            val screenHeight =
                DimensionUtils.getDimenPx(R.dimen.dp_44) * info.buttons.size + DimensionUtils.getDimenPx(
                    R.dimen.dp_140
                )
            val offset = DimensionUtils.getDimenPx(R.dimen.dp_100)
            getView()?.let {
                // Clearing first resets the previous lover's state and dismisses the old panel
                // before the references are replaced.
                clearSelectionState()
                currentLover = lover
                lastActionMsg = info
                bubbleHelper = ActionPanel().apply {
                    setAnchorView(it)
                    setPosition(BubbleAlign.WINDOW_CENTER)
                    setActionInfo(info)
                    setPanelHeight(screenHeight)
                    setMarginBottom(offset)
                    setCoroutineScope(AppUtils.getViewModelScope(viewModel))
                    setActionScriptLiveData(actionMsgLiveData)
                }
                if (lover != null) {
                    val loverMsgState = IAiBoyFriend.LoverMsgState(
                        lover.lover_id,
                        true
                    )
                    // Marks this lover's message as active. The function-state callback in
                    // bindViewModelCallbacks compares incoming events against this id.
                    viewModel.getLoverMsgState().set(loverMsgState)
                }
                view_all_click?.visibility = View.VISIBLE
                tv_select_or_create?.visibility = View.VISIBLE
                // Any dismissal clears allClickVisible, so a later handleClickAllState hides
                // view_all_click.
                bubbleHelper?.setOnDismissListener {
                    viewModel.getAllClickVisible().set(false)
                }
                viewModel.getAllClickVisible().set(true)
                // Interaction is blocked while the panel is appearing and is enabled again in
                // onShown.
                viewModel.getInteractionEnabled().set(false)
                bubbleHelper?.show(object : ActionPanelListener {
                    override fun onDismissed(flag: Boolean) {
                        // A true flag ends the lover's active state and hides both overlays. A
                        // false flag leaves them visible and keeps the state as it was.
                        if (flag) {
                            if (lover != null) {
                                val loverMsgState = IAiBoyFriend.LoverMsgState(
                                    lover.lover_id,
                                    false
                                )
                                viewModel.getLoverMsgState().set(loverMsgState)
                            }
                        }
                        val visibility = if (flag) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        view_all_click?.visibility = visibility
                        tv_select_or_create?.visibility = visibility
                        viewModel.setAllClickShowing(false)
                    }

                    override fun onShown() {
                        viewModel.getInteractionEnabled().set(true)
                    }
                })
            }
        }
    }

    private fun applyActionMsg(info: IAiBoyFriend.BFActionMsgInfo?) {
        val adapter = listAdapter
        // The index is checked against the model count, and a non-portrait item at the current
        // index is ignored, so a message that arrives while off a portrait page is dropped.
        if (adapter != null && adapter.models?.isNotEmpty() == true && adapter.models?.size!! > currentPosition) {
            val controller = adapter.models?.get(currentPosition) as? AIBFPortraitController
            info?.let { controller?.handleNextClickScript(it) }
        }
    }

    private fun bindClickListeners() {
        icon_back?.let {
            it.setOnClickListener {
                activity?.finish()
            }
        }
        iv_left?.let {
            it.setOnClickListener {
                scrollByOffset(true)
                getBubbleHelper()?.hide()
            }
        }
        iv_right?.let {
            it.setOnClickListener {
                scrollByOffset(false)
                getBubbleHelper()?.hide()
            }
        }
        view_all_click?.let {
            it.setOnClickListener {
                // Besides setting this shared AiBoyFriendManager value, the overlay tap has no
                // other effect here.
                AiBoyFriendManager.aiBFMsgTxtDelayTime = 10
            }
        }
        tv_select_or_create?.let {
            it.setOnClickListener {
                // This routes through the card's own button, so the same binder and login path
                // runs as when the card is tapped directly.
                clickSelectOrCreate(getCurrentPosition())
            }
        }
        // Each binder hooks one view of PortraitHolder: the delete view asks for confirmation, the
        // create/select view runs the create-or-change flow, and the custom view jumps to the
        // create item.
        listAdapter?.addBinder(object :
            ItemClickBinder<AIBFPortraitController.PortraitHolder>(
                AIBFPortraitController.PortraitHolder::class.java
            ) {
            override fun onBind(holder: AIBFPortraitController.PortraitHolder): View {
                return holder.tvDelete
            }

            override fun onClick(
                v: View,
                holder: AIBFPortraitController.PortraitHolder,
                position: Int,
                model: ListItem<*>
            ) {
                showDeleteConfirmDialog(model)
            }
        })
        listAdapter?.addBinder(object :
            ItemClickBinder<AIBFPortraitController.PortraitHolder>(
                AIBFPortraitController.PortraitHolder::class.java
            ) {
            override fun onBind(holder: AIBFPortraitController.PortraitHolder): View {
                return holder.tvCreateOrSelect
            }

            override fun onClick(
                v: View,
                holder: AIBFPortraitController.PortraitHolder,
                position: Int,
                model: ListItem<*>
            ) {
                handleCreateOrSelectDialog(model)
            }
        })
        listAdapter?.addBinder(object :
            ItemClickBinder<AIBFPortraitController.PortraitHolder>(
                AIBFPortraitController.PortraitHolder::class.java
            ) {
            override fun onBind(holder: AIBFPortraitController.PortraitHolder): View {
                return holder.tvCustomAIBF
            }

            override fun onClick(
                v: View,
                holder: AIBFPortraitController.PortraitHolder,
                position: Int,
                model: ListItem<*>
            ) {
                focusOnCreateItem()
            }
        })
    }

    private fun clickSelectOrCreate(position: Int) {
        val adapter = listAdapter
        // Nothing happens if the index is out of range, the item is not a portrait, or its holder
        // is not bound yet (the performClick call is skipped then).
        if (adapter != null && adapter.models?.isNotEmpty() == true && adapter.models?.size!! > position) {
            val controller = (adapter.models?.get(position))
            if (controller is AIBFPortraitController) {
                controller.portraitHolder?.tvCreateOrSelect?.performClick()
                bubbleHelper?.hide()
            }
        }

    }

    private fun handleCreateOrSelectDialog(model: ListItem<*>) {
        // Runs only once the user is logged in. In select mode this defers to handleChangeLover.
        // In create mode only 2D lovers with a create_type are sent to loverCreate2d.
        runWhenLogged {
            val controller = (model as? AIBFPortraitController)
            if (controller != null) {
                AppUtils.getViewModelScope(viewModel).launch {
                    val lover = controller.lover ?: return@launch
                    if (!viewModel.isCreate()) {
                        handleChangeLover(lover)
                        return@launch
                    }

                    if (lover?.is_2d == false) {
                        return@launch
                    }
                    val model = ServiceRegistry.getService(AiBoyFriendApi::class.java)
                        .loverCreate2d(lover.create_type ?: return@launch)
                    // On ec 0 the callback receives the returned lover, which may be null. Unlike
                    // the change path, this does not close the activity.
                    if (model.ec == 0) {
                        loverSelectedCallback?.invoke(model?.data?.lover)
                    }
                }
            }
        }

    }

    private fun setupHeaderUi() {
        icon_back?.setImageDrawable(DimensionUtils.getDrawable(R.drawable.left_black_arrow))
        cl_header?.let {
            val statusHeight = StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext())
            // The status bar is made transparent below, so the header is pushed down by the status
            // bar height to stay clear of it.
            it.changeMarginTop(statusHeight)
        }
        cl_title_container?.visibility = View.GONE
        tv_bf_change?.visibility = View.GONE
        activity?.let {
            WindowUtils.setTransparentStatusBar(it.window)
        }
    }

    private fun setupPagerSnapHelper() {

        // Records the target page and handles it as soon as a fling picks a target, before the
        // scroll ends. A negative result such as NO_POSITION (-1) is stored and returned as 0.
        val snapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int,
                velocityY: Int
            ): Int {
                val position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                AppUtils.log("handlePaperSnapHelper--position--" + position)
                setCurrentPosition(position.coerceAtLeast(0))
                handleIndexChanged(getCurrentPosition())
                return getCurrentPosition()
            }
        }
        snapHelper.attachToRecyclerView(listRecycler)
        // Arrow taps and slow drags settle without a fling, so the page is read once scrolling stops.
        listRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val layoutManager = recyclerView.layoutManager ?: return
                val snapView = snapHelper.findSnapView(layoutManager) ?: return
                val position = layoutManager.getPosition(snapView)
                // The check against the stored index skips pages already handled by the fling
                // path, so handleIndexChanged runs once per settle.
                if (position != RecyclerView.NO_POSITION && position != getCurrentPosition()) {
                    setCurrentPosition(position)
                    handleIndexChanged(position)
                }
            }
        })
    }

    /**
     * On a 2D lover the header and arrows follow shouldShowAll(). Any other item shows them and
     * clears the selection. The controller is then reset. The panel is hidden even when the index
     * is out of range.
     */
    private fun handleIndexChanged(index: Int) {
        val adapter = listAdapter
        if (adapter != null && adapter.models?.isNotEmpty() == true && adapter.models?.size!! > index) {
            val controller = adapter.models?.get(index)
            //是否展示换男友占位
            val isShow: Boolean
            if (controller is AIBFPortraitController) {
                val lover = controller.lover
                if (lover != null && lover.is_2d) {
                    isShow = controller.shouldShowAll()
                } else {
                    isShow = true
                    clearSelectionState()
                }
            } else {
                isShow = true
                clearSelectionState()
            }
            setFunctionVisible(isShow)
            resetController(controller)
        }
        bubbleHelper?.hide()
    }

    /**
     * currentLover is kept after the reset, so repeated calls set the same inactive state again.
     * The assignment to null is skipped when no panel was ever shown.
     */
    private fun clearSelectionState() {
        if (currentLover != null) {
            viewModel.getLoverMsgState().set(
                IAiBoyFriend.LoverMsgState(
                    currentLover!!.lover_id,
                    false
                )
            )
        }
        createJob?.cancel()
        bubbleHelper?.dismiss()
    }

    private fun setFunctionVisible(show: Boolean) {
        AppUtils.log("handleFunctionState-----isShow--" + show)
        val visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
        cl_header?.visibility = visibility
        iv_left?.visibility = visibility
        iv_right?.visibility = visibility
        // Showing also re-syncs view_all_click with allClickVisible on the next dispatch. Hiding
        // leaves view_all_click as it is.
        if (show) {
            handleClickAllState(0)
        }
    }

    private fun scrollByOffset(toLeft: Boolean) {
        // Each arrow tap scrolls by one screen width, negative for left. The snap helper and
        // scroll listener then settle the page and update currentPosition.
        val offset = if (toLeft) {
            -DimensionUtils.getScreenWidth(AppContextHolder.getContext())
        } else {
            DimensionUtils.getScreenWidth(AppContextHolder.getContext())
        }

        listRecycler?.smoothScrollBy(offset, 0)
    }

    private fun scrollToPosition(position: Int) {
        val controllerSize = listAdapter?.models?.size ?: 0
        // An index outside 0 until the model count is ignored. An empty list ignores every index.
        if (position < 0 || controllerSize <= position) {
            return
        }
        listRecycler?.smoothScrollToPosition(position)
    }

    private fun setTextOnCurrentController(text: String?) {
        val adapter = listAdapter
        if (adapter != null && adapter.models?.isNotEmpty() == true && adapter.models?.size!! > currentPosition) {
            val controller = (adapter.models?.get(currentPosition))
            (controller as? AIBFPortraitController)?.setText(text)
        }
    }

    private fun resetController(controller: ListItem<*>?) {
        if (controller == null) {
            return
        }
        if (controller is AIBFPortraitController) {
            controller.resetState()
        }
    }

    private fun focusOnCreateItem() {
        val models = listAdapter?.models ?: return
        // Jumps to the first AIBFCreateItem. If the list has none, nothing scrolls and the panel
        // stays.
        val controller = models.firstOrNull() { it is AIBFCreateItem }
        if (controller != null) {
            scrollToPosition(models.indexOf(controller))
            bubbleHelper?.dismiss()
        }
    }

    private fun registerCreateCallback(num: Int) {
        // The weak reference lets the registered callback outlive this fragment without keeping it
        // alive. Once the fragment is collected, the callback does nothing.
        AiBoyFriendInitializer.setCreateCallback(
            num,
            CreateBFCallBack(
                WeakReference(
                    this
                )
            )
        )
    }

    private fun handleCurController(position: Int) {
        AppUtils.getViewModelScope(viewModel).launch {
            // After 300 ms, allClickVisible is cleared and view_all_click is shown for 2D lovers.
            // The default 6 s timer then hides it again, unless a panel sets the flag back to true
            // in the meantime.
            delay(300)
            val adapter = listAdapter
            if (adapter != null && adapter.models?.isNotEmpty() == true && adapter.models?.size!! > position) {
                val controller = adapter.models?.get(position)
                if (controller is AIBFPortraitController) {
                    viewModel.getAllClickVisible().set(false)
                    val visibility = if (controller.lover
                            ?.is_2d == true
                    ) View.VISIBLE else View.GONE
                    view_all_click?.visibility = visibility
                    handleClickAllState()
                }
            }
        }
    }

    /**
     * Only portrait items with a lover_id are deleted. The card is removed only when the server
     * returns ec 0; on any other result the list stays unchanged.
     */
    private fun deleteController(model: ListItem<*>) {
        (model as? AIBFPortraitController)?.lover?.lover_id
            ?.let { lover_id ->
                AppUtils.getViewModelScope(viewModel).launch {
                    val result = ServiceRegistry.getService(AiBoyFriendApi::class.java)
                        .delete(lover_id)
                    if (result.ec == 0) {
                        listAdapter?.removeModel(model)
                    }
                }
            }
    }

    private fun showDeleteConfirmDialog(model: ListItem<*>) {
        val dialog = MeteorDeleteDialogFragment.createBuilder(context, childFragmentManager).apply {
            setPromptText("您是否要删除该男友？")
            setLeftActionText("取消")
            setRightActionText("确定")
        }.show("MeteorDeleteDialogFragment") as? MeteorDeleteDialogFragment
        // The right button (确定) reports false.
        dialog?.setMIOnMeteorClickListener(object : MeteorDeleteDialogFragment.MeteorClickListener {
            override fun onDeleteConfirmed(clickType: Boolean) {
                // A false value, from the right button, deletes the lover; true closes the dialog
                // with no action.
                if (!clickType) {
                    deleteController(model)
                }
            }
        })
    }

    /**
     * Adds the same spacing above and below every item, so two neighbouring items end up 2 ×
     * spacing apart. For example, a spacing of 8 gives a 16 px gap.
     */
    class SpacingItemDecoration(private var spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // 设置上下间距
            outRect.bottom = spacing
            outRect.top = spacing
        }
    }

    /**
     * Implements the plain function type so it can be registered as a callback. It does nothing if
     * the fragment has been collected or detached, or if the lover is null. Otherwise it launches
     * in the view model's scope, because handleNewCreateBoyFriend suspends and switches to the
     * main thread.
     */
    class CreateBFCallBack(private val fragmentRef: WeakReference<AIBFCreateOrSelectFragment>) :
        (IAiBoyFriend.Lover?) -> Unit {
        override fun invoke(lover: IAiBoyFriend.Lover?) {
            fragmentRef.get()?.let { fragment ->
                if (!fragment.isAdded || lover == null) {
                    return
                }
                AppUtils.getViewModelScope(fragment.viewModel).launch {
                    fragment.handleNewCreateBoyFriend(lover)//这里是处理创建男友成功
                }
            }
        }
    }

}
