package com.syverio.aiboyfriend

import com.syverio.aiboyfriend.AiTestSupport.app
import com.syverio.aiboyfriend.view.fragment.Cocos2dH5Fragment
import com.zenmerex.base.CommonShowFmActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wendu.dsbridge.DWebView

/** BF-13: an H5 mini-scene opens in the companion's H5 page. */
@RunWith(RobolectricTestRunner::class)
class Cocos2dH5PageTest {
    @Before
    fun setUp() = AiTestSupport.startApp()

    @Test
    fun aSceneOpensInTheH5Page() {
        val scene = "https://m.service.example/ai/family?lover_id=7"
        Cocos2dH5Fragment.open(scene)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CommonShowFmActivity::class.java.name, intent.component?.className)

        val page = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).setup().get()
        AiTestSupport.idle()
        val web = page.findViewById<DWebView>(R.id.wv_unity_h5_info)
        assertEquals(scene, shadowOf(web).lastLoadedUrl)
    }
}
