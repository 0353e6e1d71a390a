/*
 * Builds the paged list of in-app share targets: recent group chats, recent one-to-one chats and
 * followed users, in that order. On each load, the loadRepository lambda first turns the
 * callback-based local history load into a suspend call through loadLocalHistoryIds and
 * SessionIdCollector, which yields comma-joined group and user ids. Those strings feed the group
 * and user info requests, and the follows request then adds the rest. loadGroup, excludedUserIds
 * and resultCallback are read on every load, while groups and selectedGroupIds are written by it.
 */
package app.content.label

import app.im.helper.session.ShareHistoryModel
import im.session.history.HistoryLoader.LocalHistoryCallback
import app.util.ResourceUtils as UIUtils
import com.galravan.photonim.imbase.session.SessionData
import app.network.Http
import com.zenmerex.im.model.IMApi
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.navigation.loadRepository
import app.navigation.logObject
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.GroupList
import com.zenmerex.router.im.User
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.model.IShare
import app.share.items.RecentlyInnerShareItem
import app.share.items.SelfGroupInnerShareItem
import app.share.items.ShareTitleItem
import app.share.items.UserInnerShareItem
import com.yalantis.ucrop.R
import kotlinx.coroutines.suspendCancellableCoroutine
import java.lang.ref.WeakReference
import kotlin.coroutines.resume

