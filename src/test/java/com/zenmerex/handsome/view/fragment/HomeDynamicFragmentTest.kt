package com.zenmerex.handsome.view.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.dynamic.scoreitem.DynamicGraphicController
import com.zenmerex.account.TestLogin
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.TestBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeDynamicFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** HS-07: the posts tab lists the posts the backend holds, its "newest" switch reloads them newest first, and its post button opens the post editor. */
    @Test
    fun postsTabListsPostsAndSwitchesToNewest() {
        TestLogin.login()
        PostsTestSupport.publishPicturePost("第一条动态")
        PostsTestSupport.publishPicturePost("第二条动态")
        DynamicInitializer().coldStart(app)
        val intent = Intent(app, CommonShowFmActivity::class.java).putExtra("fragment_name", HomeDynamicFragment::class.java.name)
        val page = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).create().start().resume().get()
        val tab = page.supportFragmentManager.fragments.filterIsInstance<HomeDynamicFragment>().single()
        val feed = tab.childFragmentManager.findFragmentById(R.id.fragment_container_view) as DynamicFeedFragment
        fun shown() = feed.getAdapter().models.filterIsInstance<DynamicGraphicController>().map { it.dynamic.description }
        TestBackend.waitUntil("the posts in the posts tab") { shown().containsAll(listOf("第一条动态", "第二条动态")) }

        tab.requireView().findViewById<TextView>(R.id.newest_tv).performClick()
        TestBackend.waitUntil("the newest posts") { feed.arguments?.getBundle("key_params")?.getString("type") == "newest" && shown().isNotEmpty() }
        assertTrue(shown().indexOf("第二条动态") < shown().indexOf("第一条动态"))

        tab.requireView().findViewById<View>(R.id.dynamic_trigger_btn).performClick()
        TestBackend.waitUntil("the post editor") { shadowOf(app).nextStartedActivity?.component?.className == DynamicPublishActivity::class.java.name }
    }
}
