/*
 * Robolectric test that publishes a picture content on the backend and opens the comment input
 * with CommentHelper.handleDirectComment. It then types and confirms a comment, and checks it both
 * in the value that the IDirectComment service's newComment reports and in the backend's comment
 * list for that content.
 */
package com.zenmerex.discover

import android.view.View
import app.network.Http
import app.upload.task.CollectionServerPostTask
import com.example.memelibs.R
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.discover.helper.CommentHelper
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialogFragment
import com.zenmerex.router.comment.IDirectComment
import com.zenmerex.router.loadServer
import com.zenmerex.ui.at.AtEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentHelperTest {
    private val screens = Screens()

    /** A comment typed in the helper's input is published on the content and handed to the comment lists. */
    @Test
    fun typedCommentIsPublished() {
        TestLogin.login()
        // The content is published straight to the backend, and its id is read from
        // data.content.id in the JSON reply.
        val contentId = runBlocking {
            val image = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "p.jpg")
            Http.createService(CollectionServerPostTask.PublishApi::class.java)
                .publish(mutableMapOf("content_type" to "1", "image" to image, "description" to "晚霞"))
                .data!!.getAsJsonObject("content").get("id").asString
        }
        val host = screens.start(MeteorAboutActivity::class.java)

        CommentHelper.handleDirectComment(1, contentId)
        var input: MeteorInputTextMsgDialogFragment? = null
        // The input dialog shows asynchronously, so the test waits until its view exists before
        // looking up its fields.
        screens.waitUntil("the comment input") {
            input = host.supportFragmentManager.fragments.filterIsInstance<MeteorInputTextMsgDialogFragment>().firstOrNull()
            input?.view != null
        }
        input!!.requireView().findViewById<AtEditText>(R.id.et_input_message).append("真好看")
        input!!.requireView().findViewById<View>(R.id.iv_confirm).performClick()

        // told through the comment service that the app's Application registers
        val told = loadServer(this, IDirectComment::class.java).newComment()
        // The comment counts as handed to the lists once newComment's value holds the typed text.
        screens.waitUntil("the comment handed to the lists") { told.value?.content == "真好看" }
        val comments = runBlocking { Http.createService(ContentApi::class.java).commentList(contentId) }.data!!.lists
        // Exactly one comment is expected, so the content must have had none before.
        assertEquals(listOf("真好看"), comments.map { it.content })
    }
}
