package push.manager

import com.galravan.photonim.imbase.chat.ChatSingleActivity
import com.tencent.mmkv.MMKV
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.handsome.view.activity.WelComeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val screens = Screens()

    /**
     * A tapped push opens the app's launcher with the push's link as "pushParams" (as the
     * push SDK hands it over); the start screen passes it on and the main screen routes it: a chat
     * link opens that chat.
     */
    @Test
    fun aTappedPushOpensItsChat() {
        val sender = TestLogin.login("13800007501")
        TestLogin.login("13800007502")
        MMKV.defaultMMKV().encode("agreement_key", true)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("pushParams", "handsome://chatRoom?uid=${sender.uid}")

        screens.start(WelComeActivity::class.java, launch)
        screens.next(MainActivity::class.java)
        val chat = screens.next(ChatSingleActivity::class.java)
        assertEquals(sender.uid, chat.chatWith)
    }
}
