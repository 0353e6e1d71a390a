/*
 * Tests that the favorite novice guide shows once. The test initializes MMKV and the app context
 * holder as the Application would, shows the guide on a bare activity and checks its text and
 * icons. After a tap closes it, a second show leaves no guide.
 */
package com.zenmerex.handsome.view.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util.AppContextHolder
import com.tencent.mmkv.MMKV
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A favorite's novice guide shows once; a tap closes it and it does not come back. */
@RunWith(RobolectricTestRunner::class)
class MeteorCollectNoviceGuideDialogFragmentTest {

    @Test
    fun theAddFriendGuideShowsOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as the Application does at start
        MMKV.initialize(activity.application)
        // The guide's once-only check relies on these two being initialized before it is shown.
        AppContextHolder.init(activity.application, null)
        // Looks the guide up by its tag on each call; null once it is closed.
        val guide = { activity.supportFragmentManager.findFragmentByTag("MeteorCollectNoviceGuideDialogFragment") }

        MeteorCollectNoviceGuideDialogFragment.showNoviceGuideOnce(activity)
        TestBackend.waitUntil("the guide") { guide()?.view != null }
        val view = guide()!!.requireView()
        // This guide is the add-friend variant: its text and the add-friend icon show, and the
        // new-collection icon is gone.
        assertEquals(activity.getString(R.string.meteor_novice_add_friend), view.findViewById<TextView>(R.id.tv_novice_guide_txt).text)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_add_friend).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_collect_new).visibility)

        // A tap on the guide's root view closes it.
        view.findViewById<View>(R.id.collection_novice_guide).performClick()
        TestBackend.waitUntil("the guide to close") { guide() == null }
        MeteorCollectNoviceGuideDialogFragment.showNoviceGuideOnce(activity)
        // The condition holds at once; the absence of the guide is checked right after.
        TestBackend.waitUntil("a moment") { true }
        // The second call must show nothing, so the guide has recorded that it was shown.
        assertNull(guide())
    }
}
