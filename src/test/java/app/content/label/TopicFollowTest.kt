/*
 * Drives TopicDetailsViewModel's follow against the test backend. Each (follow, ok) callback is
 * recorded, and the test waits for the count to grow before the next call so calls don't overlap.
 * After each phase it checks the server's followed list.
 */
package app.content.label

import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.Topic2Api
import com.zenmerex.handsome.model.TopicApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The topic page's follow button follows and unfollows its topic, which then shows in (and
 * leaves) the user's followed topics; unfollowing a topic not followed fails.
 */
@RunWith(RobolectricTestRunner::class)
class TopicFollowTest {

    private fun followed(): List<String> = runBlocking {
        Http.createService(Topic2Api::class.java).fetchFollowedTopics(emptyMap()).data!!.lists.map { it.id }
    }

    @Test
    fun followThenUnfollowATopic() {
        TestLogin.login("13800138508")
        // A freshly created topic, so the followed list should hold only it after the follow.
        val topic = runBlocking { Http.createService(TopicApi::class.java).createTopic("关注话题").data!!.topic.id }
        val page = TopicDetailsViewModel().apply { topicId = topic }
        val results = mutableListOf<Pair<Boolean, Boolean>>()
        page.followCallback = { follow, ok -> results += follow to ok }

        page.followOptionTopic(true)
        TestBackend.waitUntil("the follow") { results.size == 1 }
        assertEquals(listOf(topic), followed())

        page.followOptionTopic(false)
        TestBackend.waitUntil("the unfollow") { results.size == 2 }
        page.followOptionTopic(false)
        TestBackend.waitUntil("the second unfollow") { results.size == 3 }

        // The third call unfollows a topic no longer followed, so its callback reports failure as
        // (false, false).
        assertEquals(listOf(true to true, false to true, false to false), results)
        assertEquals(emptyList<String>(), followed())
    }
}
