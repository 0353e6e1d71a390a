/*
 * Builds the paged list for a single post's detail screen. On a fresh load it fetches the post,
 * reports it through onDynamicLoaded, puts a header controller chosen by post type at index 0 and
 * a spacer at index 1, then appends one item per comment. traceInfo and userId come from the post
 * fetch and are handed to every comment item, so the post must be fetched before comments are
 * parsed. Comment items share commentReply and this view model, and the comment total is published
 * through commentCount.
 */
package app.dynamic.detail

import androidx.lifecycle.MutableLiveData
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.navigation.ActivityUtils
import app.navigation.loadRepository
import app.network.Http
import app.recycler.BaseItem
import app.dynamic.scoreitem.CommentItemController
import app.dynamic.scoreitem.DynamicGraphicController
import app.dynamic.scoreitem.DynamicScoreItemController
import app.dynamic.scoreitem.IntervalItemModel
import app.dynamic.scoreitem.PkItemController
import app.util.ResourceUtils
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.dynamic.model.PostCommentApi
import com.zenmerex.dynamic.view.fragment.DynamicDetailsFragment
import com.zenmerex.router.dynamic.Dynamic

class DynamicDetailsViewModel : PagingListViewModel() {
    /**
     * Called with the fetched post before any list items are returned, and only when the response
     * succeeded and carried a post.
     */
    var onDynamicLoaded: ((Dynamic) -> Unit)? = null
    var source: String = ""
    var postId: String = ""
    val commentReply = MutableLiveData<DynamicDetailsFragment.CommentReply>()
    val commentCount = MutableLiveData<Pair<Int, Boolean>>()
    /**
     * Set on each successful fresh load and read by every CommentItemController made afterwards,
     * including on later non-fresh loads.
     */
    var traceInfo: String? = ""

    /**
     * The getter builds a new ListState on every read, so each access gets its own repository
     * lambda and config.
     */
    override val pagingState: ListState
        get() = ListState().apply {
            columnCount = 1
            enabled = false

            loadRepository {
                ActivityUtils.logObject("DynamicDetailsViewModel----------$it")
                val items = ArrayList<BaseItem<*>>()
                var userId: String? = null
                // Only a FRESH load requests the post; any other load type skips it, leaves userId
                // null and returns comments only.
                if (it == PagedListSource.LoadType.FRESH) {
                    val params =
                        mutableMapOf<String, String>().apply {
                            put("post_id", postId)
                            source?.let { put("src", it) }
                        }

                    val service: DynamicApi = Http.instance.createService(DynamicApi::class.java)
                    val result = service.fetchPostInfo(params)
                    // On a non-zero ec no header or spacer is added, but comments are still
                    // requested below.
                    if (result.ec == 0) {
                        val post = result.data?.post
                        // Assigned before parseServerComment runs, so comment items get this
                        // load's value; null when the response has no post.
                        traceInfo = post?.trace_info
                        post?.let {
                            userId = it.author_id
                            onDynamicLoaded?.invoke(it)
                            // Post type 2 gets a PK header, 4 a score header and every other type
                            // a graphic header; each binder hides the more button and silences
                            // item clicks.
                            when (it.post_type) {
                                2 -> {
                                    items.add(
                                        0,
                                        PkItemController(
                                            it,
                                            HideMoreTriggerBinder::bindMoreTrigger,
                                            true
                                        )
                                    )
                                }
                                4 -> {
                                    items.add(
                                        0,
                                        DynamicScoreItemController(
                                            it,
                                            HideMoreTriggerBinderVariant::bindMoreTrigger,
                                            true
                                        )
                                    )
                                }
                                else -> {
                                    items.add(
                                        0, DynamicGraphicController(
                                            it, true,
                                            object : DynamicGraphicController.ItemActionListener {
                                                override fun onItemAction(
                                                    holder: DynamicGraphicController.GraphicViewHolder,
                                                    controller: DynamicGraphicController,
                                                ) {
                                                    // On an item action the whole item's click is
                                                    // replaced with a listener that does nothing, then
                                                    // controller.isSelf is logged as JSON.
                                                    holder.itemView.setOnClickListener(
                                                        NoopClickListenerAlt
                                                    )

                                                    ActivityUtils.logObject("--controller--change-" +
                                                            Http.instance.gson?.toJson(
                                                                controller.isSelf
                                                            )
                                                    )
                                                }
                                            }
                                        )
                                    )
                                }

                            }

                            // The list is empty before the header goes in, so the header ends at
                            // 0, this spacer at 1, and comments follow from index 2.
                            items.add(
                                1,
                                IntervalItemModel()
                            )
                        }
                    }
                }
                // 评论列表请求
                parseServerComment(this@apply, items, userId)
                return@loadRepository items
            }
            config = (
                EmptyInfo(
                    R.mipmap.master_status_empty_icon,
                    ResourceUtils.getString(R.string.meteor_not_has_dynamic_detail_info)
                )
            )
        }

    /**
     * Requests the comment list for postId through the state's service, publishes the total, and
     * appends one controller per comment to items in response order.
     */
    suspend fun parseServerComment(
        state: ListState,
        items: MutableList<BaseItem<*>>,
        userId: String?
    ) {
        val commentApi = state.createService(PostCommentApi::class.java)
        val result = commentApi.fetchPostCommentList(postId)

        // Negative totals are ignored; for example a total of 12 posts Pair(12, true), and
        // postValue lets this run off the main thread.
        result?.data?.total?.let { total ->
            if (total >= 0) {
                commentCount.postValue(Pair(total, true))
            }
        }

        result?.data?.lists?.forEach { comment ->
            comment.post_id = postId
            items.add(
                CommentItemController(
                    userId, comment, this,
                    commentReply, source, CommentActionCallback(), traceInfo
                )
            )
        }
    }

    /**
     * Overrides nothing, so every member of ControllerCallback keeps the interface's own
     * behaviour.
     */
    class CommentActionCallback : CommentItemController.ControllerCallback {

    }
}
