/*
 * Extends the chat-user picker so that tapping done either opens a one-to-one chat or creates a
 * group. Selections arrive through onMemberSelected and build up in selectedMembers, which the
 * done handler reads. When the intent carries no preset ids and exactly one member is picked, it
 * opens a chat through the IIm service and skips the API. Otherwise it merges picked and preset
 * uids, calls createGroup and announces the new group through IMGroupChange. Both paths show a
 * progress dialog, dismiss it, wait one second and then finish.
 */
package com.zenmerex.im.view.a

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.progress.ProgressDialogs
import app.im.newsitem.GroupMemberItemController
import app.network.Http
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.GroupMember
import com.zenmerex.router.im.IIm
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CreateGroupActivity : SelectChatUsersActivity(), GroupMemberItemController.MemberSelectListener {
    /**
     * add does not check for an existing entry, so selecting the same member twice stores it
     * twice, and remove drops only the first match.
     */
    val selectedMembers: MutableList<GroupMember> = mutableListOf()

    override fun onMemberSelected(member: GroupMember, selected: Boolean) {
        if (selected) {
            selectedMembers.add(member)
        } else {
            selectedMembers.remove(member)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        doneButton?.setOnClickListener {
            // A tap with nothing picked does nothing, so no dialog or request is started.
            if (selectedMembers.isEmpty()) {
                return@setOnClickListener
            }
            getScope().launch {
                ProgressDialogs.showDefaultProgress(this@CreateGroupActivity)
                // 此处根据selectedMembers.size判断创建ref group
                val ext = intent.extras
                // These are the preset uids put in by start; the !! throws if the activity was
                // launched without any extras.
                var addUids = ext!!.getStringArray("selected_ids")
                // For example, no preset ids with one picked member opens a direct chat, while two
                // picked members, or one plus any preset id, go on to create a group.
                if ((addUids == null || addUids.isEmpty()) && selectedMembers.size == 1) {
                    val user = loadServer(
                        this,
                        IAccount::class.java
                    )!!.fetchCurUser().value
                    // With no signed-in user, the dialog is closed and no chat is opened.
                    if (user == null) {
                        ProgressDialogs.dismissDefaultProgress(this@CreateGroupActivity)
                        return@launch
                    }
                    loadServer(this, IIm::class.java)!!.startActivity(
                        this@CreateGroupActivity,
                        1,
                        selectedMembers[0].uid,
                        user.avatar_thumb,
                        selectedMembers[0].nickname,
                        selectedMembers[0].avatar_thumb,
                        false
                    )
                    ProgressDialogs.dismissDefaultProgress(this@CreateGroupActivity)
                    delay(1000)
                    finish()
                    return@launch
                }
                val api = Http.instance.createService(IMApi::class.java)

                val mutableList = selectedMembers.map {
                    it.uid
                }.toMutableList()

                // For example, picked a and b with preset c give the joined string a,b,c that is
                // sent to createGroup.
                mutableList.addAll(addUids ?: emptyArray())


                val selected = mutableList.joinToString(",")
                val result = api.createGroup(selected)
                // Only ec 0 counts as success; with any other code nothing is announced, but the
                // screen still closes below.
                if (result.ec == 0) {
                    val id = result.data?.group?.group_id
                    // Tells listeners that a group was added and attaches the returned group info;
                    // a missing group id becomes an empty string.
                    loadServer(
                        this,
                        IMGroupChange::class.java
                    )!!.infoChanged(
                        IMGroupChange.Action.ADD,
                        IMGroupChange.Element.GROUP,
                        MGCEntity(id ?: "").apply {
                            groupInfo = result.data
                        }
                    )
                }
                ProgressDialogs.dismissDefaultProgress(this@CreateGroupActivity)
                delay(1000)
                finish()
            }
        }
    }

    companion object {
        /**
         * needAddUis defaults to an empty array, which the done handler treats the same as a
         * missing one.
         */
        fun start(fragment: Fragment, needAddUis: Array<String> = arrayOf()) {
            val intent =
                Intent(fragment.activity, CreateGroupActivity::class.java)
            intent.putExtra("selected_ids", needAddUis)
            fragment.startActivity(intent)
        }
    }
}
