/*
 * Registers itself as the IIm service on cold start and starts the IM SDK in
 * coldStartForUserAgreement. Other modules call it to open chat and message screens and to reach
 * the LiveData channels it holds, all one instance each. handleImToken signs the current user in
 * and refreshes the unread count; startInterval polls every 30 seconds until stopInterval cancels
 * the job. The application field is set in coldStart, which must run before any call that falls
 * back on it or reads its strings.
 */
package com.zenmerex.im

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import app.im.helper.ImManager
import app.im.helper2.ImHelper
import app.navigation2.Navigator
import app.network.Http
import com.galravan.photon.im.PhotonIMClient
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photonim.imbase.chat.ChatBaseActivity
import com.galravan.photonim.imbase.chat.ChatGroupActivity
import com.galravan.photonim.imbase.chat.ChatSingleActivity
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.model.singleton.ImUserInfo
import com.zenmerex.im.view.a.IMModuleActivity
import com.zenmerex.im.view.fragment.CommentFragment
import com.zenmerex.im.view.fragment.DynamicFragment
import com.zenmerex.im.view.fragment.FavoritesFragment
import com.zenmerex.im.view.fragment.FollowFragment
import com.zenmerex.im.view.fragment.GroupAtMemberFragment
import com.zenmerex.im.view.fragment.SingleChatDetailFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.im.Emotion
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.GroupMember
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The messaging module: starts the IM SDK once the user has agreed, signs the current user in to
 * it, keeps the unread count and the IM state for the main screen, and opens the chat, group and
 * message-centre screens for the other modules (IIm).
 */
class ImInitializer : MoudleInitiator(), IIm {
    /**
     * Reading it before coldStart throws UninitializedPropertyAccessException.
     */
    private lateinit var application: Application
    /**
     * These channels carry no logic here; each getter returns the same instance, so every caller
     * shares it.
     */
    private val groupAtMember = MutableLiveData<GroupMember>()
    private val sendStarMoJi = MutableLiveData<Emotion>()
    private val selectMultiMedia = MutableLiveData<Any>()
    private val curChatMedia = MutableLiveData<CopyOnWriteArrayList<MultiMediaSendInfo>>()
    private val groupHistory = MutableLiveData<Int>()
    /**
     * Written only through refreshUnreadCount.
     */
    private val unreadCount = MutableLiveData<Int>()
    /**
     * The only value set in this code is 3, when the news counter replies 403.
     */
    private val state = MutableLiveData<Int>()
    /**
     * The polling job; startInterval cancels any earlier one first, so at most one runs.
     */
    private var interval: Job? = null

    override fun coldStart(application: Application) {
        this.application = application
        // coldStart only records the application and registers the service; the SDK starts in
        // coldStartForUserAgreement.
        registeServer(IIm::class.java, this)
    }

    override fun coldStartForUserAgreement(application: Application) {
        ImHelper.init(application)
        ImManager.getInstance().initChat()
    }

    override fun startActivity(
        activity: Activity?, chatType: Int, chatWith: String, myAvatar: String?, name: String?,
        avatar: String?, flag: Boolean
    ) {
        // Tries the given activity, then the visible one, then the application context.
        val context = activity ?: visibleActivity() ?: application
        // 2 opens a group chat; any other value, such as the 1 from startImWithChat, opens a
        // single chat.
        val cls = if (chatType == 2) ChatGroupActivity::class.java else ChatSingleActivity::class.java
        val intent = Intent(context, cls)
            .putExtra(ChatBaseActivity.EXTRA_CHAT_WITH, chatWith)
            .putExtra(ChatBaseActivity.EXTRA_MY_AVATAR, myAvatar)
            .putExtra(ChatBaseActivity.EXTRA_NAME, name)
            .putExtra(ChatBaseActivity.EXTRA_AVATAR, avatar)
        // Starting from a non-activity context such as the application needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun startImWithChat(uid: String) {
        // No name or avatar are passed, so the chat screen receives nulls for them.
        startActivity(null, 1, uid, myAvatar(), null, null, false)
    }

    override fun startImGroupChat(groupId: String) {
        startActivity(null, 2, groupId, myAvatar(), null, null, false)
    }

    override fun startImGroupChat(group: Group) {
        // Unlike the id-only version, this passes the group's title and avatar.
        startActivity(null, 2, group.group_id, myAvatar(), group.title, group.avatar_url, false)
    }

