package app.im.helper

import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.scheme.SchemeDispatcher

suspend fun shareTopicStart(info: TopicInfo, post: Boolean) {
    val id = info.id
    var route = "handsome://topic?id=$id"
    if (post) {
        route += "&source=post"
    }
    SchemeDispatcher.dispatch(route)
}
