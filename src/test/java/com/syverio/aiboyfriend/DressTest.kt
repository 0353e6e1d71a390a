/*
 * Walks the outfit flow end to end. A companion is created, and the dress screen is started
 * through the router service. An outfit that is not for couples is tapped in the outfit list, and
 * its composite page must show that outfit's title. Pressing its trigger must open a preview
 * screen whose content JSON carries the outfit's image URL. Each step takes the next
 * CommonShowFmActivity from Screens and then searches the nested fragment managers, because the
 * list and the composite content are child fragments of the hosted fragment.
 */
package com.syverio.aiboyfriend

import android.view.View
import android.widget.TextView
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.fragment.DressCompositeContentFragment
import com.syverio.aiboyfriend.view.fragment.DressContentFragment
import com.syverio.aiboyfriend.view.fragment.DressContentPreviewFragment
import com.syverio.aiboyfriend.view.fragment.DressListsFragment
import com.syverio.aiboyfriend.view.item.DressItemModel
import com.zenmerex.account.Screens
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The companion is dressed in an outfit picked from the outfit lists, and the finished picture is shown. */
@RunWith(RobolectricTestRunner::class)
class DressTest {
    private val screens = Screens()

    @Test
    fun heIsDressedInAPickedOutfit() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-dress")
        val lover = runBlocking { Http.createService(AiBoyFriendApi::class.java).loverCreate2d(101) }.data!!.lover!!
        AiBoyFriendInitializer().coldStartForUserAgreement(app)
        loadServer(IAiBoyFriend::class.java).startBoyFriendDress(lover.lover_id)

        val lists = screens.next(CommonShowFmActivity::class.java)
        val page = lists.supportFragmentManager.fragments.filterIsInstance<DressListsFragment>().single()
        var outfits: DressContentFragment? = null
        screens.waitUntil("the outfits") {
            outfits = page.childFragmentManager.fragments.filterIsInstance<DressContentFragment>().firstOrNull()
            outfits?.hasItemComposer() == true && outfits!!.getRecyclerView().childCount > 1
        }
        // one for him alone (an outfit for two needs your photo too)
        val index = outfits!!.getAdapter().models.indexOfFirst { it is DressItemModel && !it.dress.is_cp }
        val outfit = (outfits!!.getAdapter().models[index] as DressItemModel).dress
        // findViewHolderForAdapterPosition is used instead of getChildAt because the solo outfit
        // need not be the first row. It returns null if that row is not laid out.
        outfits!!.getRecyclerView().findViewHolderForAdapterPosition(index)!!.itemView.performClick()

        val composite = screens.next(CommonShowFmActivity::class.java)
        var dressing: DressCompositeContentFragment? = null
        screens.waitUntil("the outfit's page") {
            // Several content fragments can exist in the composite page, so only the resumed one,
            // the one on screen, is taken.
            dressing = composite.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<DressCompositeContentFragment>().firstOrNull { it.isResumed }
            dressing?.view != null
        }
        assertEquals(outfit.title, dressing!!.requireView().findViewById<TextView>(R.id.title_tv).text.toString())
        dressing!!.requireView().findViewById<View>(R.id.dress_trigger_btn).performClick()

        val result = screens.next(CommonShowFmActivity::class.java)
        // The result screen is identified by its fragment_name extra, and the picture it shows by
        // the image_url field of its collection_content JSON.
        assertEquals(DressContentPreviewFragment::class.java.name, result.intent.getStringExtra("fragment_name"))
        assertEquals(outfit.image_url, JSONObject(result.intent.getStringExtra("collection_content")!!).getString("image_url"))
    }
}
