/*
 * A group chat screen built on ChatBaseActivity. On creation it starts two coroutines. One loads
 * the group info, shows its title, records the owner and saves the group, then fetches the
 * history. The other closes the screen once the group is deleted. A count from the IM host's
 * history fetch makes the presenter reload the newest 20 messages.
 */
package com.galravan.photonim.imbase.chat

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.chat.helper.ChatMemberManager
import app.im.helper.FetchGroupHistoryJob
import app.im.helper.handleSaveGroup
import app.navigation2.Navigator
import app.network.Http
import com.galravan.photon.im.PhotonIMMessage
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.fragment.GroupChatInfoJoinedFragment
import com.zenmerex.router.im.IIm
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import com.zenmerex.router.safeRegisteServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat of a group: its title and owner come from the group's info, and its earlier messages
 * from the group history when the chat opens. It closes when the user leaves the group.
 */
class ChatGroupActivity : ChatBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any positive count of fetched history reloads the list: chatType 2, no start id (the
        // newest), isAppend false (replace the list), 20 messages.
        loadServer(IIm::class.java).fetchGroupHistory().observe(this, Observer { count ->
            if (count != null && count > 0) chatPresenter.querySync(2, chatWith, null, false, true, 20, null, false)
        })
        lifecycleScope.launch {
            // A failed request or a missing group gives null, so the title, owner and saved group
            // are all skipped.
            runCatching { Http.instance.createService(IMApi::class.java).getGroupInfo(chatWith) }.getOrNull()?.data?.group?.let { group ->
                setTitleText(group.title)
                // Records the group creator's uid under this chat's group id.
                ChatMemberManager.getInstance().putMember(chatWith, group.creator.uid)
                // the group cache is a Room database, which the main thread may not use
                withContext(Dispatchers.IO) { handleSaveGroup(group) }
            }
            // The history fetch runs after the info step, whether or not that step found a group;
            // its failures are swallowed.
            runCatching { FetchGroupHistoryJob(chatWith, null, this).run() }
        }
        lifecycleScope.launch {
            safeRegisteServer(IMGroupChange::class.java, object : IMGroupChange {
                override fun infoChanged(action: IMGroupChange.Action, options: IMGroupChange.Element, entity: MGCEntity) {
                    // Only the deletion of this very group closes the screen; any other change is
                    // ignored.
                    if (action == IMGroupChange.Action.DELETE && options == IMGroupChange.Element.GROUP && entity.groupId == chatWith) finish()
                }
            })
        }
    }

    override fun getSenderLabel(message: PhotonIMMessage): String {
        // Only the user's own messages get a label; everyone else's is empty.
        return if (message.from == myId) selfLabel else ""
    }

    override fun openChatDetail() {
        Navigator.startCommonShowFragmentNoTitle(this, GroupChatInfoJoinedFragment::class.java.name, true,
            Bundle().apply { putString("remote_id", chatWith) })
    }

    override fun isGroupChat(): Boolean = true
}
