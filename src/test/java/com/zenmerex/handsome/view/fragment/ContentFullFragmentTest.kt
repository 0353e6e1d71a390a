/*
 * Tests the immersive full-screen feed against the test backend: like, danmaku, follow, collect
 * and uncollect, the follow button's visibility, and what a logged-out viewer gets. Content is
 * published and favorites are created through the HTTP services, usually by another user than the
 * viewer. Each UI action is then checked twice: first by polling the screen or the row's model
 * with waitUntil, then by re-reading the content from the server with info. Rows are reached
 * through the fragment's adapter models, and only after hasItemComposer reports true.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.FullContentController
import app.collection.manage.FavoriteItem
import app.network.Http
import app.social.api.FollowApi
import com.example.collection.CollectionApi
import com.example.collection.view.fragment.SelectFavoritesFragment
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.content.IContent
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentFullFragmentTest {
    private val screens = Screens()
    /**
     * A getter, so each use creates the service anew from Http.
     */
    private val contents get() = Http.createService(ContentApi::class.java)
    /**
     * Fetches the content fresh from the server, which is how the tests confirm that a tap really
     * reached the backend.
     */
    private fun info(id: String) = runBlocking { contents.contentInfo(id, "") }.data!!.content

    /**
     * A list of pictures opens as the immersive feed; on a picture of someone else's the
     * user likes it, writes a danmaku that shows on it, follows its author and collects it into a
     * favorite.
     */
    @Test
    fun likeDanmakuFollowAndCollectInThePictureFeed() {
        TestLogin.login("13800138611")
        // The pictures belong to a first user, so the viewer logged in next likes, follows and
        // collects someone else's content.
        val pictures = listOf(FeedsTestSupport.publishPicture("晨雾"), FeedsTestSupport.publishPicture("晚霞"))
        TestLogin.login("13800138612")
        // The picker row is later found by this favorite's title.
        runBlocking { Http.createService(CollectionApi::class.java).favoriteCreate(title = "风景", is_private = 1) }
        // the agreement given, the app registers its services
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)

        // The feed gets the two contents fetched from the server, in publish order, with 0 as its
        // first argument; the next assertion checks the feed keeps that order.
        loadServer(IContent::class.java).skipContentInfoPage(0, pictures.map { info(it) })
        val page = screens.next(PictureDetailActivity::class.java)
        val feed = page.supportFragmentManager.findFragmentByTag("ContentFullFragment") as ContentFullFragment
        var items = listOf<FullContentController>()
        screens.waitUntil("the pictures in the feed") {
            items = if (feed.hasItemComposer()) feed.getAdapter().models.filterIsInstance<FullContentController>() else emptyList()
            items.firstOrNull()?.currentHolder != null
        }
        // The feed must hold exactly the two pictures, in the order they were passed.
        assertEquals(pictures, items.map { it.content.id })
        val item = items.first()
        val holder = item.currentHolder!!
        val id = pictures.first()

        // The like is tapped through menuContainer and then shows as "1" in durationText.
        holder.binding!!.menuContainer.performClick()
        screens.waitUntil("the like") { holder.binding!!.durationText.text == "1" }
        assertTrue(info(id).liked)

        holder.barrageInput.setText("好看")
        holder.barrageInput.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Polls the row's barrageStore until the new danmaku is in it; the next line checks that
        // the server holds exactly this one.
        screens.waitUntil("the danmaku") { runBlocking { item.barrageStore.fetchBarrage(id) }.any { it.content == "好看" } }
        assertEquals(listOf("好看"), runBlocking { Http.createService(HomeApi::class.java).barrageLists(id) }.data!!.lists.map { it.content })

        holder.attentionUserView.performClick()
        screens.waitUntil("the follow") { info(id).author!!.isFollowed }

        holder.itemView.findViewById<View>(R.id.container_collection).performClick()
        var picker: SelectFavoritesFragment? = null
        var row: RecyclerView.ViewHolder? = null
        screens.waitUntil("the favorite picker") {
            // The picker sits two levels down: a fragment tagged "meteor_select_f_tag" in the
            // feed's child manager, holding a SelectFavoritesFragment.
            picker = feed.childFragmentManager.findFragmentByTag("meteor_select_f_tag")
                ?.childFragmentManager?.fragments?.filterIsInstance<SelectFavoritesFragment>()?.firstOrNull()
            val list = picker?.takeIf { it.view != null && it.hasItemComposer() }?.getRecyclerView()
            // Stays -1 until the picker, its list and a "风景" row all exist, and row then stays
            // null so the wait goes on.
            val position = picker?.takeIf { list != null }?.getAdapter()?.models?.indexOfFirst { (it as? FavoriteItem)?.favorite?.title == "风景" } ?: -1
            // Measured and laid out by hand at 1080 by 1920, so that the list has bound rows for
            // findViewHolderForAdapterPosition to return.
            list?.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            row = if (position >= 0) list?.findViewHolderForAdapterPosition(position) else null
            row != null
        }
        row!!.itemView.performClick()
        // Waits for the row's own content model to flip before the server is checked.
        screens.waitUntil("the collect") { item.content.collected }
        assertTrue(info(id).collected)

        // tapped again, it leaves the favorite
        holder.itemView.findViewById<View>(R.id.container_collection).performClick()
        screens.waitUntil("the uncollect") { !item.content.collected }
        assertFalse(info(id).collected)
    }

    /** A picture whose author the viewer already follows shows no follow button. */
    @Test
    fun aFollowedAuthorsPictureShowsNoFollowButton() {
        // The returned user's uid is followed below, before the detail is opened.
        val author = TestLogin.login("13800138614")
        val id = FeedsTestSupport.publishPicture("山谷")
        TestLogin.login("13800138615")
        runBlocking { Http.createService(FollowApi::class.java).follow(author.uid) }

        val (_, shown) = FeedsTestSupport.openDetail(screens, id)
        assertFalse(shown.currentHolder!!.attentionUserView.isVisible)
    }

    /** A logged-out viewer's like and collect lead to the login screen and change nothing. */
    @Test
    fun likeAndCollectAskALoggedOutViewerToLogIn() {
        TestLogin.login("13800138613")
        val id = FeedsTestSupport.publishPicture("石桥")
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)
        // The logout happens after the app's screen is started, so the detail opens for a viewer
        // with no session.
        loadServer(IAccount::class.java).doLogout<Any>()

        loadServer(IContent::class.java).skipContentInfoPage(id, "")
        val page = screens.next(PictureDetailActivity::class.java)
        var item: FullContentController? = null
        screens.waitUntil("the picture") {
            val feed = page.supportFragmentManager.findFragmentByTag("ContentFullFragment") as ContentFullFragment
            item = feed.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<FullContentController>()?.firstOrNull()
            item?.currentHolder != null
        }
        item!!.currentHolder!!.binding!!.menuContainer.performClick()
        // Each tap must lead to the login screen, OnKeyActivity.
        screens.next(OnKeyActivity::class.java)
        item!!.currentHolder!!.itemView.findViewById<View>(R.id.container_collection).performClick()
        screens.next(OnKeyActivity::class.java)

        // Logging back in only serves to read the content; a pair of false and 0 shows that
        // neither tap changed the server.
        TestLogin.login("13800138613")
        assertEquals(false to 0, info(id).let { it.liked to it.liked_num })
    }
}
