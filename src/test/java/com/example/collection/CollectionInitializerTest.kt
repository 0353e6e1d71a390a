/*
 * Reaches ITopicDetails and ITopicSelector through loadServer, as other modules do, after a
 * logged-in user creates a topic with TopicApi. The test keeps the live data from
 * topicDetailLiveData, calls fetchTopicDetail, and waits for that live data to carry the title. It
 * then asks the selector to show its dialog in a bare FragmentActivity and waits for a
 * TopicSelectorDialogFragment under the tag it passed.
 */
package com.example.collection

import androidx.fragment.app.FragmentActivity
import app.network.Http
import com.example.collection.view.fragment.dialog.TopicSelectorDialogFragment
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.router.collection.ITopicSelector
import com.zenmerex.router.content.ITopicDetails
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The collection module's services as the app's start registers them: topic details hands
 * the topic fetched to its live data, and the topic selector opens its dialog.
 */
@RunWith(RobolectricTestRunner::class)
class CollectionInitializerTest {
    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun topicDetailsAndSelectorServicesServeOtherModules() {
        TestLogin.login("13800003100")
        // The id comes from the created topic in the server's answer, so the details fetch asks
        // for a topic that exists.
        val id = runBlocking { Http.createService(TopicApi::class.java).createTopic("远山") }.data!!.topic.id
        val details = loadServer(ITopicDetails::class.java)
        val topic = details.topicDetailLiveData()
        details.fetchTopicDetail(id)
        TestBackend.waitUntil("the topic's details") { topic.value?.title == "远山" }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        loadServer(ITopicSelector::class.java).showDialogFragment(host, id, "topics")
        // The dialog is not there at once, so the test polls the fragment manager for the tag
        // "topics".
        TestBackend.waitUntil("the topic selector") { host.supportFragmentManager.findFragmentByTag("topics") is TopicSelectorDialogFragment }
    }
}
