/*
 * Creates a companion, opens the face change page on his id and picture, and taps the first effect
 * in its list. The test then waits until the keep control becomes clickable and taps it. Finally
 * it checks that the result page was started and that his photo list now holds a picture built
 * from his image URL, ending in that effect's value.
 */
package com.syverio.aiboyfriend

import android.widget.TextView
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import com.syverio.aiboyfriend.view.fragment.ChangeFaceResultFragment
import com.syverio.aiboyfriend.view.fragment.FaceChangeFragment
import com.syverio.aiboyfriend.view.item.FaceItem
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An effect is put on the companion's picture, and the result is kept among his photos. */
@RunWith(RobolectricTestRunner::class)
class FaceChangeTest {
    /**
     * This is a getter, so each use calls createService again and runs after setUp has set the
     * device token.
     */
    private val api get() = Http.createService(AiBoyFriendApi::class.java)

    @Before
    fun setUp() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-face")
    }

    @Test
    fun anEffectIsMadeAndKept() {
        val lover = runBlocking { api.loverCreate2d(102)?.data!!.lover!! }
        val page = AiTestSupport.openPage<FaceChangeFragment> {
            putExtra("key_lover", lover.lover_id)
            putExtra("key_image_url", lover.image_url)
        }
        // The list is looked up on every call, since it is a child fragment that may not be
        // attached yet.
        fun effects() = page.childFragmentManager.fragments.filterIsInstance<ConfigurableListFragment>().firstOrNull()
        TestBackend.waitUntil("the effects") {
            effects()?.let { it.hasItemComposer() && it.getAdapter().models.any { m -> m is FaceItem } } == true
        }
        AiTestSupport.layOut(page.requireActivity())
        // The first FaceItem model is taken to be the item at child 0, which is the one tapped.
        val first = effects()!!.getAdapter().models.filterIsInstance<FaceItem>().first()
        effects()!!.getRecyclerView().getChildAt(0).performClick()

        val keep = page.requireView().findViewById<TextView>(R.id.task_state_tv)
        // The keep control turning clickable is taken as the sign that the effect is ready.
        TestBackend.waitUntil("the effect") { keep.isClickable }
        keep.performClick()
        TestBackend.waitUntil("the result page") { shadowOf(app).peekNextStartedActivity() != null }

        val result = shadowOf(app).nextStartedActivity
        assertEquals(ChangeFaceResultFragment::class.java.name, result.getStringExtra("fragment_name"))
        val photos = runBlocking { api.photoList(lover.lover_id, 20)?.data!!.lists }
        // For example, an image URL u and an effect value v must give a cover that starts with u
        // and ends with beauty=v.
        assertTrue(photos.any { it.cover_url.startsWith(lover.image_url) && it.cover_url.endsWith("beauty=${first.entry.value}") })
    }
}
