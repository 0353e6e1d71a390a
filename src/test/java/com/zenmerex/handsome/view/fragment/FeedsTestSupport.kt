package com.zenmerex.handsome.view.fragment

import app.chat.switchmap.FullContentController
import app.network.Http
import app.upload.task.CollectionServerPostTask
import com.zenmerex.account.Screens
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.TestBackend
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.scheme.SchemeDispatcher
import kotlinx.coroutines.runBlocking

/** Set-up the feeds tests make as a user would: a picture published as the logged-in user, and its detail opened. */
object FeedsTestSupport {
    /** Publishes a picture with this description (in these topics); returns its content id. */
    fun publishPicture(description: String, topicId: String = ""): String = runBlocking {
        val image = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "$description.jpg")
        Http.createService(CollectionServerPostTask.PublishApi::class.java)
            .publish(mutableMapOf("content_type" to "1", "image" to image, "description" to description,
                "width" to "300", "height" to "400", "topic_ids" to topicId))
            .data!!.getAsJsonObject("content").get("id").asString
    }

    /**
     * Opens a content's detail through its link, from a screen of the app whose services are
     * registered, and waits until the content shows; returns the detail and the content's row.
     */
    fun openDetail(screens: Screens, id: String): Pair<PictureDetailActivity, FullContentController> {
        HandSomeApplication.pendingAction?.invoke()
        screens.start(MeteorAboutActivity::class.java)
        SchemeDispatcher.dispatch("handsome://content?id=$id")
        val page = screens.next(PictureDetailActivity::class.java)
        var shown: FullContentController? = null
        screens.waitUntil("the content in its detail") {
            val full = page.supportFragmentManager.findFragmentByTag("ContentFullFragment") as? ContentFullFragment
            shown = full?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<FullContentController>()?.singleOrNull()
            shown?.currentHolder != null
        }
        return page to shown!!
    }
}
