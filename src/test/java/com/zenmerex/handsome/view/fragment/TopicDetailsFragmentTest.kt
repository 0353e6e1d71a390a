/*
 * A Robolectric test of the topic details screen. It creates a topic through TopicApi, publishes a
 * picture under that topic and opens TopicDetailsCommonActivity. It then checks the topic's title,
 * finds the picture in a RecommendTopicFragment nested inside the page, and confirms that the
 * follow button both changes its label and records the follow on the server.
 */
package com.zenmerex.handsome.view.fragment

import android.widget.TextView
import app.chat.switchmap.ContentCardItem
import app.network.Http
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.Topic2Api
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopicDetailsFragmentTest {
    private val screens = Screens()

    /** HS topic details: the page names the topic, lists its pictures, and its button follows it. */
    @Test
    fun topicShownAndFollowed() {
        TestLogin.login()
        // The topic id returned by the server is used three times: to tag the picture, to open the
        // page and to find the follow on the server.
        val topic = runBlocking { Http.createService(TopicApi::class.java).createTopic("晚霞") }.data!!.topic.id
        val picture = FeedsTestSupport.publishPicture("今天的晚霞", topic)
        val from = screens.start(MeteorAboutActivity::class.java)

        TopicDetailsCommonActivity.startTopicDetails(from, topic)
        val page = screens.next(TopicDetailsCommonActivity::class.java)
        screens.waitUntil("the topic's name") { page.findViewById<TextView>(R.id.tv_topic_name)?.text == "#晚霞" }
        screens.waitUntil("the topic's picture") {
            // The picture list sits two fragment levels below the activity, so the fragments are
            // flattened through two childFragmentManagers. runCatching turns any exception from a
            // list whose adapter is not ready into false, and the wait polls again.
            page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<RecommendTopicFragment>()
                .any { list -> runCatching { list.getAdapter().models.filterIsInstance<ContentCardItem>().any { it.item?.id == picture } }.getOrDefault(false) }
        }

        // single() fails if the page holds no TopicDetailsFragment or more than one.
        val follow = page.supportFragmentManager.fragments.filterIsInstance<TopicDetailsFragment>().single()
            .requireView().findViewById<TextView>(R.id.tv_topic_follow)
        follow.performClick()
        screens.waitUntil("the followed label") { follow.text.toString() == "已关注" }
        // The server's followed topics must include the new topic id, so the click has to reach
        // the backend and not only change the label.
        assertTrue(runBlocking { Http.createService(Topic2Api::class.java).fetchFollowedTopics(mapOf()) }.data!!.lists.any { it.id == topic })
    }
}
