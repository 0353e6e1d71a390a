package com.zenmerex.account

import android.view.View
import android.widget.EditText
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.account.view.activity.UserIntroActivity
import com.zenmerex.account.view.fragment.UserBirthdayFragment
import com.zenmerex.base.CommonShowFmActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val screens = Screens()

    /** AC-11: the introduction and the birthday edited in their screens are saved and shown. */
    @Test
    fun editIntroductionAndBirthday() {
        TestLogin.login("13600000011")
        val host = screens.start(MeteorAboutActivity::class.java)

        UserIntroActivity.startActivity(host, "", true)
        val intro = screens.next(UserIntroActivity::class.java)
        intro.findViewById<EditText>(R.id.input_desc_et).setText("喜欢拍照")
        intro.findViewById<View>(R.id.toolbar_right_tv).performClick()
        screens.waitUntil("the saved introduction") { AccountInitializer.currentUser?.sign == "喜欢拍照" }

        UserBirthdayFragment.launch()
        val birthday = screens.next(CommonShowFmActivity::class.java)
        birthday.findViewById<View>(R.id.tv_show_age).performClick()
        birthday.findViewById<View>(R.id.tv_h5_custom_action).performClick()
        screens.waitUntil("the saved birthday") { AccountInitializer.currentUser?.birthday == "2000-06-01" }
        assertEquals(4, AccountInitializer.currentUser!!.show!!.show_type_birthday)
    }
}
