package com.syverio.aiboyfriend.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.item.AIBFCreateItem
import com.syverio.aiboyfriend.view.itemcontroller.AIBFPortraitController
import com.zenmerex.router.aiboyfriend.IAiBoyFriend

/**
 * The pages of AIBFCreateOrSelectFragment, side by side: one for each companion you have or may
 * take, and in create mode a last page to make a new one. It also carries what the pages tell the
 * fragment: which companion speaks, and whether the page's controls show.
 */
class AIBFViewModel : PagingListViewModel() {
    @JvmField val customAIBFVisible = ObservableBoolean()
    @JvmField val loverMsgState = ObservableField<IAiBoyFriend.LoverMsgState>()
    @JvmField val interactionEnabled = ObservableBoolean()
    @JvmField val allClickVisible = ObservableBoolean()
    @JvmField val textLiveData = MutableLiveData<String?>()

    /** Commands for a page's figure once its script ends. */
    @JvmField val refreshData = MutableLiveData<String>()

    /** (controls shown, companion): a page's figure started or finished loading. */
    var portraitStateCallback: ((Boolean, AiBoyFriendApi.CandidatesLover?) -> Unit)? = null

    /** (companion, what he says): a page's figure started one of his scripts. */
    var actionPerformedCallback: ((AiBoyFriendApi.CandidatesLover?, IAiBoyFriend.BFActionMsgInfo) -> Unit)? = null

    private var onItemCacheChanged: ((Int) -> Unit)? = null
    private var onCacheSizeChanged: ((Int) -> Unit)? = null
    private var create = true

    val isSelectMode get() = !create
    var playingActionId = 0
    var isActionFinished = true
    var lastActionTime = 0L

    /** A script ended while its action was still marked as playing. */
    val needRefresh get() = !isActionFinished

    private val state = ListState().apply {
        enabled = false
        pagingSource = object : PagedListSource {
            override suspend fun fetchData(param: PagedListSource.LoadType): List<BaseItem<*>> {
                if (param != PagedListSource.LoadType.FRESH) return emptyList()
                val lovers = createService(AiBoyFriendApi::class.java).fetchCandidates().data?.lists.orEmpty()
                val items = mutableListOf<BaseItem<*>>()
                lovers.forEach { items.add(AIBFPortraitController(this@AIBFViewModel, it)) }
                if (create) items.add(AIBFCreateItem())
                onItemCacheChanged?.invoke(lovers.size)
                onCacheSizeChanged?.invoke(items.size)
                return items
            }
        }
        scrollCallback = { recyclerView: RecyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
            Unit
        }
    }

    override val pagingState: ListState get() = state

    fun getInteractionEnabled() = interactionEnabled
    fun getLoverMsgState() = loverMsgState
    fun getAllClickVisible() = allClickVisible
    fun getTextLiveData() = textLiveData

    fun setCreate(create: Boolean) {
        this.create = create
    }

    fun isCreate() = create

    fun canApplyText() = interactionEnabled.get()

    fun setAllClickShowing(showing: Boolean) = allClickVisible.set(showing)

    fun setOnFunctionStateChanged(callback: (Boolean, AiBoyFriendApi.CandidatesLover?) -> Unit) {
        portraitStateCallback = callback
    }

    fun setOnNativeMessage(callback: (AiBoyFriendApi.CandidatesLover?, IAiBoyFriend.BFActionMsgInfo) -> Unit) {
        actionPerformedCallback = callback
    }

    /** Told how many companions were loaded. */
    fun setOnItemCacheChanged(callback: (Int) -> Unit) {
        onItemCacheChanged = callback
    }

    /** Told how many pages the list has. */
    fun setOnCacheSizeChanged(callback: (Int) -> Unit) {
        onCacheSizeChanged = callback
    }
}
