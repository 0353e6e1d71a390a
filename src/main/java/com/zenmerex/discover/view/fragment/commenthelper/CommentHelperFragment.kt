/*
 * Holds comment parameters, opens the meteor input dialog on the visible activity and publishes
 * what the user sends. setupComment stores the state and opens the dialog. The dialog's
 * PublishCallback checks login, then submitComment builds a Comment from the current user and
 * mentions. handleContentComment sends it on a main-thread coroutine. On success the returned
 * comment is posted to IDirectComment.newComment and tracked; otherwise the server message is
 * toasted. The scope is cancelled on detach, which stops any in-flight publish.
 */
package com.zenmerex.discover.view.fragment.commenthelper

import androidx.fragment.app.Fragment
import com.zenmerex.meme.model.MemeApi
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialogFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.comment.AtUserInfo
import com.zenmerex.router.comment.Author
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.IDirectComment
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.ui.at.AtEditText
import app.account.binding.requireLogin
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.util.GsonUtils as GsonUtil
import com.google.gson.JsonParser
import app.toast.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class CommentHelperFragment(
) : Fragment() {
    var sourceType: Int = 0
    var targetId: String? = null
    var directReply: Boolean = false
    var pageName: String? = null
    /**
     * MainScope runs launches on the main dispatcher; onDetach cancels it.
     */
    var scope: CoroutineScope = MainScope()

    fun setupComment(
        sourceType: Int,
        contentId: String?,
        isAt: Boolean,
        directReply: Boolean,
        targetId: String?,
        pageName: String?
    ) {
        // Stored before the dialog opens because publishing and tracking read them later. A later
        // setupComment call overwrites them for a dialog that is still open.
        this.sourceType = sourceType
        this.targetId = targetId
        this.directReply = directReply
        this.pageName = pageName
        // A null contentId only updates the fields and opens no dialog.
        if (contentId != null) {
            showInputDialog(isAt, contentId)
        }
    }


    private fun showInputDialog(isAt: Boolean, contentId: String) {
        val weak = loadServer(IActivityOwner::class.java).curVisibleActivity()
        // With no visible activity, no dialog is shown.
        val activity = weak?.get() ?: return
        // The callback holds this fragment weakly, so an open dialog does not keep it alive.
        MeteorInputTextMsgDialogFragment.show(
            activity.supportFragmentManager, isAt = isAt,
            commentType = sourceType, pageName = pageName,
            sendCallback = PublishCallback(WeakReference(this), contentId)
        )
    }

    private fun submitComment(
        contentId: String,
        content: String?,
        atUsers: CopyOnWriteArrayList<AtEditText.Entity>?
    ) {
        // Nothing is submitted if there is no current user or the content is null.
        val userLiteModel = loadServer(IAccount::class.java).fetchCurUser().value
        userLiteModel?.let { user ->
            if (content != null) {
                // A null avatar_thumb throws here, before any request is made.
                val author =
                    Author(user.age, user.avatar, user.gender, user.name, user.uid, user.avatar_thumb!!)
                val atUserInfo: List<AtUserInfo> = toAtUserInfos(atUsers)
                // The timestamp is the local send time.
                val comment = Comment(
                    atUserInfo, author, user.uid, content, contentId, System.currentTimeMillis(),
                    "", false, false, false, 0, ArrayList(), reply_num = 0
                )
                handleContentComment(comment, content)
            }
        }
    }

    private fun handleContentComment(comment: Comment, content: String) {
        scope.launch {
            // The mention list is sent as JSON, and a null targetId is sent as an empty string.
            val result = ServiceRegistry.GsonHolder.getService(
                MemeApi::class.java
            ).commentPublish(
                comment.content_id, content, GsonUtil.getInstance().toJson(comment.at_users), targetId.orEmpty()
            )
            // ec 0 marks success; a null result is dropped without a toast.
            if (result != null && result.ec == 0) {
                result.data?.let {
                    // postValue lets observers receive the new comment from this coroutine.
                    loadServer(IDirectComment::class.java).newComment().postValue(it)
                }
                // Tracking happens only after a successful publish.
                trackComment()
            } else
                result?.em?.apply { ToastUtils.show(this) }
        }
    }

    private fun toAtUserInfos(atUsers: CopyOnWriteArrayList<AtEditText.Entity>?): List<AtUserInfo> {
        val items = mutableListOf<AtUserInfo>()
        atUsers?.forEach {
            // start and end are parsed as the start and end index of each mention.
            items.add(AtUserInfo(uid = it.id, start = it.start.toInt(), end = it.end.toInt()))
        }
        // A null mention list yields an empty list, e.g. one entity with start 3 and end 8 yields
        // AtUserInfo(uid, 3, 8).
        return items
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancelling here also drops any publish still waiting on the network.
        scope.cancel()
    }

    private fun trackComment() {
        // Only source types 1 and 2 are tracked; any other type returns below.
        val eventName = when (sourceType) {
            1, 2 -> "commented_content"
            else -> null
        }
        if (eventName.isNullOrEmpty()) return
        val step = LinkedHashMap<String, String>()
        pageName?.apply { step["page_name"] = this }
        // targetId is parsed as JSON and passed to the tracker, or null is passed when targetId is
        // absent.
        targetId?.let { JsonParser().parse(it) }.let {
            StatisticsTracker.trackPage(eventName, null, it, step)
        }

    }

    // Holds the fragment weakly; publishing is skipped once it is gone or no longer added
    class PublishCallback(
        private var reference: WeakReference<CommentHelperFragment>,
        var contentId: String
    ) : (String?, CopyOnWriteArrayList<AtEditText.Entity>?) -> Unit {

        /**
         * Called by the input dialog with the typed text and its mention entities.
         */
        override fun invoke(content: String?, atUsers: CopyOnWriteArrayList<AtEditText.Entity>?) {
            val fragment = reference.get()
            if (fragment != null && fragment.isAdded) {
                // Login is required before submitting, so a logged-out user is sent through login
                // first.
                requireLogin(this) {
                    fragment.submitComment(contentId, content, atUsers)
                }
            }
        }
    }


}
