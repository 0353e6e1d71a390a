/*
 * Drives the upload queue end to end under Robolectric: two feed posts are queued while logged
 * out, and the server refuses both. The test then waits for the Posts tab's banner, taps it to
 * open the task manager, logs in, retries one task and removes the other. The shared state is the
 * `queue` LiveData from IUploadProvider, and tasks are matched to rows by object identity. Login
 * has to come after the refusals and before the retry, so the retried upload carries credentials.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.view.View
import app.chat.switchmap.UploadTaskItem
import app.network.Http
import app.upload.ContentPostHelper
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.HomeDynamicFragment
import com.zenmerex.handsome.view.fragment.UploadTaskIndicateFragment
import com.zenmerex.handsome.view.fragment.UploadTaskManagerFragment
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.ServerPostEntity
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadTaskManagerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    /** Refused uploads show on the Posts tab's banner, which opens the task list; there a retry, logged in, publishes one, and a removed one leaves the queue. */
    @Test
    fun failedUploadsRetriedAndRemoved() {
        // the consent-gated start, as after the agreement
        HandSomeApplication.pendingAction?.invoke()
        // logged out, the server refuses both
        for (description in listOf("重传的动态", "删掉的动态")) {
            // The upload only needs a readable file with some bytes; each description also names
            // its own file in the cache dir.
            val file = File(app.cacheDir, "$description.jpg").apply { writeBytes(ByteArray(16) { it.toByte() }) }
            // Loop order sets queue order: the first post becomes `retried` and the second
            // `removed` below.
            ContentPostHelper.uploadFeedPosts(mapOf("post_type" to "1", "description" to description),
                listOf(LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/jpeg"; width = 10; height = 10 }))
        }
        val queue = loadServer(IUploadProvider::class.java).query()
        // Destructuring takes the first two queued entities, so the queue must hold exactly these
        // two tasks in submission order.
        val (retried, removed) = queue.value!!
        // State -1 is what the test treats as a refused upload.
        screens.waitUntil("the refusals") { retried.state == -1 && removed.state == -1 }

        // The host activity shows the fragment named by the "fragment_name" extra, here the Posts
        // tab.
        val intent = Intent(app, CommonShowFmActivity::class.java).putExtra("fragment_name", HomeDynamicFragment::class.java.name)
        val page = screens.start(CommonShowFmActivity::class.java, intent)
        val tab = page.supportFragmentManager.fragments.filterIsInstance<HomeDynamicFragment>().single()
        lateinit var banner: UploadTaskIndicateFragment
        screens.waitUntil("the banner") {
            // Until the banner fragment is attached, this returns false and polling continues.
            banner = tab.childFragmentManager.fragments.filterIsInstance<UploadTaskIndicateFragment>().firstOrNull() ?: return@waitUntil false
            banner.view?.visibility == View.VISIBLE
        }
        banner.requireView().findViewById<View>(R.id.imageView8).performClick()
        val manager = screens.next(UploadTaskManagerActivity::class.java)
        val list = manager.supportFragmentManager.fragments.filterIsInstance<UploadTaskManagerFragment>().single()
        // The row is found by identity (===) with the queued entity; if the task has left the
        // models, indexOfFirst gives -1 and the lookup yields null, as it also does for an unbound
        // row.
        fun row(task: ServerPostEntity): UploadTaskItem.UploadTaskHolder? {
            val position = list.getAdapter().models.indexOfFirst { it is UploadTaskItem && it.entity === task }
            return list.getRecyclerView().findViewHolderForAdapterPosition(position) as? UploadTaskItem.UploadTaskHolder
        }
        screens.waitUntil("both tasks listed") { row(retried) != null && row(removed) != null }

        // Logging in only now keeps both earlier uploads refused and lets the retry succeed.
        val me = TestLogin.login("13800302001")
        row(retried)!!.binding.trailIcon.performClick()
        screens.waitUntil("the retried post published and its row gone") {
            // All three must hold together: state 2, the row gone from the list, and the backend
            // feed of this user listing the description.
            retried.state == 2 && row(retried) == null && runBlocking {
                Http.createService(DynamicApi::class.java).fetchFeed("/v1/user/post/lists", mapOf("remote_id" to me.uid))
            }.data?.lists.orEmpty().any { it.description == "重传的动态" }
        }
        row(removed)!!.binding.leadIcon.performClick()
        // The removal must show both in the queue LiveData and in the list.
        screens.waitUntil("the removed task gone") { removed !in queue.value!! && row(removed) == null }
    }
}
