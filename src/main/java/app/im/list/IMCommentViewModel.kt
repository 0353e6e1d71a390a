/*
 * Loads the list of comment interactions and sends replies to them. Each read of pagingState
 * builds a new ListState whose loader fetches the interactions and wraps each one in a
 * CommentItemController. The two reply methods run in viewModelScope and report back only through
 * callbacks, so callers must set these before calling. replyPost reports through replyListener;
 * replyPublish reports through commentResultCallback and then commentCallback.
 */
package app.im.list

import androidx.lifecycle.viewModelScope
import app.social.api2.CommentService
import app.im.newsitem.CommentItemController
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.ActivityUtils
import app.network.Http
import app.util.ResourceUtils
import com.zenmerex.im.R
import com.zenmerex.im.model.ContentApiV2
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.BaseModel
import kotlinx.coroutines.launch

class IMCommentViewModel : IMCommonViewModel() {

    var commentResultCallback: ((BaseModel<ContentApiV2.Comment>) -> Unit)? = null

    var commentCallback: ((ContentApiV2.Comment) -> Unit)? = null

    var replyListener: ((BaseModel<Any?>) -> Unit)? = null

    /**
     * A getter, not a stored value, so every read returns a new state with its own loader.
     */
    override val pagingState: ListState get() {
        return ListState().apply {
            // One column.
            columnCount = 1
            ActivityUtils.loadRepository(this) {
                renewRequestId()
                val api = createService(IMApi::class.java)

                // The empty map sends no query parameters. If data or lists is null, the !! throws
                // a NullPointerException inside the loader.
                api.getNewsInteracts(LinkedHashMap()).data?.lists?.map {
                    CommentItemController(it, this@IMCommentViewModel)
                }?.toMutableList()!!
            }
            // Each scroll callback attaches the load-more listener to the scrolled list.
            scrollCallback = {
                it.attachLoadMoreListener()
            }
            config = EmptyInfo(emptyInfo = ResourceUtils.getString(R.string.meteor_empty_im_comment))
        }
    }

    /**
     * 发布回复
     */
    fun replyPost(targetId: String, content: String, targetType: String, atUsers: String) {
        viewModelScope.launch {
            val api = Http.instance.createService(CommentService::class.java)
            val model = api.publishReply(content, targetId, targetType, atUsers)
            // A null response is ignored, so replyListener is never told of a failed reply.
            if (model != null) {
                replyListener?.invoke(model)
            }
        }
    }

    /**
     * 通过 ContentApiV2 发布回复
     */
    fun replyPublish(targetId: String, content: String, targetType: String, atUsers: String, extra: String?) {
        viewModelScope.launch {
            val api = Http.instance.createService(ContentApiV2::class.java)
            // A null extra is sent as an empty string.
            val model = api.replyPublish(targetId, targetType, content, atUsers, extra ?: "")
            if (model != null) {
                commentResultCallback?.invoke(model)
            }
            // This runs after commentResultCallback and only when the response has data, so a
            // response without a comment reaches only the first callback.
            model?.data?.let { commentCallback?.invoke(it) }
        }
    }
}
