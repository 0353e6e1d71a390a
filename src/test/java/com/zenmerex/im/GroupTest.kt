/*
 * Robolectric tests of IM groups against the test backend. They cover creating a group from the
 * Messages tab, joining from the square, reading history and speaking as a newcomer, leaving,
 * renaming, joining a group that verifies joiners, and @-mentioning a member. Each test switches
 * the current account with TestLogin.login and signs that account in to the IM before opening
 * chats, so the order of logins decides who acts. Groups are mostly made by createGroup, chats
 * opened by openChat and messages sent by say. Membership is checked on the backend's GroupArea,
 * and names through getGroupInfo.
 */
package com.zenmerex.im

import android.content.DialogInterface
import android.content.Intent
import com.google.gson.JsonElement
import com.zenmerex.im.view.a.GroupJoinVerityActivity
import com.zenmerex.im.view.a.GroupNameEditActivity
import com.zenmerex.im.view.fragment.GroupChatDetailFragment
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import com.zenmerex.im.view.fragment.GroupAtMemberFragment
import com.zenmerex.router.BaseModel
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.im.newsitem.GroupMemberItemController
import app.im.newsitem.GroupSessionItem
import app.network.Http
import app.util.BytesCodec
import app.social.api.FollowApi
import com.galravan.photon.im.PhotonIMClient
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photon.im.messagebody.PhotonIMCustomBody
import com.galravan.photonim.imbase.chat.ChatGroupActivity
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.a.CreateGroupActivity
import com.zenmerex.im.view.a.GroupInfoVisitorActivity
import com.zenmerex.im.view.fragment.GroupChatInfoJoinedFragment
import com.zenmerex.im.view.fragment.GroupChatInfoVisitorFragment
import com.zenmerex.im.view.fragment.GroupChatSquareFragment
import com.zenmerex.im.view.fragment.NewsFragment
import com.zenmerex.im.view.fragment.SelectChatUsersFragment
import com.zenmerex.router.account.UserLiteModel
import group.history.api.GroupHistoryApi
import kotlinx.coroutines.runBlocking
import lib.app.im.adapter.item.GroupChatListItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.GroupArea

/** Groups: created, found in the square and joined, chatted in, and left from their settings. */
@RunWith(RobolectricTestRunner::class)
class GroupTest {
    private val screens = Screens()
    /**
     * This is a getter, so each read asks TestBackend for the GroupArea again rather than keeping
     * one from construction.
     */
    private val groups get() = TestBackend.area(GroupArea::class.java)

    /**
     * Runs after every test, logging the IM client out and detaching its user id so no session
     * carries over.
     */
    @After
    fun signOut() {
        PhotonIMClient.getInstance().logout()
        PhotonIMClient.getInstance().detachUserId()
    }

    /** The Messages tab's "create group" picks two followed users and makes the group, which reaches the new members and shows on the creator's tab under its title. */
    @Test
    fun createAGroupWithFollowedUsers() {
        // Both friends log in only to create their accounts. The owner logs in last and is the one
        // who follows them.
        val friends = listOf(TestLogin.login("13800007101"), TestLogin.login("13800007102"))
        val owner = TestLogin.login("13800007103")
        runBlocking { friends.forEach { Http.createService(FollowApi::class.java).follow(it.uid) } }
        TestIm.signIn(owner)
        // NewsFragment is hosted in a bare FragmentActivity and committed with commitNow, so its
        // view exists as soon as the commit returns.
        val host = screens.start(FragmentActivity::class.java)
        val tab = NewsFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // The button is clicked only once a click listener is set on it; clicking earlier would do
        // nothing.
        screens.waitUntil("the tab's create button") { tab.view?.findViewById<View>(R.id.im_news_create_group)?.hasOnClickListeners() == true }
        tab.requireView().findViewById<View>(R.id.im_news_create_group).performClick()

        val create = screens.next(CreateGroupActivity::class.java)
        val list = create.supportFragmentManager.fragments.filterIsInstance<SelectChatUsersFragment>().single()
        // Exactly two member rows are expected, one for each followed user.
        screens.waitUntil("the followed users") { list.getAdapter().models.count { it is GroupMemberItemController } == 2 }
        // Each member row's im_member_item is clicked to select it, and rows of other types are
        // skipped.
        list.getAdapter().models.forEachIndexed { i, row ->
            if (row is GroupMemberItemController) list.getRecyclerView().findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.im_member_item).performClick()
        }
        create.doneButton!!.performClick()

