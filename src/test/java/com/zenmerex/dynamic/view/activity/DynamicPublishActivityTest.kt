/*
 * Robolectric tests for DynamicPublishActivity against the test backend: picture, topic, PK and
 * score posts, plus the editing of score dimension rows. A test fills the screen's fields and puts
 * media straight into the activity's viewModel2 in place of the album, then presses publish. It
 * then polls the backend, or the posts tab's feed, for the result. PK and score tests open the
 * posts tab before publishing, so that only the tab's refresh after the upload can show the post.
 * They then bind that post's card by hand and vote or score on it.
 */
package com.zenmerex.dynamic.view.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import app.dynamic.scoreitem.DynamicScoreItemController
import app.dynamic.scoreitem.PkItemController
import app.network.Http
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.dynamic.view.fragment.PublishTopicFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.view.fragment.HomeDynamicFragment
import com.zenmerex.router.album.LocalMedia
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** A picture post goes up from the publish screen with its text. */
@RunWith(RobolectricTestRunner::class)
class DynamicPublishActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        // Clears the session so that no login carries over into the next test.
        Http.deviceToken = null
    }

    @Test
    fun picturePostGoesUpWithItsText() {
        val me = TestLogin.login("13800009999").uid
        val activity = Robolectric.buildActivity(DynamicPublishActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextTextMultiLine).setText("the first post of the day")
        // what the album hands back: one picture
        val file = File(app.cacheDir, "post.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Stands in for the album: the picture goes straight into the view model's list, with its
        // path, type and size set.
        activity.viewModel2.graphicMedias.value!!.add(LocalMedia().apply {
            path = file.path; realPath = file.path; mimeType = "image/jpeg"; width = 8; height = 8
        })
        activity.publishBtn.performClick()

        var posts = JSONArray()
        // Polls the author's post list until the upload reaches the server.
        TestBackend.waitUntil("the post on the server", 30_000) {
            posts = PostsTestSupport.call("/v1/user/post/lists", "remote_id" to me).getJSONObject("data").getJSONArray("lists")
            posts.length() > 0
        }
        assertEquals("the first post of the day", posts.getJSONObject(0).getString("description"))
        // The activity finishes once the post has been sent.
        assertTrue(activity.isFinishing)
    }

    /** A post published from a topic page goes up in that topic. */
    @Test
    fun postFromATopicPageGoesUpInThatTopic() {
        val me = TestLogin.login("13800009696").uid
        // The topic is created on the backend first; its id is read from data.topic.id.
        val topic = PostsTestSupport.call("/v1/topic/create", "title" to "周末穿搭").getJSONObject("data").getJSONObject("topic").getString("id")
        // as the topic page's publish button opens it
        val intent = Intent(app, DynamicPublishActivity::class.java).putExtra("topic_id", topic).putExtra("topic_name", "周末穿搭")
        val activity = Robolectric.buildActivity(DynamicPublishActivity::class.java, intent).setup().get()
        val topics = activity.supportFragmentManager.findFragmentById(R.id.topic_fragment) as PublishTopicFragment
        // The topic passed in the intent must end up as the only selected topic before publishing.
        TestBackend.waitUntil("the topic selected") { topics.getSelectedTopicIds() == listOf(topic) }
        activity.findViewById<EditText>(R.id.editTextTextMultiLine).setText("my weekend outfit")
        activity.viewModel2.graphicMedias.value!!.add(picture(4))
        activity.publishBtn.performClick()

        var posts = JSONArray()
        TestBackend.waitUntil("the post in the topic", 30_000) {
            posts = PostsTestSupport.call("/v1/topic/post/lists", "topic_id" to topic).getJSONObject("data").getJSONArray("lists")
            posts.length() > 0
        }
        // The topic's list holds only this post, so its first entry must be by this user.
        assertEquals(me, posts.getJSONObject(0).getString("author_id"))
    }

    /** A PK post goes up from the publish screen, shows in the posts tab, and a vote on it counts. */
    @Test
    fun pkPostShowsInThePostsTabAndTakesAVote() {
        TestLogin.login("13800009898")
        // Opened and loaded before publishing, as postsTab requires.
        val feed = postsTab()

        val activity = Robolectric.buildActivity(DynamicPublishActivity::class.java).setup().get()
        // Switches the screen to a PK post, with two text fields and a pair of pictures.
        activity.findViewById<TextView>(R.id.pk_tv).performClick()
        // the PK type picker: 萌宠
        activity.findViewById<TextView>(R.id.type_selected_tv).performClick()
        // The type picker dialog shows asynchronously and is found by its tag.
        TestBackend.waitUntil("the type picker") { activity.supportFragmentManager.findFragmentByTag("PkTypeSelectorDiaolog") != null }
        val picker = activity.supportFragmentManager.findFragmentByTag("PkTypeSelectorDiaolog")!!.requireView()
        picker.findViewById<RadioButton>(R.id.private_radiobutton2).performClick()
        picker.findViewById<View>(R.id.perform_btn).performClick()
        activity.findViewById<EditText>(R.id.editTextTextMultiLine).setText("which one suits me better")
        activity.findViewById<EditText>(R.id.editTextTextMultiLine1).setText("red")
        activity.findViewById<EditText>(R.id.editTextTextMultiLine2).setText("blue")
        // what the album hands back for the two slots
        activity.viewModel2.selectedPair.value = picture(1) to picture(2)
        activity.publishBtn.performClick()
        // Checked right after the click: the screen finishes without waiting for the upload.
        assertTrue(activity.isFinishing)

        // The same models list is read on each poll, so the new post must be added to this list
        // for the wait to end.
        val models = feed.getAdapter().models
        TestBackend.waitUntil("the PK post in the posts tab", 30_000) {
            models.any { it is PkItemController && it.model.description == "which one suits me better" }
        }
        val position = models.indexOfFirst { it is PkItemController && it.model.description == "which one suits me better" }
        val postId = (models[position] as PkItemController).model.post_id
        // The card is created and bound by hand at the post's position, so it can be clicked
        // without scrolling the feed.
        val card = feed.getAdapter().createViewHolder(feed.getRecyclerView(), feed.getAdapter().getItemViewType(position))
        feed.getAdapter().bindViewHolder(card, position)
        val binding = (card as PkItemController.PkViewHolder).binding
        // Votes for the second option.
        binding.textTextMultiLine2.performClick()

        // With one vote, cast for the second option, that option's rate shows 100%.
        TestBackend.waitUntil("the vote counted") { binding.scaleIndicatorRateTv2.text.toString() == "100%" }
        val post = PostsTestSupport.call("/v1/post/info", "post_id" to postId).getJSONObject("data").getJSONObject("post")
        assertEquals(2, post.getInt("category"))
        val rate = post.getJSONObject("post_rate")
        assertEquals(1, rate.getInt("user_total"))
        // Worked example: one voter for the second option gives scores [0,1].
        assertEquals("[0,1]", rate.getJSONArray("scores").toString())
    }

    /** A score post goes up from the publish screen with its dimensions, and a score on its card counts. */
    @Test
    fun scorePostShowsInThePostsTabAndTakesAScore() {
        TestLogin.login("13800009797")
        val feed = postsTab()

        val activity = Robolectric.buildActivity(DynamicPublishActivity::class.java).setup().get()
        // Switches the screen to a score post, whose dimensions are typed in rows of
        // dimensionality_input_container.
        activity.findViewById<TextView>(R.id.score_tv).performClick()
        activity.findViewById<EditText>(R.id.editTextTextMultiLine).setText("rate my new haircut please")
        activity.findViewById<EditText>(R.id.dimensionality_input_edit).setText("发型")
        // Adds a second row at index 1, which the next step fills in.
        activity.findViewById<View>(R.id.add_dimensionality_btn).performClick()
        val inputs = activity.findViewById<ViewGroup>(R.id.dimensionality_input_container)
        inputs.getChildAt(1).findViewById<EditText>(R.id.dimensionality_input_edit).setText("气质")
        // what the album hands back
        activity.viewModel2.scoreMedias.value = mutableListOf(picture(3))
        activity.publishBtn.performClick()
        assertTrue(activity.isFinishing)

        val models = feed.getAdapter().models
        TestBackend.waitUntil("the score post in the posts tab", 30_000) {
            models.any { it is DynamicScoreItemController && it.dynamic.description == "rate my new haircut please" }
        }
        val position = models.indexOfFirst { it is DynamicScoreItemController && it.dynamic.description == "rate my new haircut please" }
        val postId = (models[position] as DynamicScoreItemController).dynamic.post_id
        val card = feed.getAdapter().createViewHolder(feed.getRecyclerView(), feed.getAdapter().getItemViewType(position))
        feed.getAdapter().bindViewHolder(card, position)
        val binding = (card as DynamicScoreItemController.ViewHolder).binding
        // the first dimension's slider moved to 8; the second stays at its starting 5
        binding.scoreShowContainerLl.getChildAt(0).findViewById<SeekBar>(R.id.large_seek_bar).progress = 7
        binding.scoreTriggerBtn.performClick()

        // The user's own score becomes visible once the score has been counted.
        TestBackend.waitUntil("the score counted") { binding.myScoreTv.visibility == View.VISIBLE }
        val post = PostsTestSupport.call("/v1/post/info", "post_id" to postId).getJSONObject("data").getJSONObject("post")
        // The dimensions are kept in the order the rows were filled.
        assertEquals("[\"发型\",\"气质\"]", post.getJSONArray("options").toString())
        assertEquals("[8,5]", post.getJSONObject("post_rate").getJSONArray("scores").toString())
        assertEquals(1, post.getJSONObject("post_rate").getInt("user_total"))
    }

    /** After the middle of three dimension rows is removed, the last row's text fills its own slot. */
    @Test
    fun dimensionTypedAfterTheMiddleRowIsRemoved() {
        // No login is needed: only the view model's dimension list is checked.
        val activity = Robolectric.buildActivity(DynamicPublishActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.score_tv).performClick()
        val inputs = activity.findViewById<ViewGroup>(R.id.dimensionality_input_container)
        inputs.getChildAt(0).findViewById<EditText>(R.id.dimensionality_input_edit).setText("发型")
        activity.findViewById<View>(R.id.add_dimensionality_btn).performClick()
        inputs.getChildAt(1).findViewById<EditText>(R.id.dimensionality_input_edit).setText("气质")
        activity.findViewById<View>(R.id.add_dimensionality_btn).performClick()
        // Held before the removal, because the last row then moves to index 1.
        val last = inputs.getChildAt(2)
        inputs.getChildAt(1).findViewById<View>(R.id.dimensionality_remove_btn).performClick()
        last.findViewById<EditText>(R.id.dimensionality_input_edit).setText("穿搭")
        // Worked example: the rows 发型, 气质 and an empty one, with 气质 removed and 穿搭 typed into the
        // former last row, leave the list [发型, 穿搭].
        assertEquals(listOf("发型", "穿搭"), activity.viewModel2.scoreDimension.value)
    }

    /**
     * The posts tab of the home screen, as the main screen shows it, switched to its newest posts:
     * a new post comes first there, while its hottest posts put it after every post that other
     * tests liked, commented or rated.
     */
    private fun postsTab(): DynamicFeedFragment {
        // Runs the module start that the app's Application runs, before the tab is built.
        DynamicInitializer().coldStart(app)
        // CommonShowFmActivity hosts the fragment named in its "fragment_name" extra.
        val intent = Intent(app, CommonShowFmActivity::class.java).putExtra("fragment_name", HomeDynamicFragment::class.java.name)
        val page = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).create().start().resume().get()
        val tab = page.supportFragmentManager.fragments.filterIsInstance<HomeDynamicFragment>().single()
        val feed = tab.childFragmentManager.findFragmentById(R.id.fragment_container_view) as DynamicFeedFragment
        // The first load must settle before the tab is switched to its newest posts.
        PostsTestSupport.waitUntilLoaded(feed, "the posts tab")
        tab.requireView().findViewById<TextView>(R.id.newest_tv).performClick()
        // loaded before the post goes up, so that only the tab's refresh on the post's upload shows it
        PostsTestSupport.waitUntilLoaded(feed, "the newest posts")
        return feed
    }

    /**
     * Each seed gets its own file, with bytes it * seed; for example, seed 2 writes 0, 2, 4 … 126,
     * so pictures with different seeds differ in content.
     */
    private fun picture(seed: Int) = LocalMedia().apply {
        val file = File(app.cacheDir, "pk-$seed.jpg").apply { writeBytes(ByteArray(64) { (it * seed).toByte() }) }
        path = file.path
        realPath = file.path
        mimeType = "image/jpeg"
        width = 8
        height = 8
    }
}
