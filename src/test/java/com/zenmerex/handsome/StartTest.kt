package com.zenmerex.handsome

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.zenmerex.account.Screens
import com.zenmerex.handsome.view.activity.ColdStartActivity
import com.zenmerex.handsome.view.activity.H5InfoActivity
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.handsome.view.activity.WelComeActivity
import com.zenmerex.handsome.view.dialog.MeteorAgreementDialogFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppArea

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val screens = Screens()
    private val appArea = TestBackend.area(AppArea::class.java)

    /** A first start asks for the privacy agreement; agreeing records it and leads to the main screen. */
    @Test
    fun agreeingLeadsToTheMainScreen() {
        // Reads the count before starting, so the later check against agreements + 1 holds however
        // many agreements earlier tests recorded.
        val agreements = appArea.privacyAgreements.get()
        val welcome = screens.start(WelComeActivity::class.java)
        lateinit var agree: View
        screens.waitUntil("the agreement") {
            val shown = welcome.supportFragmentManager.fragments.filterIsInstance<MeteorAgreementDialogFragment>()
            // The dialog and its view appear only after the start, so the lambda keeps returning
            // false until the agree button exists, and keeps it once found.
            shown.firstOrNull()?.view?.findViewById<View>(R.id.tv_agreement)?.also { agree = it } != null
        }
        agree.performClick()
        screens.next(MainActivity::class.java)
        assertTrue(MeteorAgreementDialogFragment.isAgreed())
        // Recording the agreement on the backend happens after the next screen shows, so the count
        // is polled.
        screens.waitUntil("the agreement to reach the backend") { appArea.privacyAgreements.get() == agreements + 1 }
    }

    /** The agreement's own links open their pages before the user has agreed. */
    @Test
    fun theAgreementsLinkOpensItsPage() {
        val welcome = screens.start(WelComeActivity::class.java)
        var content: TextView? = null
        screens.waitUntil("the agreement") {
            val shown = welcome.supportFragmentManager.fragments.filterIsInstance<MeteorAgreementDialogFragment>()
            content = shown.firstOrNull()?.view?.findViewById(R.id.tv_agreement_content)
            content != null
        }
        val text = content!!.text as Spanned
        // Clicks the first clickable span in the agreement text, which must open H5InfoActivity
        // without counting as agreeing.
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(content!!)
        screens.next(H5InfoActivity::class.java)
        assertFalse(MeteorAgreementDialogFragment.isAgreed())
    }

    /** A new user whom the config sends to the interest step sees the cold start screen first. */
    @Test
    fun aNewUserPicksInterestsFirst() {
        // Stores the agreement as already accepted, so the start goes past the dialog straight to
        // the routing the config picks.
        MMKV.defaultMMKV().encode("agreement_key", true)
        appArea.coldBootMode = "new_user_activate"
        try {
            screens.start(WelComeActivity::class.java)
            screens.next(ColdStartActivity::class.java)
        } finally {
            // Puts the shared mode back even if the test fails, so later tests are not sent to the
            // cold start screen.
            appArea.coldBootMode = "default"
        }
    }
}
