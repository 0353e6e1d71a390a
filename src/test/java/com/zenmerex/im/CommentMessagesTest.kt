package com.zenmerex.im

import android.view.View
import app.im.newsitem.CommentItemController
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.fragment.FeedsTestSupport
import com.zenmerex.im.view.a.IMModuleActivity
import com.zenmerex.im.view.fragment.CommentFragment
import com.zenmerex.router.scheme.SchemeDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentMessagesTest {
    private val screens = Screens()

    /** A comment on the user's picture shows in their 评论和@ list, opened by its link. */
    @Test
    fun aCommentOnMyPictureShowsInMyCommentList() {
        TestLogin.login("13800007211")
        val id = FeedsTestSupport.publishPicture("窗外")
        // The commenter's model is kept so the row's nickname can be compared with its name.
        val other = TestLogin.login("13800007212")
        runBlocking { Http.createService(ContentApi::class.java).commentPublish(id, "拍得真好", "[]", "") }
        // The picture's owner logs back in, because the list shows the comments of whoever is
        // logged in.
        TestLogin.login("13800007211")
        val row = openCommentRow(id)
        assertEquals("拍得真好", row.binding!!.commentContent.text.toString())
        assertEquals(other.name, row.binding!!.userNickname.text.toString())
    }

    /** A like tapped on a comment of the list stays on the comment, for the row's later binds. */
    @Test
    fun aLikeOnACommentStaysOnItForLaterBinds() {
        TestLogin.login("13800007213")
        val id = FeedsTestSupport.publishPicture("窗台")
        TestLogin.login("13800007214")
        runBlocking { Http.createService(ContentApi::class.java).commentPublish(id, "真好看", "[]", "") }
        TestLogin.login("13800007213")
        val row = openCommentRow(id)
        // This is the comment object the row is bound to. The wait below watches its in_like field
        // directly, so the like has to change this same object.
        val comment = (row.currentItem as CommentItemController).commentInfo!!.comment
        // The comment starts out unliked, so the wait can only succeed through the click.
        assertEquals(false, comment.in_like)
        row.binding!!.likeIcon.performClick()
        screens.waitUntil("the comment marked liked") { comment.in_like }
    }

    /** Opens the 评论和@ list by its link, as the logged-in user, and returns the row of the comment on content id. */
    private fun openCommentRow(id: String): CommentItemController.CommentViewHolder {
        // The ?.invoke() call runs the application's pending action when one is set and does
        // nothing when it is null.
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)

        SchemeDispatcher.dispatch("handsome://commentMentionMessageList")
        val list = screens.next(IMModuleActivity::class.java).supportFragmentManager.fragments.filterIsInstance<CommentFragment>().single()
        var row: CommentItemController.CommentViewHolder? = null
        screens.waitUntil("the comment in the list") {
            // The row is looked for only once the fragment has a view and an item composer; until
            // then recycler is null and the poll repeats.
            val recycler = list.takeIf { it.view != null && it.hasItemComposer() }?.getRecyclerView()
            // Measuring and laying out the list at 1080x1920 on each poll gives view holders to
            // rows the adapter has just gained.
            recycler?.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            // The position is -1 while the list is not ready or holds no comment on this content
            // id, and row then stays null.
            val position = list.takeIf { recycler != null }?.getAdapter()?.models?.indexOfFirst { it is CommentItemController && it.commentInfo?.item?.id == id } ?: -1
            // as? leaves row null while the holder is missing or of another type.
            row = if (position >= 0) recycler?.findViewHolderForAdapterPosition(position) as? CommentItemController.CommentViewHolder else null
            row != null
        }
        return row!!
    }
}