    override fun startSingleChatDetail(chatWith: String?) {
        // The chat partner's id travels as "remote_id".
        Navigator.startCommonShowFragmentNoTitle(visibleActivity(), SingleChatDetailFragment::class.java.name, true,
            Bundle().apply { putString("remote_id", chatWith) })
    }

    override fun startGroupAtMember(groupId: String?) {
        // A null id opens nothing.
        groupId?.let { GroupAtMemberFragment.start(it) }
    }

    override fun startBoardMessageList() {
        // Each message list opens IMModuleActivity with a fragment class name and a title from
        // resources.
        IMModuleActivity.startImModule(FavoritesFragment::class.java.name, application.getString(R.string.im_title_board_messages))
    }

    override fun startFollowingMessageList() {
        IMModuleActivity.startImModule(FollowFragment::class.java.name, application.getString(R.string.im_title_follow_messages))
    }

    override fun startCommentMessageList() {
        IMModuleActivity.startImModule(CommentFragment::class.java.name, application.getString(R.string.im_title_comment_messages))
    }

    override fun startPostMessageList() {
        IMModuleActivity.startImModule(DynamicFragment::class.java.name, application.getString(R.string.im_title_post_messages))
    }

    override fun groupAtGroupMemberLiveData() = groupAtMember

    override fun fetchSendStarMoJi() = sendStarMoJi

    override fun handleSelectMultiMedia() = selectMultiMedia

    override fun fetchCurChatMedia() = curChatMedia

    override fun fetchGroupHistory() = groupHistory

    override fun fetchAllUnReadCount() = unreadCount

    override fun imState() = state

    /**
     * Signs the current user in to the IM with the token kept from before, or a new one from the
     * server when refresh or when there is none.
     */
    override fun handleImToken(refresh: Boolean) {
        // Not tied to any screen; the main dispatcher lets it read the account's LiveData value.
        GlobalScope.launch(Dispatchers.Main) {
            // With no signed-in user nothing happens: no token request, no login.
            val user = loadServer(IAccount::class.java).fetchCurUser().value ?: return@launch
            ImUserInfo.userId = user.uid
            // With refresh false and a stored token, the server is skipped and the stored token is
            // used.
            if (refresh || ImUserInfo.token.isNullOrEmpty()) {
                // A thrown request becomes null, and since null is not 0 the next line stops
                // before any login.
                val result = runCatching { Http.instance.createService(IMApi::class.java).loginIm(mapOf()) }.getOrNull()
                if (result?.ec != 0) return@launch
                ImUserInfo.token = result.data?.token
            }
            PhotonIMClient.getInstance().attachUserId(user.uid)
            PhotonIMClient.getInstance().login(ImUserInfo.token)
            // Counted right after the login call.
            refreshUnreadCount()
        }
    }

    override fun clearLocalImToken() {
        // Emptied, so the next handleImToken fetches a new token even with refresh false.
        ImUserInfo.token = ""
        ImManager.getInstance().logout()
    }

    /**
     * Every 30 seconds: asks the news counter, whose 403 tells that the account signed in
     * elsewhere (state 3), and counts the unread messages again.
     */
    override fun startInterval() {
        // Cancelling first keeps a second call from doubling the polling.
        interval?.cancel()
        interval = GlobalScope.launch(Dispatchers.Main) {
            while (isActive) {
                // A failed request becomes null: state stays as it was and the loop goes on.
                val counter = runCatching { Http.instance.createService(IMApi::class.java).getNewsCounter() }.getOrNull()
                // Only 403 changes the state; every other code leaves it alone.
                if (counter?.ec == 403) state.value = 3
                refreshUnreadCount()
                // The first check runs at once and the wait comes after; delay is cancellable, so
                // stopInterval also ends a waiting loop.
                delay(30_000)
            }
        }
    }

    override fun stopInterval() {
        interval?.cancel()
        interval = null
    }

    // Read from the process lifecycle itself: the Application tells the modules of it only once the
    // user has agreed, and the agreement's own links open pages before that.
    override fun fetchCurrentAppIsForeground() = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private fun refreshUnreadCount() {
        // postValue lets this run from any thread.
        unreadCount.postValue(PhotonIMDatabase.getInstance().totalUnreadCount)
    }

    /**
     * Null when no user is signed in.
     */
    private fun myAvatar(): String? = loadServer(IAccount::class.java).fetchCurUser().value?.avatar_thumb

    /**
     * Null when no activity is visible or its reference has been cleared.
     */
    private fun visibleActivity(): FragmentActivity? = loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()
}
