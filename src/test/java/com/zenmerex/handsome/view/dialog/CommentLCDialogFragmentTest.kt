/*
 * Tests deletion of one's own comment through the long-press menu. The test publishes a picture
 * and a comment through the API, opens the menu in a Host activity that records lcResult calls,
 * checks that the owner's options show, and taps delete. It expects the host to be told and the
 * backend to drop the comment.
 */
package com.zenmerex.handsome.view.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import app.util.ResourceUtils
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.router.comment.ICommentLCListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The long-press menu of a comment deletes the user's own comment and tells its host. */
@RunWith(RobolectricTestRunner::class)
class CommentLCDialogFragmentTest {

    /**
     * Host implements the result listener the dialog reports to, keeping every result string in
     * order.
     */
    class Host : AppCompatActivity(), ICommentLCListener {
        val results = mutableListOf<String>()
        override fun lcResult(result: String) {
            results += result
        }
    }

    private val api get() = Http.createService(ContentApi::class.java)

    /**
     * Reads the option labels from the children of the dialog's RecyclerView; only laid-out
     * children count, so this stays empty until the list has drawn.
     */
    private fun CommentLCDialogFragment.options(): List<TextView> {
        val list = dialog!!.findViewById<RecyclerView>(R.id.tv_comment_cl_option)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.option_tv) }
    }

    @Test
    fun deletingOwnCommentRemovesItAndTellsTheHost() {
        // The logged-in uid is used for both user arguments below, and the test expects the
        // owner's menu from this.
        val me = TestLogin.login("13800138502").uid
        val (contentId, commentId) = runBlocking {
            api.publish(1, "长按菜单", emptyMap(), "${TestBackend.backend.baseUrl()}/a.png", 0f, 100, 100, "", "")
            val contentId = Http.createService(SearchApi::class.java).searchImage("长按菜单").data!!.lists.single().id
            contentId to api.commentPublish(contentId, "要删掉的评论", "", "").data!!.id
        }
        val host = Robolectric.buildActivity(Host::class.java).setup().get()

        // The !! fails the test at once if the dialog is not shown.
        val dialog = CommentLCDialogFragment.showWithActivity(me, me, host, commentId, "要删掉的评论", "comment", null)!!
        TestBackend.waitUntil("the menu") { dialog.dialog?.isShowing == true && dialog.options().isNotEmpty() }
        val labels = dialog.options().map { it.text.toString() }
        // The labels must equal the owner's options in the same order.
        assertEquals(CommentLCDialogFragment.buildOptionsForOwner(), labels)

        // The click goes to the label's parent view, the row.
        dialog.options().first { it.text == ResourceUtils.getString(R.string.meter_delete) }.let { (it.parent as View).performClick() }
        // The test waits both for the host's result and for the dialog to leave the fragment
        // manager.
        TestBackend.waitUntil("the deletion") { host.results.isNotEmpty() && !dialog.isAdded }

        assertEquals(listOf(ResourceUtils.getString(R.string.meter_delete)), host.results)
        // The backend comment list no longer contains the deleted id.
        assertFalse(runBlocking { api.commentList(contentId).data!!.lists }.any { it.id == commentId })
    }
}
