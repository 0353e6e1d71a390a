/*
 * Robolectric test for the featured-video page opened through IDiscover. Two videos are published
 * and the second is liked. The test then checks that the page's SiftVideoItem models list both of
 * them, with the liked one first.
 */
package com.zenmerex.discover

import app.discover.cards.SiftVideoItem
import app.network.Http
import app.upload.task.CollectionServerPostTask
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.discover.view.fragment.SiftVideoFragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.router.discover.IDiscover
import com.zenmerex.router.loadServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeaturedVideosTest {
    private val screens = Screens()

    /**
     * Opened through the IDiscover service: the featured-video page lists the
     * videos the backend features, the most liked first.
     */
    @Test
    fun featuredVideosListed() {
        TestLogin.login()
        val plain = publishVideo("海边")
        val liked = publishVideo("日落")
        runBlocking { Http.createService(ContentApi::class.java).contentLike(liked) }
        screens.start(MeteorAboutActivity::class.java)

        loadServer(IDiscover::class.java).startFeaturedVideos()
        val page = screens.next(CommonShowFmActivity::class.java)
        var shown = listOf<String>()
        screens.waitUntil("the featured videos") {
            val list = page.supportFragmentManager.fragments.filterIsInstance<SiftVideoFragment>().firstOrNull()
            // Re-read on every poll, because the fragment and its models may not exist yet;
            // orEmpty() turns a missing list into an empty one.
            shown = list?.getAdapter()?.models?.filterIsInstance<SiftVideoItem>()?.map { it.list.id }.orEmpty()
            shown.containsAll(listOf(plain, liked))
        }
        // Other featured videos may be listed too, so only these two are kept before comparing
        // their order.
        assertEquals(listOf(liked, plain), shown.filter { it == plain || it == liked })
    }

    private fun publishVideo(description: String): String = runBlocking {
        // content_type "2" with a "video" field and a duration publishes a video; the id is read
        // from data.content.id in the reply.
        val video = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "$description.mp4")
        Http.createService(CollectionServerPostTask.PublishApi::class.java)
            .publish(mutableMapOf("content_type" to "2", "video" to video, "description" to description, "duration" to "12"))
            .data!!.getAsJsonObject("content").get("id").asString
    }
}
