/*
 * Backs a chat session list: a paged list reads sessions through NewsRepository, and results go
 * back to the screen through the public callback fields. NewsRepository loads a page from
 * ShareHistoryModel and wraps each session in an item type chosen by its type code. It then fills
 * in names, icons and group data from loaders, and collects the ids it could not resolve into one
 * comma-separated list. Those ids are fetched in a single network call and the results saved as
 * profiles. pagingState must be read before fetchNewSessionList, because reading it is the only
 * place mRepository gets set.
 */
package app.im.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galravan.photonim.imbase.session.SessionData
import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL
import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.User
import app.navigation.viewModelScope as safeScope
import app.im.helper.session.ShareHistoryModel
import app.im.newsitem.GroupSessionItem
import app.im.newsitem.InviteFavItem
import app.im.newsitem.PlatformSessionItem
import app.im.newsitem.SessionNewsItem
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListCallback
import app.list.PagedListSource
import app.log.DebugLog
import app.network.Http
import app.recycler.BaseItem
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils as UIUtils
import app.util.AppContextHolder
import app.util.task.TaskCanceller
import app.util2.db.group.GroupStoreManager
import app.util2.async.AsycTaskUtil
import collection.api.CollectionApi2a as CollectionApi
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class IMNewsViewModel : IMCommonViewModel() {
    private val mTAG = "IMNewsViewModel--"
    private val mSessionModel: ShareHistoryModel = ShareHistoryModel()
    /**
     * Set only when pagingState is read, so it points at the repository of the most recently built
     * ListState and is null before that.
     */
    var mRepository: NewsRepository? = null
        private set
    var mNewPagedDataCallback: ((List<BaseItem<*>>) -> Unit)? = null
    var mHasMoreCallback: ((Boolean) -> Unit)? = null
    var mRefreshCallback: ((Boolean) -> Unit)? = null
    /**
     * Receives the response's ec and em, then the attitude, session data and list position passed
     * to requestFavoritesInvite, so the screen can update that one row.
     */
    var mInviteStatusCallback: ((Int, String?, String?, SessionData?, Int) -> Unit)? = null

    /**
     * Keeps the latest fetchNewSessionList coroutine so the next call can cancel it.
     */
    private var mFetchJob: Job? = null

    /**
     * 新会话数据
     */
    val mNewSessionData = MutableLiveData<List<SessionData>>()

    /**
     * 历史会话数据
     */
    val mHistorySessionData = MutableLiveData<List<SessionData>>()

    /**
     * Holds the view model only weakly, so running the task calls refresh while the view model is
     * still reachable and does nothing once it has been collected.
     */
    class WeakRefreshTask(viewModel: IMNewsViewModel) :
        Runnable {
        private val viewModelWeakReference: WeakReference<IMNewsViewModel>

        override fun run() {
            viewModelWeakReference.get()?.refresh()
        }

        init {
            viewModelWeakReference = WeakReference(viewModel)
        }
    }

    init {
        WeakRefreshTask(this)
    }


    fun loadMoreSessions(sessionType: Int, chatWith: String, lastMsgId: String, customDataStr: String) {
        // Returns without launching anything when the session type is zero or either id is empty.
        if (sessionType == 0 || chatWith.isEmpty() || lastMsgId.isEmpty()) return
        // The arguments are handed to UpdateInviteMessageTask on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            UpdateInviteMessageTask(sessionType, chatWith, lastMsgId, customDataStr)
        }
    }

    fun updateGroup(group: Group?) {
        if (group != null) {
            // A null group is ignored; otherwise the group and this view model go to
            // UpdateGroupSessionTask on IO, in safeScope rather than viewModelScope.
            safeScope.launch(Dispatchers.IO) {
                UpdateGroupSessionTask(group, this@IMNewsViewModel)
            }
        }
    }

    /**
     * 回应收藏邀请
     */
    fun requestFavoritesInvite(
        collection_id: String,
        inviter_id: String,
        attitude: String,
        mSessionData: SessionData,
        pos: Int
    ) {
        viewModelScope.launch {
            // The request body is a string map with exactly the three keys collection_id,
            // inviter_id and attitude.
            val req = mutableMapOf<String, String>()
            req["collection_id"] = collection_id
            req["inviter_id"] = inviter_id
            req["attitude"] = attitude
            val response = Http.instance.createService(CollectionApi::class.java)
                .replyInvite(req)
            // When replyInvite gives back null, mInviteStatusCallback is not called, so the screen
            // gets no status for that reply.
            response?.let {
                mInviteStatusCallback?.invoke(it.ec, it.em, attitude, mSessionData, pos)
            }
        }
    }

    /**
     * Each read builds a new ListState and a new NewsRepository tied to that state's loadingState,
     * replacing mRepository. The empty view's height is the screen height minus the status bar
     * minus dp_202. For example, 2000 px minus 80 minus 606 gives 1314 px.
     */
    override val pagingState: ListState get() {
        return ListState().apply {
            columnCount = 1
            enabled = false
            mRepository = NewsRepository(this@IMNewsViewModel, mSessionModel, loadingState)
            pagingSource = mRepository
            scrollCallback = ListScrollCallback
            config = EmptyInfo(
                R.mipmap.master_status_empty_icon, UIUtils.getString(R.string.meteor_empty_im_news),
                customHeight = DensityUtils.getScreenHeight(AppContextHolder.getContext()) - DensityUtils.getStatusBarHeight(AppContextHolder.getContext()) - UIUtils.getDimensionPixelSize(R.dimen.dp_202)
            )
        }
    }

    /**
     * 得到群聊对象
     *
     * @param chatWith 群聊id
     * @return 群聊对象
     */
    @Synchronized
    fun getGroupInfo(chatWith: String): GroupInfoL? {
        var groupInfoL: GroupInfoL? = null
        // An empty id returns null without asking GroupStoreManager; @Synchronized makes
        // concurrent calls on one view model run one at a time.
        if (chatWith.isEmpty()) return groupInfoL
        groupInfoL = GroupStoreManager.getInstance().findGroup(chatWith)
        return groupInfoL
    }

    fun fetchNewSessionList() {
        // A still-running earlier fetch is cancelled first, so an older request does not compete
        // with the new one to deliver into mNewPagedDataCallback.
        mFetchJob?.let {
            if (!it.isCancelled) {
                it.cancel()
            }
        }
        mFetchJob = safeScope.launch {
            // Always reloads from page start 0. When pagingState has not been read yet,
            // mRepository is null, the result is null and the callback is skipped.
            val result = mRepository?.handleMergeItems(0, pageState.loadingState)
            result?.let {
                mNewPagedDataCallback?.invoke(it)
            }
        }
    }

    /**
     * 删除会话
     */
    fun deleteSession(data: SessionData) {
        // On success this logs and reports true through mHasMoreCallback.
        mSessionModel.deleteSession(data) {
            DebugLog.d("${mTAG}deleteSession--->删除成功")
            mHasMoreCallback?.invoke(true)
        }
    }

    fun clearUnread(type: Int, chatWith: String) {
        mSessionModel.clearUnread(type, chatWith, 0)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels work registered under this view model's tag, then empties the shared
        // AsycTaskUtil map.
        TaskCanceller.cancel(mTAG)
        cancelAsyncTasks()
    }

    fun cancelAsyncTasks() {
        // A null task map means there is nothing to cancel.
        AsycTaskUtil.getInstance().taskMap ?: return
        val set = AsycTaskUtil.getInstance().taskMap.entries
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Each entry is cancelled by key and then removed through the iterator. This clears
            // the whole map, not just entries started here, and avoids a
            // ConcurrentModificationException.
            AsycTaskUtil.getInstance().cancel(entry.key)
            iterator.remove()
        }
    }

    //刷新未读总数
    fun refreshUnreadCount() {
        // The refresh result is ignored here.
        mSessionModel.refreshUnreadCount { }
    }

    /**
     * The view model, session model and loading state are held weakly so that the paging source
     * does not keep them alive. When any of them is gone, the fetches below return empty or null
     * instead of failing.
     */
    class NewsRepository(mNewsViewModel: IMNewsViewModel, sessionModel: ShareHistoryModel, hasMore: MutableLiveData<Boolean>) :
        PagedListSource {
        private var mWeakViewModel = WeakReference(mNewsViewModel)
        val mSessionModelWk = WeakReference(sessionModel)
        private var mLoadingStateWk = WeakReference(hasMore)
        private var mPageIndex = 0

        /**
         * A FRESH load sets the offset to 0 and signals mRefreshCallback(true). Any other load
         * type adds 1000, so successive loads request offsets 0, 1000, 2000. If the view model or
         * loading state has been collected, an empty list is returned.
         */
        override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<*>> {
            return mWeakViewModel.get()?.let { viewModel ->
                mLoadingStateWk.get()?.let { loadingState ->
                    if (loadType == PagedListSource.LoadType.FRESH) {
                        viewModel.mRefreshCallback?.invoke(true)
                        mPageIndex = 0
                    } else {
                        mPageIndex += 1000 //一次性直接请求1000条
                    }
                    val mock = handleMergeItems(mPageIndex, loadingState)
                    DebugLog.info("---NewsRepository--modelList-" + mock.size)
                    return@let mock
                }
            } ?: arrayListOf()
        }

        /**
         * Looks up the profile by the session's chatWith id and applies it when found. Otherwise a
         * non-empty chatWith is appended to the comma list: "" with "a" gives "a", then with "b"
         * gives "a,b". An empty chatWith leaves the list unchanged.
         */
        private suspend fun mergeSessionProfile(data: SessionData, ufs: String): String {
            var modifyUfs = ufs
            val from = data.chatWith
            val profile = fetchProfile(from)
            if (profile != null) {
                applyProfile(data, profile)
            } else if (data.chatWith.isNotEmpty()) {
                //准备给uids 添加源数据
                if (modifyUfs.isEmpty()) {
                    modifyUfs += data.chatWith
                } else {
                    modifyUfs = modifyUfs + "," + data.chatWith
                }
            }
            return modifyUfs
        }

        private fun applyProfile(data: SessionData, profile: Profile) {
            data.icon = profile.icon
            data.nickName = profile.name
        }

        /**
         * Items keep the order fetchSessionPage gave them. fetchSessionPage only creates the four
         * types matched below, so every item lands in modelList. Ids with no local profile are
         * gathered in needToUpdateIcons and resolved together at the end.
         */
        suspend fun handleMergeItems(pageStart: Int, loadingValue: MutableLiveData<Boolean>): List<BaseItem<*>> {
            val modelList = mutableListOf<BaseItem<*>>()
            val item = fetchSessionPage(pageStart, loadingValue)
            //记录当前需要更新头像的item
            var needToUpdateIcons = ""
            item.forEach {
                when (it) {
                    is GroupSessionItem -> {
                        val data = it.mSessionData
                        // The group is first looked up from the session data, then by chatWith id.
                        // If both give null, groupInfo keeps whatever it already held.
                        val groupInfo = fetchGroupInfo(it.mSessionData)
                        if (groupInfo != null) {
                            data.groupInfo = groupInfo
                        } else {
                            val remoteGroupInfo = fetchGroupInfo(data.chatWith)
                            remoteGroupInfo?.let {
                                data.groupInfo = remoteGroupInfo
                            }
                        }
                        // For status 1 the last sender's nickname comes from the network, using
                        // the first user returned; an empty or null list leaves lastMsgFrName
                        // unchanged.
                        if (data.lastMsgStatus == 1) {
                            fetchUserIconFromNet(data.lastMsgFr)?.apply {
                                if (isNotEmpty()) {
                                    data.lastMsgFrName = this[0].nickname
                                }
                            }
                        }
                        modelList.add(it)
                    }
                    is SessionNewsItem -> {
                        val data = it.mSessionData
                        fetchProfile(data)?.let { profile ->
                            data.apply {
                                applyProfile(this, profile)
                                // Only one-to-one sessions take the mute flag, and any non-zero
                                // mute value counts as muted.
                                isMute = profile.mute != 0
                            }
                        } ?: run {
                            needToUpdateIcons = mergeSessionProfile(data, needToUpdateIcons)
                        }
                        modelList.add(it)
                    }
                    is PlatformSessionItem -> {
                        val data = it.mSessionData
                        fetchProfile(data)?.apply {
                            applyProfile(data, this)
                        } ?: run {
                            needToUpdateIcons = mergeSessionProfile(data, needToUpdateIcons)
                        }
                        modelList.add(it)
                    }
                    is InviteFavItem -> {
                        fetchProfile(it.mSessionData)?.apply {
                            applyProfile(it.mSessionData, this)
                        } ?: run {
                            needToUpdateIcons = mergeSessionProfile(it.mSessionData, needToUpdateIcons)
                        }
                        modelList.add(it)
                    }
                }
            }
            DebugLog.info("---NewsRepository--handleMergeItemController--listData-" + modelList.size)
            // This runs after every item has been checked, so all missing ids cost a single
            // network request.
            handleMergeNotIcon(modelList, needToUpdateIcons)
            return modelList
        }


        /**
         * Each returned user is matched against every non-group item by chatWith, so one user can
         * fill several sessions. The session shows avatar, while the saved Profile keeps
         * avatar_thumb.
         */
        suspend fun handleMergeNotIcon(
            modelList: MutableList<BaseItem<*>>,
            needToUpdateIcons: String
        ) {
            val profiles = mutableListOf<Profile>()
            if (needToUpdateIcons.isNotEmpty()) {
                fetchUserIcons(needToUpdateIcons)?.forEach { userInfo ->
                    for (data in modelList) {
                        val sessionData = when (data) {
                            is SessionNewsItem -> data.mSessionData
                            is PlatformSessionItem -> data.mSessionData
                            is InviteFavItem -> data.mSessionData
                            else -> null
                        }
                        sessionData?.let { sessionData1 ->
                            if (userInfo.uid == sessionData1.chatWith) {
                                sessionData1.icon = userInfo.avatar
                                sessionData1.nickName = userInfo.nickname
                                val profile = Profile()
                                profile.apply {
                                    icon = userInfo.avatar_thumb
                                    name = userInfo.nickname
                                    userId = userInfo.uid
                                }
                                profiles.add(profile)
                            }
                        }
                    }
                    // Logs each fetched user as JSON.
                    DebugLog.info("---NewsRepository--handleMergeNotIcon-" + Http.instance.gson?.toJson(userInfo))
                }
            }
            // Profiles are handed to SaveGroupListTask on IO even when the list is empty, for
            // example when no ids were missing.
            withContext(Dispatchers.IO) {
                SaveGroupListTask(profiles)
            }
        }

        suspend fun fetchUserIcons(usersId: String): MutableList<User>? {
            // Lists built by mergeSessionProfile have no trailing comma, so they pass through
            // unchanged.
            val userIds: String = if (usersId.endsWith(",")) {
                usersId.substring(0, usersId.indexOf(","))
            } else {
                usersId
            }
            return fetchUserIconFromNet(userIds)
        }


        suspend fun fetchSessionPage(pageStart: Int, loadingValue: MutableLiveData<Boolean>): List<BaseItem<*>> {
            // Turns the callback-based loadPage into a suspend call. onLoaded may run more than
            // once and adds to the same list; onFinished resumes with everything gathered, and
            // onError throws into the caller. Only one of the two may fire once, since resuming
            // twice throws IllegalStateException.
            return suspendCancellableCoroutine { cont ->
                val modelList = mutableListOf<BaseItem<*>>()
                val loadCallback: ShareHistoryModel.SessionLoadCallback = object : ShareHistoryModel.SessionLoadCallback {
                    override fun onLoaded(sessionDataList: MutableList<SessionData>) {
                        for (data in sessionDataList) {
                            // Type 3 becomes an invite item, 8 a platform item and 0 a one-to-one
                            // item; every other type, negative or unknown, is treated as a group.
                            if (data.type == 3) {
                                modelList.add(InviteFavItem(data))
                            } else if (data.type == 8) {
                                modelList.add(PlatformSessionItem(data))
                            } else if (data.type == 0) {
                                modelList.add(SessionNewsItem(data))
                            } else {
                                modelList.add(GroupSessionItem(data))
                            }
                        }
                    }

                    override fun onFinished() {
                        cont.resume(modelList)
                    }

                    override fun onError(throwable: Throwable) {
                        cont.resumeWithException(throwable)
                    }
                }
                // When the session model has been collected, the call resumes at once with the
                // empty list.
                mSessionModelWk.get()?.loadPage(pageStart, loadingValue, loadCallback) ?: cont.resume(modelList)
            }
        }

        private suspend fun fetchUserIconFromNet(uids: String?): MutableList<User>? {
            // All ids go in one request; a response without data yields null.
            val response = Http.instance.createService(IMApi::class.java).getUserInfos(uids)
            return response.data?.users
        }

        suspend fun fetchProfile(uid: String): Profile? {
            // The lookup runs on IO in the view model's safeScope, and this call stays suspended
            // until ProfileLoader resumes cont. With no view model left, it resumes with null
            // straight away.
            return suspendCoroutine { cont ->
                mWeakViewModel.get()?.let { viewModel ->
                    viewModel.safeScope.launch(Dispatchers.IO) {
                        ProfileLoader(cont, this@NewsRepository, uid)
                    }
                } ?: run {
                    cont.resume(null)
                }
            }
        }

        suspend fun fetchProfile(data: SessionData): Profile? {
            return suspendCoroutine { cont ->
                mWeakViewModel.get()?.let { viewModel ->
                    viewModel.safeScope.launch(Dispatchers.IO) {
                        // Same pattern as the uid overload, but SessionProfileLoader receives the
                        // whole session data.
                        SessionProfileLoader(cont, this@NewsRepository, data)
                    }
                } ?: run {
                    cont.resume(null)
                }
            }
        }

        private suspend fun fetchGroupInfo(chatWith: String?): GroupInfoL? {
            return suspendCoroutine { cont ->
                mWeakViewModel.get()?.let { viewModel ->
                    if (!chatWith.isNullOrEmpty()) {
                        viewModel.safeScope.launch(Dispatchers.IO) {
                            FetchGroupInfo(mWeakViewModel, cont, this@NewsRepository, chatWith)
                        }
                    } else {
                        cont.resume(null)
                    }
                } ?: run {
                    cont.resume(null)
                }
            }
        }

        private suspend fun fetchGroupInfo(data: SessionData): GroupInfoL? {
            return suspendCoroutine { cont ->
                mWeakViewModel.get()?.let { vm ->
                    vm.safeScope.launch(Dispatchers.IO) {
                        // LocalGroupInfoLoader gets the weak view model reference too; the
                        // continuation resolves to null when the view model is already gone.
                        LocalGroupInfoLoader(mWeakViewModel, cont, this@NewsRepository, data)
                    }
                } ?: cont.resume(null)
            }
        }
    }


    /**
     * A single shared object whose item hooks do nothing, and long press is turned off for the
     * list.
     */
    object ListScrollCallback : PagedListCallback {
        override fun onItemCreate(item: Any?) {
        }

        override fun onItemBind(item: Any?, position: Int) {
        }

        override val allowLongPress: Boolean
            get() = false

        override fun notifyDataSetChanged() {
        }
    }
}
