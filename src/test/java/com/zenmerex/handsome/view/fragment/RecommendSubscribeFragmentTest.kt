/*
 * Tests the channel editor against the test backend. channels reads the user's channels from the
 * server with a fresh model, as pairs of key and type. The test creates a topic, which shows as a
 * recommended channel, then hosts RecommendSubscribeFragment in a bare AppCompatActivity. That
 * activity's MainActivityViewModel is loaded and set to editing first. Tapping the topic's row
 * makes it the user's own channel; after edit mode is turned on, a second tap drops it again.
 */
package com.zenmerex.handsome.view.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.SubscriptionTopicItem
import app.content.label.MainActivityViewModel
import app.network.Http
import app.recycler.ItemAdapter
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.TopicApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home channel editor over the main screen adds and removes the user's channels. */
@RunWith(RobolectricTestRunner::class)
class RecommendSubscribeFragmentTest {

    private fun channels(): List<Pair<String, String>> = runBlocking {
        // A model not bound to any activity, used only to read the server's current channels.
        MainActivityViewModel().fetchSubscriptions().map { it.key to it.type }
    }

    private fun RecommendSubscribeFragment.tap(key: String) {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list)
        val adapter = list.adapter as ItemAdapter
        // Finds the row by the subscription's key; -1 leaves no holder, and the wait below then
        // times out.
        val position = adapter.models.indexOfFirst { it is SubscriptionTopicItem && it.subscription.key == key }
        // Waits until the row is bound and clickable before tapping it.
        TestBackend.waitUntil("the row of $key") { list.findViewHolderForAdapterPosition(position)?.itemView?.isClickable == true }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aRecommendedChannelTappedJoinsTheUsersChannelsAndInEditModeLeavesThem() {
        TestLogin.login("13800138501")
        val topic = runBlocking { Http.createService(TopicApi::class.java).createTopic("频道编辑").data!!.topic.id }
        // A freshly created topic starts as a recommended channel, not one of the user's.
        assertTrue(topic to "type_recommend_subscription" in channels())

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity).get(MainActivityViewModel::class.java)
        // The channels are loaded before the editor is added, so it can read them from the shared
        // model.
        runBlocking { viewModel.fetchSubscriptions() }
        // as the channel button of the Recommend tab does before the editor shows
        viewModel.editing.value = true
        val editor = RecommendSubscribeFragment()
        // commitNow attaches the editor at once, so its view exists for the wait below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        // More than two rows are required before any row is tapped.
        TestBackend.waitUntil("the channels to show") { viewModel.mySubscriptions.isNotEmpty() && editor.requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list).childCount > 2 }

        editor.tap(topic)
        TestBackend.waitUntil("the channel to be added") { viewModel.allSubscriptions.any { it.key == topic } }
        // The server now lists the topic as one of the user's own channels.
        assertTrue(topic to "type_my_subscription" in channels())

        // "编辑" turns the rows into delete buttons; a tapped own channel is dropped
        val list = editor.requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The same tap now removes the channel instead of adding it.
        editor.tap(topic)
        TestBackend.waitUntil("the channel to be removed") { viewModel.allSubscriptions.none { it.key == topic } }
        assertFalse(channels().any { it == topic to "type_my_subscription" })
        // The first channel's key is still "0" after the removal.
        assertEquals("0", channels().first().first)
    }
}
