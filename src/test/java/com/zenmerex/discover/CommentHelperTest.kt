package com.zenmerex.discover

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.network.Http
import app.upload.task.CollectionServerPostTask
import com.example.memelibs.R
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.discover.helper.CommentHelper
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.fragment.DirectComment
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialogFragment
import com.zenmerex.router.at.IAt
import com.zenmerex.router.comment.IDirectComment
import com.zenmerex.router.registeServer
import com.zenmerex.ui.at.AtEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentHelperTest {
    private val screens = Screens()

    /** DI-04: a comment typed in the helper's input is published on the content and handed to the comment lists. */
    @Test
    fun typedCommentIsPublished() {
        TestLogin.login()
        // the services of the app's Application that the input and the helper use
        registeServer(this, IDirectComment::class.java, DirectComment)
        registeServer(this, IAt::class.java, object : IAt {
            val picked = MutableLiveData<Pair<String, String>>()
            override fun atFollowUserId() = picked
            override fun startAtFollow() {}
        })
        val contentId = runBlocking {
            val image = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "p.jpg")
            Http.createService(CollectionServerPostTask.PublishApi::class.java)
                .publish(mutableMapOf("content_type" to "1", "image" to image, "description" to "晚霞"))
                .data!!.getAsJsonObject("content").get("id").asString
        }
        val host = screens.start(MeteorAboutActivity::class.java)

        CommentHelper.handleDirectComment(1, contentId)
        var input: MeteorInputTextMsgDialogFragment? = null
        screens.waitUntil("the comment input") {
            input = host.supportFragmentManager.fragments.filterIsInstance<MeteorInputTextMsgDialogFragment>().firstOrNull()
            input?.view != null
        }
        input!!.requireView().findViewById<AtEditText>(R.id.et_input_message).append("真好看")
        input!!.requireView().findViewById<View>(R.id.iv_confirm).performClick()

        screens.waitUntil("the comment handed to the lists") { DirectComment.newComment().value?.content == "真好看" }
        val comments = runBlocking { Http.createService(ContentApi::class.java).commentList(contentId) }.data!!.lists
        assertEquals(listOf("真好看"), comments.map { it.content })
    }
}
