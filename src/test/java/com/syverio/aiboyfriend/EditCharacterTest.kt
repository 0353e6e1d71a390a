package com.syverio.aiboyfriend

import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.network.Http
import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.fragment.EditCharacterFragment
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** BF-07: the personality test: the answers picked give the companion his character and what he calls you. */
@RunWith(RobolectricTestRunner::class)
class EditCharacterTest {
    @Before
    fun setUp() {
        AiTestSupport.startApp()
        Http.deviceToken = TestBackend.backend.openSession("ai-character")
    }

    @Test
    fun theAnswersGiveHimHisCharacter() {
        val lover = runBlocking { Http.createService(AiBoyFriendApi::class.java).loverCreate2d(101)?.data!!.lover!! }
        val intent = Intent(app, CommonShowFmActivity::class.java)
            .putExtra("fragment_name", EditCharacterFragment::class.java.name)
            .putExtra("extra_not_title", true)
        val controller = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).create()
        // the companion whose character is edited, as the making steps hand it on
        val steps = ViewModelProvider(controller.get())[VerifyAiBoyFriendViewModel::class.java].apply { this.lover = lover }
        val activity = controller.start().postCreate(null).resume().visible().get()
        val pager = activity.findViewById<ViewPager2>(R.id.question_container)
        TestBackend.waitUntil("the questions") { pager.adapter?.itemCount == 4 }

        fun page(): ViewGroup {
            AiTestSupport.layOut(activity)
            return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView as ViewGroup
        }
        // answers 3, 3 and 1: the calm one twice, and "宝贝" as the name he calls you
        for (answer in listOf(2, 2, 0)) {
            page().findViewById<ViewGroup>(R.id.ll_question_options).getChildAt(answer).performClick()
        }
        val profile = page()
        profile.findViewById<EditText>(R.id.et_nickname).setText("阿澈二号")
        profile.findViewById<android.view.View>(R.id.tv_submit).performClick()

        TestBackend.waitUntil("the character") { steps.pageStep.value == 4 }
        assertEquals("成熟稳重", steps.lover?.character)
        assertEquals("宝贝", steps.lover?.call_you_name)
        assertEquals("阿澈二号", steps.lover?.nickname)
    }
}
