/*
 * Lets the user pick up to 15 users from a paged list and send each of them an in-app chat share
 * of a content item, board or post, with an optional text comment after it. openFragment passes a
 * scene and a target id in the fragment arguments, and loadData then wires the row clicks and the
 * send bar. A row tap flips its checked flag, and refreshSelectionState, run in a coroutine,
 * updates selectedUids, syncs matching rows of both item types and redraws the send bar. Sending
 * fetches the target through IShare, serializes it and has sendShareMessages message every checked
 * uid once before the activity finishes.
 */
package com.zenmerex.share.mvvm.view.f

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.chat.bean.TextMsgInfo
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialog
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.ui.at.AtEditText
import kotlinx.android.synthetic.main.fragment_inner_share_layout.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.chat.helper.ChatModel as ChatMessageSender
import app.util.GsonToolsSingleTon as ToolsSingleTon
import app.util.ResourceUtils as UIUtils
import app.toast.ToastUtils as Toaster
import app.log.DebugLog as Logger
import app.util.AppUtils as AppExt
import app.list.PagingListViewModel as BaseViewModel
import app.list.PagedListSource
import app.navigation2.Navigator as FragmentContainerActivity
import app.ui.progress.ProgressDialogs as LoadingHelper
import app.network.Http as ServiceFactory
import app.recycler.BaseItem as ItemModel
import app.recycler.binder.CementBinder as ClickEventHook
import app.share.items.RecentlyInnerShareItem as ChatUserItemModel
import app.share.items.UserInnerShareItem as UserItemModel
import app.content.label.InnerShareViewModel
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class InnerShareFragment : BaseTabOptionListV2Fragment<InnerShareViewModel>() {

    /**
     * Set only from selectedUids.size at the end of refreshSelectionState (or reset to 0 on a
     * fresh load), and checked against the 15-user limit by both click handlers.
     */
    var selectedCount: Int = 0
    var chatSender: ChatMessageSender? = null
    /**
     * Uids the user has checked; duplicates are kept out by the contains checks in
     * refreshSelectionState, so its size is the selection count.
     */
    val selectedUids = CopyOnWriteArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_inner_share_layout
    }

    override fun getViewModelClass(): Class<out BaseViewModel> {
        return InnerShareViewModel::class.java
    }

    /**
     * Routes taps by holder class: UserInnerShareHolder rows go to onContentItemClick and
     * RecentlyInnerShareHolder rows go to onFriendItemClick, with the whole itemView as the click
     * target.
     */
    private fun bindRecyclerClicks() {
        getAdapter().addEventHook(object :
            ClickEventHook<UserItemModel.UserInnerShareHolder>(UserItemModel.UserInnerShareHolder::class.java) {
            override fun onBind(viewHolder: UserItemModel.UserInnerShareHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: UserItemModel.UserInnerShareHolder, i: Int, rawModel: ItemModel<*>) {
                onContentItemClick(rawModel, i)
            }
        })
        getAdapter().addEventHook(object :
            ClickEventHook<ChatUserItemModel.RecentlyInnerShareHolder>(ChatUserItemModel.RecentlyInnerShareHolder::class.java) {
            override fun onBind(viewHolder: ChatUserItemModel.RecentlyInnerShareHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: ChatUserItemModel.RecentlyInnerShareHolder, i: Int, rawModel: ItemModel<*>) {
                onFriendItemClick(rawModel, i)
            }
        })
    }

    /**
     * The order matters: bindSendButtons calls requireView, so this must run after the view
     * exists, and the sender is built before any send can be tapped.
     */
    override fun loadData() {
        super.loadData()
        // With no current user, the sender is built with an empty uid; the send callback ignores
        // both of its arguments.
        chatSender = ChatMessageSender(loadServer(IAccount::class.java).fetchCurUser().value?.uid.orEmpty()) { _, _ -> }
        // An empty uid leaves selectedUids unchanged, so this call only draws the send bar for the
        // current count (disabled and grey at start, when the count is 0).
        notifyFriendSelected("", false)
        bindRecyclerClicks()
        bindSendButtons()
        observeUserAction()
    }

    /**
     * The selection update runs as a coroutine in the view model's scope, so the counter and the
     * bar change after the click handler has returned.
     */
    private fun notifyFriendSelected(uid: String?, flag: Boolean) {
        AppExt.scope(viewModel).launch {
            refreshSelectionState(uid, flag)
        }
    }

    /**
     * Reads the scene and target id that openFragment put in the arguments; an unknown scene makes
     * no request and sends nothing.
     */
    private fun sendContentToTarget(commentText: String?) {
        val targetIdStr = arguments?.getString("extra_target_id_str")
        if (targetIdStr.isNullOrEmpty()) {
            Toaster.show("获取数据失败，请稍后再试")
            return
        }
        // A missing scene matches none of the branches below, so nothing is sent.
        val sceneStr = arguments?.getString("extra_scene_str")
        AppExt.scope(viewModel)
            .launch {
                val share =
                    ServiceFactory.create(IShare::class.java)
                // Each branch fetches its object, serializes it with beanToStr and encodes it as
                // UTF-8 bytes, then hands it to sendShareMessages with its own message type code.
                // If ec is non-zero, em is shown when present; if ec is 0 but the nested object is
                // null, nothing is sent and no toast appears.
                when (sceneStr) {
                    "content" -> {
                        val resultSingleDataApiModel =
                            share.contentInfo(targetIdStr)
                        if (resultSingleDataApiModel.ec == 0) {
                            val content = resultSingleDataApiModel.data?.content
                            content?.let { it ->
                                val msgBody =
                                    ToolsSingleTon.newInstance().beanToStr(it).toByteArray()!!
                                sendShareMessages(
                                    commentText,
                                    20003,
                                    msgBody
                                )
                            }
                        } else
                            resultSingleDataApiModel.em?.let {
                                Toaster.show(it)
                            }
                    }
                    "board" -> {
                        val favoriteDetailApiModel =
                            share.getCollectionInfo(targetIdStr)
                        if (favoriteDetailApiModel.ec == 0) {
                            val collection = favoriteDetailApiModel.data?.collection
                            collection?.let {
                                val msgBody =
                                    ToolsSingleTon.newInstance().beanToStr(it).toByteArray()!!
                                sendShareMessages(
                                    commentText,
                                    20002,
                                    msgBody
                                )
                            }
                        } else {
                            favoriteDetailApiModel.em?.let {
                                Toaster.show(it)
                            }
                        }
                    }
                    "post" -> {
                        // The post lookup takes a parameter map keyed post_id instead of a bare id
                        // string.
                        val localParams = mutableMapOf<String, String>()
                        localParams["post_id"] = targetIdStr
                        val postInfoApiModel =
                            share.getPostInfo(localParams)
                        if (postInfoApiModel.ec == 0) {
                            val post = postInfoApiModel.data?.post
                            post?.let {
                                val msgBody =
                                    ToolsSingleTon.newInstance().beanToStr(it).toByteArray()!!
                                sendShareMessages(
                                    commentText,
                                    20004,
                                    msgBody
                                )
                            }
                        } else
                            postInfoApiModel.em?.let {
                                Toaster.show(it)
                            }
                    }
                }
            }
    }

    /**
     * The limit only blocks checking: with 15 selected, tapping an unchecked row shows the max
     * toast, but tapping a checked row still unchecks it.
     */
    private fun onFriendItemClick(rawModel: ItemModel<*>, i: Int) {
        when (rawModel) {
            is ChatUserItemModel -> {
                if (selectedCount >= 15 && !rawModel.isChecked()) {
                    Toaster.show(UIUtils.getString(R.string.meteor_inner_friend_max))
                    return
                }
                rawModel.setChecked(!rawModel.isChecked())
                getAdapter().notifyItemChanged(i)
                // The uid and the new checked state go through refreshSelectionState so that a row
                // for the same user in the other item type is kept in sync.
                notifyFriendSelected(rawModel.getUser()?.uid, rawModel.isChecked())
            }
        }
    }

    /**
     * Same toggle-and-limit rule as onFriendItemClick, but computes the new state first and tests
     * it, for UserInnerShareItem rows.
     */
    private fun onContentItemClick(rawModel: ItemModel<*>, i: Int) {
        when (rawModel) {
            is UserItemModel -> {
                val selected = !rawModel.isChecked()
                if (selectedCount >= 15 && selected) {
                    Toaster.show(UIUtils.getString(R.string.meteor_inner_friend_max))
                    return
                }
                rawModel.setChecked(selected)
                getAdapter().notifyItemChanged(i)
                notifyFriendSelected(rawModel.getUser()?.uid, rawModel.isChecked())
            }
        }
    }

    private fun bindSendButtons() {
        // The comment field opens a dialog; text typed there is sent at once through onTextSend
        // and does not pass through tv_content.
        requireView().findViewById<TextView>(R.id.tv_content).setOnClickListener {
            showInputDialog()
        }
        requireView().findViewById<TextView>(R.id.tv_inner_send).setOnClickListener {
            val commentStr = tv_content.text.toString().trim()
            // The untouched hint text counts as no comment
            sendContentToTarget(if ("给好友留言…" == commentStr) null else commentStr)
        }
    }

    /**
     * The hint switches to the only-send string once more than one user is selected; with 0 or 1
     * selected it uses the plain send string.
     */
    private fun showInputDialog() {
        val hint: String? =
            if (selectedCount > 1)
                UIUtils.getString(R.string.meteor_inner_only_send)
            else UIUtils.getString(R.string.meteor_send)
        activity?.let {
            val dialog = MeteorInputTextMsgDialog(
                it,
                R.style.dialog_center, true, hint
            )
            dialog.setOnTextSendListener(object :
                MeteorInputTextMsgDialog.TextSendListener {
                // Closing the dialog without sending does nothing here.
                override fun dismiss() {
                }

                override fun onTextSend(content: String, atList: CopyOnWriteArrayList<AtEditText.Entity>?) {
                    sendContentToTarget(content)
                }
            })
            dialog.show()
        }
    }

    // Sends the shared content, followed by the optional comment, once to every checked user
    private fun sendShareMessages(commentText: String?, contentType: Int, msgBody: ByteArray) {
        // The progress is tagged innerShare, and the same tag is dismissed at the end of the loop
        // below.
        LoadingHelper.showChildProgress(this@InnerShareFragment, "innerShare")
        // Lets a user who appears both as a recent-chat row and as a user row get the content only
        // once.
        val sentUids = mutableListOf<String>()
        loadServer(IAccount::class.java).fetchCurUser()?.value
            ?.let { meUser ->
                AppExt.scope(viewModel)
                    .launch {
                        val data = getAdapter()
                        var toUidStr: String? = null
                        // Walks every model in adapter order and keeps only checked rows of the
                        // two share item types. For example, if A is checked in both lists and B
                        // in one, A and B each get the content once, plus one comment each when a
                        // comment is given.
                        for (friend in data.models) {
                            when (friend) {
                                is ChatUserItemModel -> {
                                    if (friend.isChecked()) {
                                        toUidStr = friend.getUser()?.uid
                                    } else {
                                        continue
                                    }
                                }
                                is UserItemModel -> {
                                    if (friend.isChecked()) {
                                        toUidStr = friend.getUser()?.uid
                                    } else {
                                        continue
                                    }
                                }
                                else -> continue
                            }
                            if (toUidStr != null && toUidStr in sentUids) {
                                continue
                            }
                            // The content message has empty text; the shared object travels only
                            // in msgBody, tagged with the contentType chosen by
                            // sendContentToTarget.
                            val builder = ChatData.Builder()
                                .content("")
                                .icon(meUser.avatar)
                                .chatType(1)
                                .msgType(contentType)
                                .msgBody(msgBody)
                                .chatWith(toUidStr)
                                .direction(1)
                                .from(meUser.uid)
                                .to(toUidStr)
                                .msgId(UUID.randomUUID().toString())
                                .time(System.currentTimeMillis())
                                .itemType(5)
                                .msgStatus(2)
                            chatSender?.sendMessage(builder.build(), null)
                            // Each send is followed by a 100 ms pause, so the content goes out
                            // before its comment and messages to successive users are spaced
                            // apart.
                            delay(100)

                            // The comment is a separate message of type 10001, whose body is a
                            // serialized TextMsgInfo holding the same text that is also set as
                            // content.
                            if (!commentText.isNullOrEmpty()) {
                                AppExt.log("----msg-----${commentText}")
                                val textMsgInfo =
                                    TextMsgInfo()
                                textMsgInfo.text = commentText
                                val byteData = ToolsSingleTon.newInstance().beanToStr(textMsgInfo)
                                    .toByteArray()

                                AppExt.log("----msg---byteData--size--${byteData.size}")
                                val commentBuilder = ChatData.Builder()
                                    .content(commentText)
                                    .icon(meUser.avatar)
                                    .chatType(1)
                                    .msgType(10001)
                                    .msgBody(byteData)
                                    .chatWith(toUidStr)
                                    .direction(1)
                                    .from(meUser.uid)
                                    .to(toUidStr)
                                    .msgId(UUID.randomUUID().toString())
                                    .time(System.currentTimeMillis())
                                    .itemType(5)
                                    .msgStatus(2)
                                chatSender?.sendMessage(commentBuilder.build(), null)
                                delay(100)
                            }
                            // A uid is recorded only after both of its messages are handed to the
                            // sender, and a null or empty uid is never recorded.
                            if (!toUidStr.isNullOrEmpty()) {
                                sentUids.add(toUidStr)
                            }
                        }
                        // Reached once the loop ends; the send results are not inspected because
                        // sendMessage is given a null callback.
                        Toaster.show("发送成功")
                        LoadingHelper.dismissChildProgress(this@InnerShareFragment, "innerShare")
                        activity?.finish()
                    }
            }
    }


    /**
     * On a fresh (FRESH) reload the selection list and the counter are cleared, so checks made
     * before the refresh are not counted.
     */
    private fun observeUserAction() {
        viewModel.resultCallback = {
            if (it == PagedListSource.LoadType.FRESH) {
                Logger.debug("---handleUserAction--")
                selectedUids.clear()
                selectedCount = 0
            }
        }
    }


    /**
     * Starts the count at 0, applies the add or remove for the uid, syncs the rows, then sets
     * selectedCount from the list size and picks one of three send-bar states.
     */
    private fun refreshSelectionState(
        uid: String?,
        flag: Boolean
    ) {
        selectedCount = 0
        // A null or empty uid changes no selection; this is how loadData redraws the bar without
        // touching any row.
        uid?.let {
            if (!uid.isEmpty()) {
                if (flag) {
                    if (!selectedUids.contains(uid)) {
                        selectedUids.add(uid)
                    }
                } else {
                    if (selectedUids.contains(uid)) {
                        selectedUids.remove(uid)
                    }
                }
            }
        }
        // Any row of either type whose user has this uid gets the new flag, so the same person
        // shown in both lists stays consistent.
        getAdapter().apply {
            for (model in models) {
                when (model) {
                    is UserItemModel -> {
                        val remoteUidStr = model.getUser()?.uid
                        if (remoteUidStr != null && uid == remoteUidStr) {
                            model.setChecked(flag)
                            notifyModelChanged(model)
                        }
                    }
                    is ChatUserItemModel -> {
                        val remoteUidStr = model.getUser()?.uid
                        if (remoteUidStr != null && uid == remoteUidStr) {
                            model.setChecked(flag)
                            notifyModelChanged(model)
                        }
                    }
                }
            }
        }
        selectedCount = selectedUids.size
        AppExt.log("-----handleSendStatus-----selectCount----$selectedCount")
        // Three states: 0 selected gives a grey, disabled button and hides the comment field and
        // the expression icon; 1 gives a dark, enabled button with the send text; 2 or more use
        // the only-send text.
        when {
            selectedCount < 2 -> {
                if (selectedCount == 0) {
                    tv_inner_send.apply {
                        background = UIUtils.getDrawable(R.color.color_dddddd)
                        requireView().findViewById<TextView>(R.id.tv_inner_send)
                            .setTextColor(UIUtils.getColor(R.color.color_FFFFFF))
                        isEnabled = false
                        text = UIUtils.getString(R.string.meteor_send)
                    }
                    tv_content.visibility = View.GONE
                    iv_expression.visibility = View.GONE
                } else {
                    tv_inner_send.apply {
                        background = UIUtils.getDrawable(R.color.color_ff222222)
                        requireView().findViewById<TextView>(R.id.tv_inner_send)
                            .setTextColor(UIUtils.getColor(R.color.color_FFFFFF))
                        isEnabled = true
                        text = UIUtils.getString(R.string.meteor_send)
                    }
                    tv_content.visibility = View.VISIBLE
                    iv_expression.visibility = View.VISIBLE
                }
            }
            else -> {
                tv_inner_send.apply {
                    background = UIUtils.getDrawable(R.color.color_ff222222)
                    requireView().findViewById<TextView>(R.id.tv_inner_send)
                        .setTextColor(UIUtils.getColor(R.color.color_FFFFFF))
                    isEnabled = true
                    text = UIUtils.getString(R.string.meteor_inner_only_send)
                }
                tv_content.visibility = View.VISIBLE
                iv_expression.visibility = View.VISIBLE
            }
        }

    }


    @Keep
    data class SelectedInnerFriend(var list: MutableList<UserLiteModel>)


    companion object {
        /**
         * Same as openFragment; both names open the same screen.
         */
        fun show(scene: String, targetId: String) = openFragment(scene, targetId)

        /**
         * Opens the screen on top of the currently visible activity; if no activity is held,
         * nothing opens.
         */
        fun openFragment(scene: String, targetId: String) {
            val activityOwnerService =
                loadServer(IActivityOwner::class.java)
            val values =
                activityOwnerService.curVisibleActivity()
            val fragmentContainer = values?.get()
            fragmentContainer?.apply {
                val bundle = Bundle()
                // These keys must match the ones sendContentToTarget reads back from the
                // arguments.
                bundle.putString("extra_scene_str", scene)
                bundle.putString("extra_target_id_str", targetId)
                FragmentContainerActivity.startCommonShowFragmentWithBundle(
                    this,
                    R.drawable.left_black_arrow,
                    UIUtils.getString(R.string.meteor_share_to),
                    InnerShareFragment::class.java.name,
                    bundle
                )
            }
        }
    }
}
