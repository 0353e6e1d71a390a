/*
 * Builds the one-column list shown when picking a user to share with or mention. On a fresh load,
 * the list shows up to five recently chatted single users from local chat history, then the
 * current user's follows from the share service. pagingState wires everything into a ListState
 * whose loadRepository lambda builds the items for each load type. loadLocalHistory suspends until
 * the repository's callback fires. loadLocalProfile and saveUser go through ProfileManager on the
 * IO dispatcher, and fetchUserIconFromNet fills in recent users missing locally, which are then
 * cached with saveUser.
 */
package app.content.label

import app.profile.ProfileManager
import app.im.helper.session.ShareHistoryModel
import im.session.history.HistoryLoader.LocalHistoryCallback
import app.util.ResourceUtils
import app.network.Http
import app.navigation.viewModelScope as getViewModelScope
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.navigation.loadRepository
import app.share.items.RecentlyInnerShareItem
import app.share.items.ShareTitleItem
import app.share.items.UserInnerShareItem
import com.galravan.photonim.imbase.session.SessionData
import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile
import com.zenmerex.account.model.AccountApi
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.model.IShare
import com.yalantis.ucrop.R
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class AtFollowViewModel : PagingListViewModel() {
    /**
     * Supplies the local chat sessions that loadLocalHistory reads through its weak reference.
     */
    private var repository: ShareHistoryModel? = ShareHistoryModel()
    /**
     * Each access builds and configures a new ListState rather than returning a stored one.
     */
    override val pagingState: ListState get() {
        val state = ListState()
        state.columnCount = 1
        state.loadRepository {
            val list = mutableListOf<BaseItem<*>>()
            val currentUser =
                state.loadServer(IAccount::class.java).fetchCurUser().value
            // With no signed-in user, the load returns an empty list, so neither history nor
            // follows are requested.
            val userId = currentUser?.uid ?: return@loadRepository list
            // History is fetched for every load type, but only a FRESH load turns it into items.
            val history = loadLocalHistory(WeakReference(this))
            if (it == PagedListSource.LoadType.FRESH) {
                //add history
                if (history != null && history.second.isNotEmpty()) {
                    list.add(
                        ShareTitleItem(
                            // section title for recently chatted members
                            ResourceUtils.getString(R.string.meteor_newly_member),
                            false
                        )
                    )
                }
                // Keeps indices 0 to 4, so seven recent ids yield the first five in repository
                // order, while three ids yield all three.
                val recentUserIds = history?.second?.filterIndexed { index, _ -> index <= 4 }
                    ?: mutableListOf()
                recentUserIds.forEach {
                    // A locally stored profile is preferred, and only a miss triggers a network
                    // request.
                    val localProfile = loadLocalProfile(it)
                    if (localProfile == null) {
                        val fetchedUser = fetchUserIconFromNet(it)
                        if (fetchedUser != null) {
                            list.add(RecentlyInnerShareItem(com.zenmerex.router.im.User(fetchedUser.age,fetchedUser.avatar,fetchedUser.avatar_thumb
                                , fetchedUser.gender, fetchedUser.name, fetchedUser.relationship, fetchedUser.uid), false, true))
                            // Caches the fetched profile in the background so the next load can
                            // find it locally.
                            saveUser(fetchedUser)
                        }
                    } else {
                        // A local profile carries only icon, name and id, so age 0, gender 1 and
                        // relationship 0 are passed, and the icon fills both avatar fields.
                        list.add(RecentlyInnerShareItem(com.zenmerex.router.im.User(0,localProfile.icon,localProfile.icon,1,localProfile.name,0,localProfile.userId), false, true))
                    }
                }
            }
            // Follows are requested on every load type, but the section title is added only on a
            // FRESH load whose response has ec 0 and a non-empty list.
            val service = state.createService(IShare::class.java)
            val followBaseList = service.getUserFollows(userId)
            if (followBaseList.ec == 0 && it == PagedListSource.LoadType.FRESH) {
                val listData: BaseModel.ListData<UserLiteModel>? =
                    followBaseList?.data
                if (listData != null && !listData.lists.isNullOrEmpty()) {
                    list.add(
                        ShareTitleItem(
                            // section title for followed users
                            ResourceUtils.getString(R.string.meteor_my_attention),
                            false
                        )
                    )
                }
            }
            (followBaseList?.data?.lists ?: emptyList()).forEach {
                list.add(
                    UserInnerShareItem(
                        it,
                        false,
                        false,
                        true
                    )
                )
            }

            list
        }
        // Clears the padding on the scroll view.
        state.scrollCallback = { it.setPadding(0, 0, 0, 0) }
        state.config = EmptyInfo(
            R.mipmap.profile_at_follow_empty_icon,
            ResourceUtils.getString(R.string.meteor_inner_friend_empty_hint)
        )
        return state
    }


    /**
     * 获取网络用户信息
     */

    suspend fun fetchUserIconFromNet(userId: String): UserLiteModel? {
        // Result is the profile nested in the response, or null when the response or its data is
        // null.
        val service = Http.instance.createService(AccountApi::class.java)
        val profile = service.fetchUserInfo(userId)
        return profile?.data?.profile
    }



    /**
     * 获取本地用户信息
     */
    suspend fun loadLocalProfile(userId:String) = suspendCoroutine <Profile?>{
        // If getProfile throws, the handler resumes the caller with null instead of propagating
        // the exception.
        val handler = CoroutineExceptionHandler { _, _ ->
            it.resume(null)
        }



        // The lookup runs on the IO dispatcher inside viewModelScope, and its result resumes the
        // suspended caller.
        getViewModelScope.launch(handler + Dispatchers.IO) {
            it.resume(ProfileManager.getInstance().getProfile(userId) )

        }


    }

    /***
     * 获取最近聊天
     */
    suspend fun loadLocalHistory(viewModel: WeakReference<AtFollowViewModel>) = suspendCancellableCoroutine<Pair<String, List<String>>> {
        // If the view model has been collected, the caller gets an empty group string and an empty
        // user list.
        val holderRef: AtFollowViewModel? = viewModel.get()
        if (holderRef == null) {
            it.resume(
                Pair("", mutableListOf<String>())
            )
        } else {
            // Group ids are joined with a trailing comma each, e.g. "g1,g2,", and single-user ids
            // are kept in order.
            val groups = StringBuilder()
            val users = mutableListOf<String>()
            holderRef!!.repository?.loadLocalHostoryMsg(object : LocalHistoryCallback {
                override fun onLocalLoaded(historyList: List<SessionData>?) {
                    if (historyList != null) {
                        for (session in historyList) {
                            // Sessions without a chat partner id are skipped, so they appear in
                            // neither result.
                            if (session == null || session.chatWith.isNullOrEmpty()) {
                                continue
                            }
                            // chat type 2: group, 1: single user
                            if (session.chatType == 2) {
                                groups.append("${session.chatWith},")
                            } else if (session.chatType == 1) {
                                users.add(session.chatWith)
                            }
                        }
                        // The first element of the pair holds group ids and the second holds user
                        // ids; pagingState reads only the second.
                        it.resume(
                            Pair(groups.toString(), users)

                        )
                    } else {
                        it.resume(
                            Pair("", mutableListOf<String>())
                        )
                    }
                }
            })
        }

    }


    /**
     * 本地存储用户信息
     */

    fun saveUser(userLiteModel: UserLiteModel?) {
        // A null model is ignored; muted is stored as 1 for true and 0 for false.
        if (userLiteModel != null) {
            getViewModelScope.launch(Dispatchers.IO) {
                ProfileManager.getInstance().saveProfileWithMute(
                    userLiteModel.uid,
                    userLiteModel.name,
                    userLiteModel.avatar_thumb,
                    if ((userLiteModel.muted)) 1 else 0
                )

            }
        }
    }
}
