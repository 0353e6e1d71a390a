/*
 * Drives two ways of making a companion directly on their fragments. Both share the activity's
 * VerifyAiBoyFriendViewModel as the record of progress. The test sets generateType itself and then
 * reads the job, the created lover and the page step from that model. The star test picks the
 * first star, generates looks, checks that there are three candidates and confirms. The photo test
 * sets both photo URLs on the page, waits for their merge and generates from the merged picture.
 */
package com.syverio.aiboyfriend

import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.network.Http
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.fragment.GenerateAiBoyFriendByMultiPhotoFragment
import com.syverio.aiboyfriend.view.fragment.GenerateAiBoyFriendByStarFragment
import com.syverio.aiboyfriend.view.fragment.VerifyAiBoyFriendFragment
import com.syverio.aiboyfriend.view.item.StarItem
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A companion is made from a star: the star is picked, looks are generated, one is taken. */
@RunWith(RobolectricTestRunner::class)
class GenerateByStarTest {
    @Before
    fun setUp() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-star-maker")
    }

    @Test
    fun aCompanionIsMadeFromAStar() {
        val page = AiTestSupport.openPage<GenerateAiBoyFriendByStarFragment>()
        val activity = page.requireActivity()
        // The way of making it, as GenerateAiBoyFriendActivity sets it from its start: by a star.
        val steps = ViewModelProvider(activity)[VerifyAiBoyFriendViewModel::class.java].apply { generateType = 1 }

        TestBackend.waitUntil("the stars") {
            page.boyListFragment.hasItemComposer() && page.boyListFragment.getAdapter().models.isNotEmpty()
        }
        AiTestSupport.layOut(activity)
        val star = page.boyListFragment.getAdapter().models.filterIsInstance<StarItem>().first()
        page.boyListFragment.getRecyclerView().getChildAt(0).performClick()
        // The tapped child 0 is taken to show the first StarItem model, and its checked flag shows
        // the tap reached it.
        assertTrue(star.isChecked)

        page.requireView().findViewById<View>(R.id.generate_btn).performClick()
        TestBackend.waitUntil("the looks") {
            page.childFragmentManager.findFragmentByTag(VerifyAiBoyFriendFragment::class.java.simpleName)?.view != null
        }
        // The looks fragment is found by using its simple class name as the tag, and the job must
        // hold three candidates by then.
        assertEquals(3, steps.job?.candidates?.size)

        val verify = page.childFragmentManager.findFragmentByTag(VerifyAiBoyFriendFragment::class.java.simpleName)!!
        verify.requireView().findViewById<View>(R.id.confirm_button).performClick()
        TestBackend.waitUntil("the companion") { steps.lover != null }
        assertEquals(star.star.avatar_url, steps.lover?.image_url)
        // After confirming, the model's page step must have moved to 2.
        assertEquals(2, steps.pageStep.value)
    }

    /** From two photos: the picked face is kept as his face, the merge of the two as his look. */
    @Test
    fun aCompanionIsMadeFromTwoPhotos() {
        // This replaces the session opened in setUp with one of this test's own.
        Http.deviceToken = TestBackend.backend.openSession("ai-photos-maker")
        // Destructuring takes the first two style images, so the style list must hold at least
        // two, or component2 throws.
        val (face, target) = runBlocking { Http.createService(AiBoyFriendApi::class.java).styleList() }.data!!.lists.map { it.img_url!! }
        val page = AiTestSupport.openPage<GenerateAiBoyFriendByMultiPhotoFragment>()
        val steps = ViewModelProvider(page.requireActivity())[VerifyAiBoyFriendViewModel::class.java].apply { generateType = 5 }
        // the two photos as the pickers leave them
        page.faceUrl = face
        page.targetUrl = target
        // refreshPage is called because the URLs are set directly instead of through the pickers.
        page.refreshPage()

        page.requireView().findViewById<View>(R.id.confirm_composite_btn).performClick()
        TestBackend.waitUntil("the merge") { page.mixImageState?.isDone == true }
        val merged = page.mixImageState!!.imageUrl
        page.requireView().findViewById<View>(R.id.generate_tv).performClick()
        TestBackend.waitUntil("the companion") { steps.lover != null }
        // The picked face is stored as face_url, while the merged picture becomes image_url.
        assertEquals(face, steps.lover!!.face_url)
        assertEquals(merged, steps.lover!!.image_url)
    }
}
