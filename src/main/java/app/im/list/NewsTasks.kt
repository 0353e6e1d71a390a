package app.im.list

import app.im.helper.handleSaveGroup
import app.im.helper.handleSqlData
import app.network.Http
import app.profile.ProfileManager
import app.util2.db.group.GroupStoreManager
import com.galravan.photonim.imbase.session.SessionData
import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL
import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.im.Group
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/*
 * The jobs of the session list (IMNewsViewModel), each run on the IO dispatcher.
 */

/** Writes the answered invite's new payload into its message. */
suspend fun UpdateInviteMessageTask(chatType: Int, chatWith: String, msgId: String, customData: String) {
    handleSqlData(chatType, chatWith, msgId, customData)
}

/** Keeps a group's new details and shows them in the list. */
suspend fun UpdateGroupSessionTask(group: Group, viewModel: IMNewsViewModel) {
    handleSaveGroup(group)
    viewModel.fetchNewSessionList()
}

fun ProfileLoader(cont: Continuation<Profile?>, repository: IMNewsViewModel.NewsRepository, uid: String) {
    cont.resume(ProfileManager.getInstance().getProfile(uid))
}

fun SessionProfileLoader(cont: Continuation<Profile?>, repository: IMNewsViewModel.NewsRepository, data: SessionData) {
    cont.resume(ProfileManager.getInstance().getProfile(data.chatWith))
}

/** Asks the server for a group the store doesn't know, and keeps it. */
suspend fun FetchGroupInfo(
    viewModel: WeakReference<IMNewsViewModel>, cont: Continuation<GroupInfoL?>,
    repository: IMNewsViewModel.NewsRepository, chatWith: String
) {
    val group = runCatching { Http.instance.createService(IMApi::class.java).getGroupInfo(chatWith) }.getOrNull()?.data?.group
    if (group == null || viewModel.get() == null) {
        cont.resume(null)
        return
    }
    handleSaveGroup(group)
    cont.resume(GroupStoreManager.getInstance().findGroup(chatWith))
}

fun LocalGroupInfoLoader(
    viewModel: WeakReference<IMNewsViewModel>, cont: Continuation<GroupInfoL?>,
    repository: IMNewsViewModel.NewsRepository, data: SessionData
) {
    cont.resume(GroupStoreManager.getInstance().findGroup(data.chatWith))
}

fun SaveGroupListTask(profiles: List<Profile>) {
    if (profiles.isNotEmpty()) ProfileManager.getInstance().saveProfiles(profiles)
}