class InnerShareViewModel : PagingListViewModel() {
    /**
     * Read inside the load lambda, which may run on another thread; when false, group chats are
     * skipped and a list left with one item is emptied.
     */
    @Volatile
    var loadGroup: Boolean = true
    /**
     * Holds the raw id string from the latest load with groups enabled, trailing comma included,
     * e.g. "g1,g2,".
     */
    var selectedGroupIds: String? = null
    val historyModel = ShareHistoryModel()
    /**
     * Replaced only on FRESH loads and keeps every returned group, though at most two are listed.
     */
    val groups: MutableList<Group> = mutableListOf()
    /**
     * Filters recent-chat and followed users by uid; groups are not filtered.
     */
    var excludedUserIds: List<String> = mutableListOf()
    var resultCallback: ((PagedListSource.LoadType) -> Unit)? = null
    override val pagingState = ListState().apply {
        columnCount = 1
        loadRepository { loadType ->
            val items = mutableListOf<BaseItem<*>>()
            // Fires with the load type before any fetch, even when the load then returns early.
            resultCallback?.invoke(loadType)
            // With no current user the load yields an empty list.
            val userId = loadServer(IAccount::class.java).fetchCurUser().value?.uid
                ?: return@loadRepository items
            val idPair = loadLocalHistoryIds(WeakReference(this@InnerShareViewModel))
            val groupIds: String? = idPair.first
            val singleIds: String? = idPair.second
            logObject("---InnerShareViewModel---groupIds-----$groupIds")
            logObject("---InnerShareViewModel---singleIds-----$singleIds")
            if (loadGroup && groupIds != null) {
                selectedGroupIds = groupIds
                // The collector appends a comma after every id, so any non-empty string passes
                // this check.
                if (groupIds.isNotEmpty() && groupIds.contains(",")) {
                    fetchGroupMemIconFromNet(groupIds)?.groups?.let {
                        logObject("---InnerShareViewModel---group-----${Http.instance.gson?.toJson(it)}")
                        // Groups are listed only on FRESH loads; the title flag is true when more
                        // groups exist than the two shown.
                        if (it.isNotEmpty() && loadType == PagedListSource.LoadType.FRESH) {
                            groups.clear()
                            groups.addAll(it)
                            items.add(
                                ShareTitleItem(
                                    UIUtils.getString(com.yalantis.ucrop.R.string.meteor_self_group),
                                    it.size > 2
                                )
                            )
                            it.forEachIndexed { index, group ->
                                if (index <= 1) {
                                    items.add(SelfGroupInnerShareItem(group, false))
                                }
                            }
                        }
                    }
                }
            }

            if (!singleIds.isNullOrEmpty() && singleIds.isNotEmpty() && singleIds.contains(",")) {
                fetchUserIconFromNet(singleIds)?.let {
                    logObject("---InnerShareViewModel---users-----${Http.instance.gson?.toJson(it)}")
                    if (it.isNotEmpty() && loadType == PagedListSource.LoadType.FRESH) {
                        items.add(
                            ShareTitleItem(
                                UIUtils.getString(R.string.meteor_newly_message),
                                false
                            )
                        )
                        // Only positions 0 to 4 are checked, so an excluded user still uses a
                        // slot; e.g. if two of the first five are excluded, only three show.
                        it.forEachIndexed { index, user ->
                            if (index <= 4 && !excludedUserIds.contains(user.uid)) {
                                items.add(RecentlyInnerShareItem(user, false))
                            }
                        }
                    }

                }
            }

            // With groups off, a list holding only a title is emptied, e.g. the recent-chat title
            // whose users were all excluded.
            if (!loadGroup && items.size == 1) {
                items.clear()
            }

            val model = createService(IShare::class.java).getUserFollows(userId)
            if (model.ec == 0 && loadType == PagedListSource.LoadType.FRESH) {
                if (!model.data?.lists.isNullOrEmpty()) {
                    items.add(ShareTitleItem(UIUtils.getString(R.string.meteor_my_attention), false))
                }
            }

            // Follows are appended on every load type, but their title is added only on a
            // successful FRESH load.
            model.data?.lists?.forEach {
                if (!excludedUserIds.contains(it.uid)) items.add(
                    UserInnerShareItem(
                        it,
                        false,
                        false
                    )
                )
            }

            // The same one-item rule is applied after follows, e.g. a follows title whose users
            // were all excluded is removed.
            if (!loadGroup && items.size == 1) {
                items.clear()
            }
            items
        }
        scrollCallback = { it.setPadding(0, 0, 0, 0) }
        config = EmptyInfo(
            com.zenmerex.im.R.mipmap.layout_empty_share_image,
            if (loadGroup) {
                UIUtils.getString(com.zenmerex.im.R.string.string_empty_share_tip)
            } else {
                UIUtils.getString(R.string.meteor_inner_friend_invite_empty_hint)
            })
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Passes the comma-joined ids as given and returns null when the response has no data.
     */
    suspend fun fetchGroupMemIconFromNet(groupIds: String): GroupList? {
        val iMApi = Http.instance.createService(IMApi::class.java)
        return iMApi.getGroupInfos(groupIds).data
    }

    suspend fun fetchUserIconFromNet(userIds: String): List<User>? {
        val share = Http.instance.createService(
            IShare::class.java
        )
        return share.getUserInfos(userIds).data?.users
    }

    /**
     * Suspends until the collector reports, and a cleared reference resumes at once with two empty
     * strings. If the history callback never fires, the call stays suspended until it is
     * cancelled.
     */
    suspend fun loadLocalHistoryIds(ref: WeakReference<InnerShareViewModel>): Pair<String, String> =
        suspendCancellableCoroutine { c ->
            val vm = ref.get()
            if (vm == null) {
                c.resume(Pair("", ""))
                return@suspendCancellableCoroutine
            }
            vm.historyModel.loadLocalHostoryMsg(SessionIdCollector { c.resume(it) })
        }

    /**
     * Sorts local sessions into two comma-terminated id strings, each built in its own instance
     * builders; e.g. sessions (2,"g1"), (1,"u1"), (1,"u2") give ("g1,", "u1,u2,").
     */
    class SessionIdCollector(val callback: ((Pair<String, String>) -> Unit)?) : LocalHistoryCallback {

        private val groups = StringBuilder()
        private val users = StringBuilder()
        override fun onLocalLoaded(list: MutableList<SessionData>?) {
            if (list == null) {
                callback?.invoke(Pair("", ""))
                return
            }
            for (data in list) {
                if (data == null || data.chatWith.isNullOrEmpty()) {
                    continue
                }
                // Type 2 sessions go to groups and type 1 to users; any other type is dropped.
                if (data.chatType == 2) {
                    groups.append(data.chatWith + ",")
                } else if (data.chatType == 1) {
                    users.append(data.chatWith + ",")
                }
            }
            callback?.invoke(Pair(groups.toString(), users.toString()))
        }
    }
}
