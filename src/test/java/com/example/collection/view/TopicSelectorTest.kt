/*
 * Opens the publish page with one local picture and opens its topic selector. The test then
 * searches a title that is not yet a topic, taps the offered row, and checks the page's chosen
 * topics against the server. Every asynchronous step is polled with TestBackend.waitUntil: the
 * recommended topics loading, the search result, the topic reaching the page and the selector
 * closing. The topics helper reads the selector's adapter afresh from its view on every call.
 */
package com.example.collection.view

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.collection.recommend.TopicSelectItem
import app.dynamic.scoreitem.TopicAdapter
import app.network.Http
import app.recycler.ItemAdapter
import com.example.collection.R
import com.example.collection.view.fragment.dialog.TopicSelectorDialogFragment
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.activity.PublishContentActivity
import com.zenmerex.router.album.LocalMedia
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * In the topic selector of the publish page, a searched title that is no topic yet is made
 * a topic when picked, and goes to the page's chosen topics.
 */
@RunWith(RobolectricTestRunner::class)
class TopicSelectorTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun searchedNewTitleIsMadeATopicAndChosen() {
        TestLogin.login("13800003090")
        // An existing topic whose title begins with the search text is made first. The search thus
        // has a real match beside the exact searched title, which is no topic yet.
        runBlocking { Http.createService(TopicApi::class.java).createTopic("新月湖") }
        val picture = LocalMedia().apply {
            // The page gets the picture through the resource_list extra; the file only holds the
            // bytes 0 to 63.
            path = File(app.cacheDir, "topic.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }.path
            realPath = path
            mimeType = "image/jpeg"
        }
        val page = Robolectric.buildActivity(PublishContentActivity::class.java, Intent(app, PublishContentActivity::class.java)
            .putParcelableArrayListExtra("resource_list", arrayListOf(picture))).setup().get()
        page.findViewById<View>(R.id.tv_collection_topic).performClick()

        var selector: TopicSelectorDialogFragment? = null
        // The search text is set only after the selector's first load has filled the list.
        TestBackend.waitUntil("the recommended topics") {
            selector = page.supportFragmentManager.findFragmentByTag("TopicSelectorDialogFragment") as TopicSelectorDialogFragment?
            selector?.view != null && topics(selector!!).models.isNotEmpty()
        }
        selector!!.requireView().findViewById<EditText>(R.id.et_topic_search).setText("新月")
        val list = selector!!.requireView().findViewById<RecyclerView>(R.id.rv_topic_list)
        var row = -1
        TestBackend.waitUntil("the new title offered") {
            // The row must match the searched text exactly, not the longer existing title.
            row = topics(selector!!).models.indexOfFirst { (it as? TopicSelectItem)?.mSelTopicInfo?.mTopic?.title == "新月" }
            // This is the same forced 1080x1920 layout as in the favorite tests, so the
            // RecyclerView binds a holder for the row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            row >= 0 && list.findViewHolderForAdapterPosition(row) != null
        }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()

        val chosen = page.findViewById<RecyclerView>(R.id.rv_add_topic).adapter as ItemAdapter
        TestBackend.waitUntil("the topic chosen on the page") { chosen.models.any { it is TopicAdapter } }
        // Calling createTopic again with the same title yields that topic. The page must hold
        // exactly one topic, with that id.
        val made = runBlocking { Http.createService(TopicApi::class.java).createTopic("新月") }.data!!.topic.id
        assertEquals(listOf(made), chosen.models.filterIsInstance<TopicAdapter>().map { it.selTopic.mTopic?.id })
        // Picking also closes the selector, polled because the dismissal may come later.
        TestBackend.waitUntil("the selector closed") { page.supportFragmentManager.findFragmentByTag("TopicSelectorDialogFragment") == null }
    }

    private fun topics(selector: TopicSelectorDialogFragment) =
        selector.requireView().findViewById<RecyclerView>(R.id.rv_topic_list).adapter as ItemAdapter
}
