/*
 * Tests the comment sheet of a picture's detail page under Robolectric. openContent runs the app's
 * pending start action, opens a first screen, asks IContent to open the content and waits until
 * its FullContentController has a bound holder. typeAndSend writes into the latest input dialog
 * and sends it. The first test posts a comment, a reply and a reply to the reply, checking the
 * list and the backend after each, then reopens the sheet to check counts and folded replies. The
 * second checks that a new comment has no replies of its own.
 */
package com.zenmerex.handsome.view.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.chat.switchmap.CommentItemController
import app.chat.switchmap.FullContentController
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.fragment.CommentGroupFragment
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.handsome.view.fragment.FeedsTestSupport
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialog
import com.zenmerex.router.content.IContent
import com.zenmerex.router.loadServer
import com.zenmerex.ui.at.AtEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommentContentDialogFragmentTest {
    private val screens = Screens()
    private val api get() = Http.createService(ContentApi::class.java)

    /** Types into the comment input that the app opened, and sends. */
    private fun typeAndSend(text: String) {
        // The latest dialog must be the input opened by the tap just before; any other dialog
        // fails the cast.
        val input = ShadowDialog.getLatestDialog() as MeteorInputTextMsgDialog
        input.findViewById<AtEditText>(R.id.et_input_message)!!.append(text)
        input.findViewById<View>(R.id.iv_confirm)!!.performClick()
    }

    /** Opens the content [id] from another screen, as the app does; gives its page and its row once shown. */
    private fun openContent(id: String): Pair<PictureDetailActivity, FullContentController> {
        // the agreement given, the app registers its services
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)
        loadServer(IContent::class.java).skipContentInfoPage(id, "")
        val page = screens.next(PictureDetailActivity::class.java)
        var item: FullContentController? = null
        screens.waitUntil("the content") {
            // The fragment must exist under this tag as soon as the page starts, or the cast
            // throws.
            val full = page.supportFragmentManager.findFragmentByTag("ContentFullFragment") as ContentFullFragment
            item = full.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<FullContentController>()?.firstOrNull()
            // A non-null currentHolder means the content row is bound and its buttons can be
            // tapped.
            item?.currentHolder != null
        }
        return page to item!!
    }

    /**
     * The comment button of a content opens its comments; a comment written there shows
     * up in the list and on the backend, and a tap on it, or on a reply, writes a reply under it.
     */
    @Test
    fun commentAndReplyPostedShowUp() {
        TestLogin.login("13800138621")
        val id = FeedsTestSupport.publishPicture("海上日出")
        val (page, item) = openContent(id)

        item.currentHolder!!.commentButton.performClick()
        // A lambda re-queries the fragments on each call, since the sheet and its child fragments
        // appear and are replaced over time.
        val comments = {
            page.supportFragmentManager.fragments.filterIsInstance<CommentContentDialogFragment>()
                .flatMap { it.childFragmentManager.fragments.filterIsInstance<CommentGroupFragment>() }
        }
        screens.waitUntil("the comments") { comments().firstOrNull()?.let { it.view != null && it.hasItemComposer() } == true }
        val list = comments().single()
        // an input opened in an earlier test a moment ago (by its clock) is long past
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        (list.parentFragment as CommentContentDialogFragment).requireView().findViewById<View>(R.id.tv_content).performClick()
        typeAndSend("第一条评论")
        var comment: CommentItemController? = null
        screens.waitUntil("the comment in the list") {
            comment = list.getAdapter().models.filterIsInstance<CommentItemController>().firstOrNull { it.comment.content == "第一条评论" }
            comment != null
        }
        val commentId = comment!!.comment.id
        // The backend lists exactly this one comment for the content.
        assertEquals(listOf(commentId), runBlocking { api.commentList(id) }.data!!.lists.map { it.id })

        // Advances the clock two seconds before tapping the row, which opens the reply input for
        // that comment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        list.getRecyclerView().findViewHolderForAdapterPosition(list.getAdapter().models.indexOf(comment))!!.itemView.performClick()
        typeAndSend("回复一下")
        // Finds the child of the row's reply container whose text contains the given text; null
        // when the row is unbound or no reply matches.
        val replyView = { text: String ->
            val row = list.getRecyclerView().findViewHolderForAdapterPosition(list.getAdapter().models.indexOf(comment)) as? CommentItemController.CommentHolder
            row?.binding?.replyContainer?.let { replies ->
                (0 until replies.childCount).map { replies.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.contentText).text.contains(text) }
            }
        }
        screens.waitUntil("the reply under the comment") { replyView("回复一下") != null }
        assertEquals(listOf("回复一下"), runBlocking { api.replyList(commentId, 0, 0) }.data!!.lists.map { it.content })

        // a tap on the reply answers it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        replyView("回复一下")!!.performClick()
        typeAndSend("再回复")
        screens.waitUntil("the answer under the comment") { replyView("再回复") != null }
        // The backend lists replies newest first.
        assertEquals(listOf("再回复", "回复一下"), runBlocking { api.replyList(commentId, 0, 0) }.data!!.lists.map { it.content })

        // opened again, the comments count the reply too, as the content page does
        (list.parentFragment as CommentContentDialogFragment).requireView().findViewById<View>(R.id.dismiss_iv).performClick()
        screens.waitUntil("the comments closed") { page.supportFragmentManager.fragments.none { it is CommentContentDialogFragment } }
        // The count is 3: one comment plus its two replies.
        assertEquals("3", item.currentHolder!!.commentCountText.text.toString())
        item.currentHolder!!.commentButton.performClick()
        screens.waitUntil("the comments again") { comments().firstOrNull()?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.any { it is CommentItemController } == true }
        // The sheet's header shows the same count of 3 through the formatted string.
        assertEquals(page.getString(R.string.meteor_comment_count, 3),
            comments().single().parentFragment!!.requireView().findViewById<TextView>(R.id.textView).text.toString())
        // the comment shows its newest reply, and how many more it folds
        val again = comments().single()
        // With two replies and one shown, the row folds the remaining 1, giving "展开1条回复".
        screens.waitUntil("the count of the folded replies") {
            val row = again.getAdapter().models.indexOfFirst { it is CommentItemController && it.comment.id == commentId }
            (again.getRecyclerView().findViewHolderForAdapterPosition(row) as? CommentItemController.CommentHolder)
                ?.binding?.unfoldText?.text?.toString() == "展开1条回复"
        }
    }

    /** A comment written above others shows no folded replies of its own. */
    @Test
    fun newCommentAboveOthersHasNoReplies() {
        TestLogin.login("13800138622")
        val id = FeedsTestSupport.publishPicture("山间云海")
        // This comment is posted through the API before the page opens, so the list already has an
        // entry.
        runBlocking { api.commentPublish(id, "先来的评论", "[]", "") }
        val (page, item) = openContent(id)
        item.currentHolder!!.commentButton.performClick()
        lateinit var list: CommentGroupFragment
        screens.waitUntil("the earlier comment") {
            // Polling returns false until the sheet's comment list fragment is attached.
            list = page.supportFragmentManager.fragments.filterIsInstance<CommentContentDialogFragment>()
                .flatMap { it.childFragmentManager.fragments.filterIsInstance<CommentGroupFragment>() }.firstOrNull() ?: return@waitUntil false
            list.hasItemComposer() && list.getAdapter().models.any { it is CommentItemController }
        }
        (list.parentFragment as CommentContentDialogFragment).requireView().findViewById<View>(R.id.tv_content).performClick()
        typeAndSend("后来的评论")
        var comment: CommentItemController? = null
        screens.waitUntil("the new comment") {
            comment = list.getAdapter().models.filterIsInstance<CommentItemController>().firstOrNull { it.comment.content == "后来的评论" }
            comment != null
        }
        // The backend reply count of the new comment must be 0, not one taken from the earlier
        // comment.
        assertEquals(0, comment!!.comment.reply_num)
    }
}