        var groupId: String? = null
        // The first session with chatType 2 is taken as the new group's. The wait also requires
        // the create screen to have finished.
        screens.waitUntil("the new group's conversation") {
            groupId = PhotonIMDatabase.getInstance().findSessionList(0, 20).firstOrNull { it.chatType == 2 }?.chatWith
            groupId != null && create.isFinishing
        }
        // Backend membership must be the owner plus both friends, compared as sets so that order
        // does not matter.
        assertEquals(setOf(owner.uid) + friends.map { it.uid }, groups.memberIds(groupId!!).toSet())
        // The title is read from the server, so the tab is checked against whatever title the
        // backend gave the group.
        val title = runBlocking { Http.createService(IMApi::class.java).getGroupInfo(groupId) }.data!!.group.title
        screens.waitUntil("the group on the tab") {
            tab.getAdapter().items.any { it is GroupSessionItem && it.mSessionData.chatWith == groupId && it.title() == title }
        }
    }

    /** A group found in the square opens its visitor page, whose join button makes the user a member. */
    @Test
    fun joinAGroupFromTheSquare() {
        TestLogin.login("13800007104")
        // An empty members string creates a group whose only member is the creator.
        val groupId = createGroup("")
        val joiner = TestLogin.login("13800007105")
        screens.start(MeteorAboutActivity::class.java)

        GroupChatSquareFragment.open()
        val square = screens.next(CommonShowFmActivity::class.java).supportFragmentManager.fragments
            .filterIsInstance<GroupChatSquareFragment>().single()
        // row stays -1 until the group appears; indexOfFirst resets it on every poll.
        var row = -1
        screens.waitUntil("the group in the square") {
            row = square.getAdapter().items.indexOfFirst { it is GroupChatListItem && it.getGroupInfo().group_id == groupId }
            row >= 0
        }
        // Scrolling and then settling brings the row on screen, so its view holder exists for the
        // click.
        square.getRecyclerView().scrollToPosition(row)
        screens.settle()
        square.getRecyclerView().findViewHolderForAdapterPosition(row)!!.itemView.performClick()

        val visitor = screens.next(GroupInfoVisitorActivity::class.java)
        val page = visitor.supportFragmentManager.fragments.filterIsInstance<GroupChatInfoVisitorFragment>().single()
        screens.waitUntil("the join button") { page.view?.findViewById<View>(R.id.join_button)?.hasOnClickListeners() == true }
        page.requireView().findViewById<View>(R.id.join_button).performClick()
        // The visitor page finishing is taken as the join being done, and membership is then
        // checked on the backend.
        screens.waitUntil("the join") { visitor.isFinishing }
        assert(joiner.uid in groups.memberIds(groupId))
    }

    /**
     * Opened through the IIm service, a group chat shows a new member what was said before
     * they joined, and what they say reaches the other members.
     */
    @Test
    fun aNewMemberReadsTheHistoryAndIsHeard() {
        val member = TestLogin.login("13800007106")
        val newcomer = TestLogin.login("13800007107")
        val owner = TestLogin.login("13800007108")
        // The owner, logged in last, creates the group with member as its one other member, so the
        // newcomer is not in it yet.
        val groupId = createGroup(member.uid)
        // The owner speaks before the newcomer joins, so the later check reads history from before
        // the join.
        say(openChat(owner, groupId), "welcome")

        TestLogin.login("13800007107")
        // The newcomer joins through the API as the logged-in account.
        runBlocking { Http.createService(IMApi::class.java).joinGroup(groupId) }
        val chat = openChat(newcomer, groupId)
        screens.waitUntil("the history") {
            // Only messages whose customArg1 is 10001 are searched, and their customData is read
            // as UTF-8 text.
            chat.getAdapter().datas.any { it.from == owner.uid && it.customArg1 == 10001 && String(it.customData).contains("welcome") }
        }
        say(chat, "hello all")

        // The member logs back in and signs in to the IM, and the newcomer's message must reach
        // the member's IM database.
        TestLogin.login("13800007106")
        TestIm.signIn(member)
        screens.waitUntil("the newcomer's message") {
            PhotonIMDatabase.getInstance().findMessageList(2, groupId, null, 20).any {
                val body = it.body as PhotonIMCustomBody
                it.from == newcomer.uid && body.arg1 == 10001 && String(body.data).contains("hello all")
            }
        }
    }

    /** A member leaves from the group's settings, opened from the chat; the chat closes. */
    @Test
    fun aMemberQuitsFromTheGroupSettings() {
        val member = TestLogin.login("13800007109")
        // The other account logs in only to create the group; member logs back in before opening
        // the chat.
        TestLogin.login("13800007110")
        val groupId = createGroup(member.uid)
        TestLogin.login("13800007109")
        val chat = openChat(member, groupId)

        chat.findViewById<View>(R.id.im_chat_more).performClick()
        val settings = screens.next(CommonShowFmActivity::class.java)
        val page = settings.supportFragmentManager.fragments.filterIsInstance<GroupChatInfoJoinedFragment>().single()
        screens.waitUntil("the exit button") { page.view?.findViewById<View>(R.id.exit_button)?.hasOnClickListeners() == true }
        // The click brings up a confirm dialog, and the latest dialog's positive button confirms
        // leaving.
        page.requireView().findViewById<View>(R.id.exit_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Leaving has to finish both the settings page and the chat.
        screens.waitUntil("the chat and its settings to close") { settings.isFinishing && chat.isFinishing }
        assertFalse(member.uid in groups.memberIds(groupId))
    }

    /** The owner renames the group in its details, opened from the chat's settings; a member opening the chat sees the new name. */
    @Test
    fun theOwnerRenamesTheGroupInItsDetails() {
        val member = TestLogin.login("13800007127")
        val owner = TestLogin.login("13800007128")
        val groupId = createGroup(member.uid)
        val chat = openChat(owner, groupId)

        chat.findViewById<View>(R.id.im_chat_more).performClick()
        val settings = screens.next(CommonShowFmActivity::class.java).supportFragmentManager.fragments
            .filterIsInstance<GroupChatInfoJoinedFragment>().single()
        screens.waitUntil("the members row") { settings.view?.findViewById<View>(R.id.member_more)?.hasOnClickListeners() == true }
        settings.requireView().findViewById<View>(R.id.member_more).performClick()
        val details = screens.next(CommonShowFmActivity::class.java)
        val page = details.supportFragmentManager.fragments.filterIsInstance<GroupChatDetailFragment>().single()
        screens.waitUntil("the group's details") { page.view?.findViewById<View>(R.id.rl_group_name)?.hasOnClickListeners() == true }
        page.requireView().findViewById<View>(R.id.rl_group_name).performClick()
        val edit = screens.next(GroupNameEditActivity::class.java)
        edit.findViewById<EditText>(R.id.editTextTextPersonName).setText("weekend hikers")
        edit.saveButton!!.performClick()
        // The edit's result is delivered to the details activity by hand, as returning from
        // GroupNameEditActivity would deliver it.
        shadowOf(details).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        val im = Http.createService(IMApi::class.java)
        // The new name is polled on the server until getGroupInfo returns it. A null data or group
        // gives false, so the wait keeps going.
        screens.waitUntil("the new name") { runBlocking { im.getGroupInfo(groupId) }.data?.group?.title == "weekend hikers" }

        TestLogin.login("13800007127")
        // The member opens the chat only after the rename, so its title comes from the renamed
        // group.
        val memberChat = openChat(member, groupId)
        screens.waitUntil("the new name in the member's chat") { memberChat.findViewById<TextView>(R.id.im_chat_title).text.toString() == "weekend hikers" }
    }

    /** A group that verifies joiners takes the visitor to the verification page; the request is sent and the visitor is not yet a member. */
    @Test
    fun aGroupThatVerifiesTakesAJoinRequest() {
        TestLogin.login("13800007123")
        val groupId = createGroup("")
        // join_type 1 is set through JoinSettings before the visitor opens the group.
        runBlocking { Http.createService(JoinSettings::class.java).set(groupId, 1) }
        val visitorUser = TestLogin.login("13800007124")
        screens.start(MeteorAboutActivity::class.java)

        // the visitor page, as a row of the square opens it
        val visitor = screens.start(GroupInfoVisitorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GroupInfoVisitorActivity::class.java).putExtra("key_group_id", groupId))
        val page = visitor.supportFragmentManager.fragments.filterIsInstance<GroupChatInfoVisitorFragment>().single()
        screens.waitUntil("the join button") { page.view?.findViewById<View>(R.id.join_button)?.hasOnClickListeners() == true }
        page.requireView().findViewById<View>(R.id.join_button).performClick()
        // With that setting, the join button leads to GroupJoinVerityActivity instead of a direct
        // join.
        val verify = screens.next(GroupJoinVerityActivity::class.java)
        verify.findViewById<EditText>(R.id.editTextTextPersonName).setText("a friend of the owner")
        verify.submitButton!!.performClick()

        // The verification page finishing is the sign that the request went out, and the visitor
        // must still not be a member afterwards.
        screens.waitUntil("the request to be sent") { verify.isFinishing }
        assertFalse(visitorUser.uid in groups.memberIds(groupId))
    }

    /**
     * "@" typed in a group chat opens the group's members; the one picked goes into the input
     * as an @ that the message carries to the members.
     */
    @Test
    fun aMemberAtsAnotherInTheGroupChat() {
        val member = TestLogin.login("13800007125")
        val owner = TestLogin.login("13800007126")
        val groupId = createGroup(member.uid)
        val chat = openChat(owner, groupId)
        val input = chat.findViewById<EditText>(R.id.et_input_message)

        // The text is set first and the @ appended after it, so the @ arrives as typed input,
        // which opens the member list.
        input.setText("lunch ")
        input.append("@")
        val page = screens.next(CommonShowFmActivity::class.java)
        val list = page.supportFragmentManager.fragments.filterIsInstance<GroupAtMemberFragment>().single()
        var row = -1
        screens.waitUntil("the member") {
            // Member rows are matched by uid; models of other types give null and are skipped.
            row = list.getAdapter().models.indexOfFirst { (it as? GroupMemberItemController)?.member?.uid == member.uid }
            row >= 0
        }
        // The nickname is read from the model, so the expected input text need not hard-code it.
        val name = (list.getAdapter().models[row] as GroupMemberItemController).member!!.nickname
        list.getRecyclerView().findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.im_member_item).performClick()
        // Picking the member closes the list and puts @nickname and a space after "lunch ".
        screens.waitUntil("the @ in the input") { page.isFinishing && input.text.toString() == "lunch @$name " }
        input.append("at noon?")
        chat.findViewById<View>(R.id.iv_send_msg).performClick()

        TestLogin.login("13800007125")
        TestIm.signIn(member)
        screens.waitUntil("the message with the @") {
            PhotonIMDatabase.getInstance().findMessageList(2, groupId, null, 20).any {
                // The stored message must come from the owner, have msgAtList equal to a list
                // holding only the member's uid, and contain the whole sentence in its body data.
                it.from == owner.uid && it.msgAtList == listOf(member.uid) && "lunch @$name at noon?" in String((it.body as PhotonIMCustomBody).data)
            }
        }
    }

    /** The group's join settings, as its settings page (H5) sends them. */
    private interface JoinSettings {
        /**
         * A form-encoded POST to /v1/group/edit carrying group_id and join_type.
         */
        @FormUrlEncoded
        @POST("/v1/group/edit")
        suspend fun set(@Field("group_id") id: String, @Field("join_type") joinType: Int): BaseModel<JsonElement?>
    }

    /** Creates a group as the logged-in user, with these other members (uids joined by commas). */
    private fun createGroup(members: String): String =
        runBlocking { Http.createService(IMApi::class.java).createGroup(members) }.data!!.group.group_id

    /**
     * Signs user (the logged-in user) in to the IM and opens the group's chat through the IIm
     * service, from the screen the user is on.
     */
    private fun openChat(user: UserLiteModel, groupId: String): ChatGroupActivity {
        // The user must already be the logged-in account, and the IM sign-in returns the service
        // that opens the chat.
        val im = TestIm.signIn(user)
        // The started screen gives startImGroupChat an activity to open from, and the
        // ChatGroupActivity it starts is then taken.
        screens.start(MeteorAboutActivity::class.java)
        im.startImGroupChat(groupId)
        return screens.next(ChatGroupActivity::class.java)
    }

    /**
     * Sends text from the chat's input, then waits until the server's group history holds it.
     */
    private fun say(chat: ChatGroupActivity, text: String) {
        chat.findViewById<EditText>(R.id.et_input_message).setText(text)
        chat.findViewById<View>(R.id.iv_send_msg).performClick()
        val history = Http.createService(GroupHistoryApi::class.java)
        screens.waitUntil("\"$text\" sent") {
            // Each message's data is decoded with BytesCodec before the text is searched for. A
            // null data in the answer throws.
            runBlocking { history.fetchGroupHistory(mutableMapOf("group_id" to chat.chatWith)) }.data!!.msgs.any { text in String(BytesCodec.decode(it.data.data)) }
        }
    }
}
