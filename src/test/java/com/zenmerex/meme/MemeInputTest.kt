package com.zenmerex.meme

import android.os.Looper
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.example.memelibs.R
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialog
import com.zenmerex.router.at.IAt
import com.zenmerex.router.registeServer
import com.zenmerex.ui.at.AtEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MemeInputTest {
    private val screens = Screens()

    /**
     * The comment input sends nothing while only blanks are typed; once there is text, send
     * hands it over without the blanks around it and closes the input.
     */
    @Test
    fun commentInputSendsTrimmedText() {
        TestLogin.startAccountModule()
        // the @ service as the app's Application registers it
        registeServer(this, IAt::class.java, object : IAt {
            val picked = MutableLiveData<Pair<String, String>>()
            override fun atFollowUserId() = picked
            override fun startAtFollow() {}
        })
        val host = screens.start(MeteorAboutActivity::class.java)
        // the input does not open for a tap that closely follows an earlier one (of an earlier test)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        var sent: String? = null
        MeteorInputTextMsgDialog.show(host, R.style.dialog_center) { text, _ -> sent = text }
        val dialog = ShadowDialog.getLatestDialog() as MeteorInputTextMsgDialog
        val input = dialog.findViewById<AtEditText>(R.id.et_input_message)!!
        val send = dialog.findViewById<View>(R.id.tv_inner_send)!!

        input.append("   ")
        send.performClick()
        assertNull(sent)
        assertTrue(dialog.isShowing)

        input.append("  你好[微笑] ")
        send.performClick()
        assertEquals("你好[微笑]", sent)
        assertEquals(false, dialog.isShowing)
    }
}
