/*
 * Robolectric tests of sharing, in-app sharing, blocking, downloading and inviting co-editors
 * against the in-process TestBackend. Before each test, a user logs in and publishes a small PNG
 * as a content; its id and bytes are kept for the tests. The tests start screens through Screens
 * and wait with waitUntil for buttons, the share sheet and its channel rows, using the helpers at
 * the end. A tap is performClick followed by Screens.settle. Results are checked in the backend's
 * ShareArea records, in backend lists or in values from router services.
 */
package com.zenmerex.share

import android.Manifest
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import app.chat.switchmap.CooperateItem
import com.example.collection.CollectionApi
import com.zenmerex.handsome.view.fragment.favoritedetail.FavoriteCooperateListFragment
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import app.share.items.InviteCooperateItem
import app.upload.task.CollectionServerPostTask
import app.recycler.ItemAdapter
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.loadServer
import com.zenmerex.router.share.IBlock
import com.zenmerex.router.share.IShareRouter
import com.zenmerex.account.model.AccountApi
import com.zenmerex.share.helper.BlockHelper
import com.zenmerex.share.mvvm.view.f.InnerShareFragment
import com.zenmerex.base.CommonShowFmActivity
import app.share.items.UserInnerShareItem
import app.social.api.FollowApi
import com.zenmerex.share.helper.DownloadHelper
import com.zenmerex.share.mvvm.view.dialog.MeteorBlockDialogFragment
import com.zenmerex.router.share.ShareResultInfo
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import androidx.fragment.app.Fragment
import com.zenmerex.account.AccountInitializer
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.view.activity.DynamicDetailsActivity
import com.zenmerex.dynamic.view.fragment.DynamicDetailsFragment
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R as HR
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.scheme.SchemeDispatcher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ContentArea
import server.ShareArea
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val screens = Screens()
    /**
     * A getter, so each read gives the area's current list. Tests note its size before acting and
     * wait for it to grow.
     */
    private val shares get() = TestBackend.area(ShareArea::class.java).shares

    @Before
    fun startApp() {
        TestLogin.login()
        // Publishes a content of type "1" whose image is the file that picture() stored. picture()
        // also fills pictureBytes, which downloadContentPicture compares against.
        val published = runBlocking {
            Http.createService(CollectionServerPostTask.PublishApi::class.java)
                .publish(mutableMapOf("content_type" to "1", "image" to picture(), "description" to "晚霞"))
        }
        // The id comes from data.content.id as a string. data!! fails the setup when the backend
        // returns no data.
        contentId = published.data!!.getAsJsonObject("content").get("id").asString
    }

    private lateinit var contentId: String

    /**
     * The share sheet takes the content's share card from the backend; WeChat sends it and
     * the share is reported to the share service that the app's Application registers.
     */
    @Test
    fun shareContentToWeChat() {
        val host = screens.start(MeteorAboutActivity::class.java)
        val before = shares.size
        openShareSheet(host)
        tap(channel(host, "微信"))

        screens.waitUntil("the share to be reported") { shares.size > before }
        val share = shares.last()
        // The record pairs scene "content" with the published id and channel "weixin". The share
        // service then holds ShareResultInfo("wechatSession", true).
        assertEquals(listOf("content", contentId, "weixin"), listOf(share["scene"], share["target_id"], share["channel"]))
        assertEquals(ShareResultInfo("wechatSession", true), loadServer(this, IShareRouter::class.java).sharePlatform().value)
    }

    /**
     * Sharing from a picture's detail: the owner's menu on their picture fetches the share card, WeChat
     * sends it and the share service is told.
     */
    @Test
    fun sharePictureFromItsDetailToWeChat() {
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)
        // Opens the content through the app's own link. next then waits for the picture detail
        // screen it starts.
        SchemeDispatcher.dispatch("handsome://content?id=$contentId")
        val page = screens.next(PictureDetailActivity::class.java)
        val before = shares.size
        tap(button(page, HR.id.share_iv))
        tap(channel(page, "微信"))

        screens.waitUntil("the share to be reported") { shares.size > before }
        assertEquals(listOf("content", contentId, "weixin"), shares.last().let { listOf(it["scene"], it["target_id"], it["channel"]) })
        assertEquals(ShareResultInfo("wechatSession", true), loadServer(this, IShareRouter::class.java).sharePlatform().value)
    }

    /** Sharing in the app from my post's detail: 站内好友 on the post's share sheet opens the in-app share page. */
    @Test
    fun sharePostFromItsDetailInsideTheApp() {
        PostsTestSupport.publishPicturePost("分享我")
        // Lists the logged-in user's posts, then picks the one with description "分享我" for its
        // post_id. first fails the test if that post is missing.
        val posts = PostsTestSupport.call("/v1/user/post/lists", "remote_id" to AccountInitializer.currentUser!!.uid)
            .getJSONObject("data").getJSONArray("lists")
        val postId = (0 until posts.length()).map { posts.getJSONObject(it) }.first { it.getString("description") == "分享我" }.getString("post_id")
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)
        loadServer(this, IDynamic::class.java).startDynamicDetail(mapOf("id" to postId, "src" to "feed"))
        val page = screens.next(DynamicDetailsActivity::class.java)
        // single fails if the screen holds no DynamicDetailsFragment or more than one.
        val details = page.supportFragmentManager.fragments.filterIsInstance<DynamicDetailsFragment>().single()
        // Waits for the loaded post before tapping share, so the button acts on that post.
        screens.waitUntil("the post") { details.getAdapter().models.isNotEmpty() }
        tap(button(page, HR.id.iv_dy_share))
        tap(channel(page, "站内好友"))

        // The 站内好友 channel opens a CommonShowFmActivity, which gets the InnerShareFragment shortly
        // after.
        val inner = screens.next(CommonShowFmActivity::class.java)
        screens.waitUntil("the in-app share page") { inner.supportFragmentManager.fragments.any { it is InnerShareFragment } }
    }

    /** Sharing from a topic's page: WeChat sends the topic's share card. */
    @Test
    fun shareTopicToWeChat() {
        // The created topic's id is what the share record must carry as target_id.
        val topic = runBlocking { Http.createService(TopicApi::class.java).createTopic("分享话题") }.data!!.topic.id
        val from = screens.start(MeteorAboutActivity::class.java)
        TopicDetailsCommonActivity.startTopicDetails(from, topic)
        val page = screens.next(TopicDetailsCommonActivity::class.java)
        tap(button(page, HR.id.iv_topic_share))
        tap(channel(page, "微信"))

        screens.waitUntil("the share to be reported") {
            // Matches any record, so the check does not depend on which share was reported last.
            shares.any { it["scene"] == "topic" && it["target_id"] == topic && it["channel"] == "weixin" }
        }
    }

    /** The share button of my private favorite fetches its share card, and WeChat sends it. */
    @Test
    fun shareMyFavoriteToWeChat() {
        val favorites = Http.createService(CollectionApi::class.java)
        // is_private = 1 makes the favorite private. single at the next line fails if the title
        // matches zero or several favorites.
        runBlocking { favorites.favoriteCreate(title = "私藏", is_private = 1) }
        val favoriteId = runBlocking { favorites.getUserFavorites() }.data!!.lists.single { it.title == "私藏" }.id
        screens.start(MeteorAboutActivity::class.java)
        loadServer(this, IFavoriteInfo::class.java).start(favoriteId)
        val page = screens.next(FavoriteDetailActivity::class.java)
        tap(button(page, HR.id.share_actual_iv))
        tap(channel(page, "微信"))

        screens.waitUntil("the share to be reported") {
            // A favorite's share is recorded with scene "board" and the favorite's id.
            shares.any { it["scene"] == "board" && it["target_id"] == favoriteId && it["channel"] == "weixin" }
        }
    }

    /** A thing the backend has no share card for (a removed content) offers no channel, and nothing is shared. */
    @Test
    fun removedContentOffersNoChannel() {
        // After the removal the backend has no share card for the content. The sheet still opens,
        // but its option list is GONE and no share result is set.
        TestBackend.area(ContentArea::class.java).remove(contentId)
        val host = screens.start(MeteorAboutActivity::class.java)
        openShareSheet(host)

        // Waits for the sheet's view before reading its list's visibility.
        screens.waitUntil("the share sheet") { sheet(host)?.view != null }
        assertEquals(View.GONE, sheet(host)!!.requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).visibility)
        assertNull(loadServer(this, IShareRouter::class.java).sharePlatform().value)
    }

    /**
     * Blocking asks first, naming the user; the block reaches the backend and the app is
     * told; unblocking works the same way.
     */
    @Test
    fun blockAndUnblockAUser() {
        // Logs in the other account only to get its uid and name, then logs the default account
        // back in.
        val other = TestLogin.login("13900000077")
        TestLogin.login()
        val host = screens.start(MeteorAboutActivity::class.java)
        // Taken before blocking, so the value the block posts can be observed.
        val blocked = loadServer(this, IBlock::class.java).blockStateLiveData()

        // The label string selects the action: meteor_block blocks, and meteor_cancel_block (used
        // below) unblocks.
        BlockHelper.handleBlock(host.getString(R.string.meteor_block), null, other.uid)
        var dialog: MeteorBlockDialogFragment? = null
        screens.waitUntil("the block dialog") {
            // Accepts a dialog only once its view exists, so the title and confirm button can be
            // read.
            dialog = host.supportFragmentManager.fragments.filterIsInstance<MeteorBlockDialogFragment>().firstOrNull { it.view != null }
            dialog != null
        }
        assertEquals(host.getString(R.string.meteor_block_title, other.name), dialog!!.requireView().findViewById<TextView>(R.id.tv_title).text)
        tap(dialog!!.requireView().findViewById(R.id.tv_confirm))
        // The block is told with the other user's uid. The backend's block list then holds just
        // that uid.
        screens.waitUntil("the block to be told") { blocked.value == other.uid }
        assertEquals(listOf(other.uid), blockList())

        // Cleared because unblocking posts the same uid. Without this, the next wait would pass at
        // once.
        blocked.value = null
        BlockHelper.handleBlock(host.getString(R.string.meteor_cancel_block), null, other.uid)
        screens.waitUntil("the unblock to be told") { blocked.value == other.uid }
        assertEquals(emptyList<String>(), blockList())
    }

    /**
     * The backend's current block list, reduced to uids.
     */
    private fun blockList(): List<String> = runBlocking {
        Http.createService(AccountApi::class.java).blockLists(mutableMapOf()).data!!.lists.map { it.uid }
    }

    /** A content's picture is fetched from the address the backend gives and saved in the camera album. */
    @Test
    fun downloadContentPicture() {
        val app = RuntimeEnvironment.getApplication()
        // Grants storage permissions before the download, which saves into external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val album = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/Camera")
        // Files already in the album are noted, so only new ones count. orEmpty covers a missing
        // folder, where listFiles gives null.
        val before = album.listFiles().orEmpty().toSet()
        screens.start(MeteorAboutActivity::class.java)

        DownloadHelper.downLoadContentMultiMedia(contentId)
        var saved: List<File> = emptyList()
        screens.waitUntil("the picture to be saved") {
            // A new file counts once its length equals the uploaded PNG's. The byte comparison
            // after the wait checks its content.
            saved = album.listFiles().orEmpty().filter { it !in before && it.length() == pictureBytes.size.toLong() }
            saved.isNotEmpty()
        }
        assertArrayEquals(pictureBytes, saved.single().readBytes())
    }

    /** Sharing inside the app offers the people the user follows. */
    @Test
    fun innerShareOffersFollowedUsers() {
        val friend = TestLogin.login("13900000078")
        TestLogin.login()
        // The logged-in user follows the friend, which should put the friend in the in-app share
        // list.
        runBlocking { Http.createService(FollowApi::class.java).follow(friend.uid) }
        screens.start(MeteorAboutActivity::class.java)

        InnerShareFragment.openFragment("content", contentId)
        val page = screens.next(CommonShowFmActivity::class.java)
        screens.waitUntil("the followed user") {
            val list = page.supportFragmentManager.fragments.filterIsInstance<InnerShareFragment>().firstOrNull()
            // Reading the adapter can fail while the list is not ready. runCatching turns that
            // into an empty list, so the wait keeps polling.
            runCatching { list!!.getAdapter().models }.getOrDefault(emptyList())
                .any { (it as? UserInnerShareItem)?.mUserLiteModel?.uid == friend.uid }
        }
    }

    /**
     * On the co-editor list of their own favorite, the owner's invite opens the share sheet
     * with the backend's invitation; the invitation sent on WeChat is reported for that favorite.
     */
    @Test
    fun inviteCoEditorsOnWeChat() {
        // The owner's uid is passed to the co-editor list, so the list treats the viewer as the
        // owner.
        val owner = TestLogin.login("13900000079")
        val favorites = Http.createService(CollectionApi::class.java)
        runBlocking { favorites.favoriteCreate(title = "一起收藏") }
        val favoriteId = runBlocking { favorites.getUserFavorites() }.data!!.lists.single { it.title == "一起收藏" }.id
        val host = screens.start(MeteorAboutActivity::class.java)

        FavoriteCooperateListFragment.start(host, favoriteId, null, owner.uid)
        val page = screens.next(CommonShowFmActivity::class.java)
        val list = page.supportFragmentManager.fragments.filterIsInstance<FavoriteCooperateListFragment>().single()
        var invite: View? = null
        screens.waitUntil("the invite row and the invitation") {
            // The invite row is the child whose view holder is a CooperateViewHolder, looked up
            // only once hasItemComposer is true. The wait also needs the view model's shareInfo,
            // so the tap opens the sheet with the invitation.
            invite = list.takeIf { it.hasItemComposer() }?.getRecyclerView()?.let { rows ->
                rows.children.firstOrNull { rows.getChildViewHolder(it) is CooperateItem.CooperateViewHolder }
            }
            invite != null && list.viewModel.shareInfo != null
        }
        tap(invite!!)
        tap(channel(page, "微信"))

        screens.waitUntil("the invitation to be reported") {
            // The invitation is recorded with scene "invite_friend_to_board" and the favorite's
            // id.
            shares.any { it["scene"] == "invite_friend_to_board" && it["target_id"] == favoriteId && it["channel"] == "weixin" }
        }
    }

    /** The share sheet of a content, as the content screen opens it. */
    private fun openShareSheet(host: FragmentActivity) =
        MeteorShareOrInviteDialogFragment.showShareDialog(host, "content", contentId, "", 1, null, 0, 0, "content_info_v2") {}

    /** The share sheet, in the screen's fragment manager or in one of its fragments' own. */
    private fun sheet(host: FragmentActivity): MeteorShareOrInviteDialogFragment? {
        // Collects each fragment and, recursively, every fragment in its child manager, so a sheet
        // shown from inside a fragment is also found.
        fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }
        return all(host.supportFragmentManager.fragments).filterIsInstance<MeteorShareOrInviteDialogFragment>().firstOrNull()
    }

    /** The screen's button with this id, once it has its click. */
    private fun button(page: FragmentActivity, id: Int): View {
        // Waits until the view has a click listener, since performClick before then would do
        // nothing.
        screens.waitUntil("the button") { page.findViewById<View>(id)?.hasOnClickListeners() == true }
        return page.findViewById(id)
    }

    /** The row of the share sheet's channel with this label, once the sheet shows it. */
    private fun channel(host: FragmentActivity, label: String): View {
        var row: View? = null
        screens.waitUntil("the $label channel") {
            val list = sheet(host)?.view?.findViewById<RecyclerView>(R.id.rv_option_list_one)
            val adapter = list?.adapter as? ItemAdapter
            // Checks only the rows the RecyclerView has laid out. Each row is mapped to its
            // adapter item and matched on the InviteCooperateItem option's name.
            row = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }.firstOrNull {
                (adapter?.getItem(list!!.getChildAdapterPosition(it)) as? InviteCooperateItem)?.mOption?.name == label
            }
            row != null
        }
        return row!!
    }

    private fun tap(view: View) {
        // settle follows the click so the work the click posts can run before the next step.
        view.performClick()
        screens.settle()
    }

    private lateinit var pictureBytes: ByteArray

    private fun picture(): String {
        val png = ByteArrayOutputStream()
        // An 8×8 bitmap filled with one colour. PNG is lossless, so the quality value of 100 has
        // no effect.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFC7B370.toInt()) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        pictureBytes = png.toByteArray()
        // The returned string is what the publish request sends as "image".
        return TestBackend.backend.storeFile(pictureBytes, "sunset.png")
    }
}
