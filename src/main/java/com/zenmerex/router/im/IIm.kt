package com.zenmerex.router.im

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.zenmerex.router.IProtocol
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The messaging module as the other modules see it: its screens, its login token and polling,
 * and the shared state its screens exchange.
 */
interface IIm : IProtocol {
    /**
     * Opens the chat of chatType (1: one to one) with chatWith, showing myAvatar for the user and
     * name and avatar for the other side.
     */
    fun startActivity(
        activity: Activity?,
        chatType: Int,
        chatWith: String,
        myAvatar: String?,
        name: String?,
        avatar: String?,
        flag: Boolean
    )

    fun startImWithChat(uid: String)

    fun startImGroupChat(groupId: String)

    fun startImGroupChat(group: Group)

    fun startSingleChatDetail(chatWith: String?)

    /**
     * Opens the member list of the group to pick one to @-mention; the pick arrives through
     * groupAtGroupMemberLiveData.
     */
    fun startGroupAtMember(groupId: String?)

    fun startBoardMessageList()

    fun startFollowingMessageList()

    fun startCommentMessageList()

    fun startPostMessageList()

    fun groupAtGroupMemberLiveData(): MutableLiveData<GroupMember>

    /**
     * The sticker picked to send in the open chat.
     */
    fun fetchSendStarMoJi(): MutableLiveData<Emotion>

    /**
     * The media picked to send in the open chat.
     */
    fun handleSelectMultiMedia(): MutableLiveData<Any>

    /**
     * The media of the open chat, handed to its media screen.
     */
    fun fetchCurChatMedia(): MutableLiveData<CopyOnWriteArrayList<MultiMediaSendInfo>>

    /**
     * How many earlier group messages were fetched.
     */
    fun fetchGroupHistory(): MutableLiveData<Int>

    fun fetchAllUnReadCount(): MutableLiveData<Int>

    /**
     * 2: the login token must be fetched again; 3: the account signed in on another device.
     */
    fun imState(): MutableLiveData<Int>

    /**
     * Fetches the login token for the current user (again when refresh is true) and logs in.
     */
    fun handleImToken(refresh: Boolean)

    fun clearLocalImToken()

    /**
     * Starts and stops polling for new message counts.
     */
    fun startInterval()

    fun stopInterval()

    fun fetchCurrentAppIsForeground(): Boolean
}
