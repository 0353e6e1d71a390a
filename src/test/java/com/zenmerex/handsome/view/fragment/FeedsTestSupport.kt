package com.zenmerex.handsome.view.fragment

import app.network.Http
import app.upload.task.CollectionServerPostTask
import com.zenmerex.handsome.TestBackend
import kotlinx.coroutines.runBlocking

/** Set-up the feeds tests make as a user would: a picture published as the logged-in user. */
object FeedsTestSupport {
    /** Publishes a picture with this description (in these topics); returns its content id. */
    fun publishPicture(description: String, topicId: String = ""): String = runBlocking {
        val image = TestBackend.backend.storeFile(ByteArray(16) { it.toByte() }, "$description.jpg")
        Http.createService(CollectionServerPostTask.PublishApi::class.java)
            .publish(mutableMapOf("content_type" to "1", "image" to image, "description" to description,
                "width" to "300", "height" to "400", "topic_ids" to topicId))
            .data!!.getAsJsonObject("content").get("id").asString
    }
}
