package lib.app.im.viewmodel

import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.ActivityUtils
import com.zenmerex.im.model.IMApi
import lib.app.im.adapter.item.GroupChatListItem

/**
 * The group square: the groups one can look at and join, those of a topic when a topic id is set.
 */
class GroupChatSquareViewModel : PagingListViewModel() {
    private var topicId: String? = null

    fun setTopicId(topicId: String?) {
        this.topicId = topicId
    }

    override val pagingState: ListState get() {
        return ListState().apply {
            ActivityUtils.loadRepository(this) {
                renewRequestId()
                val params = mutableMapOf<String, String>()
                topicId?.let { params["topic_id"] = it }
                createService(IMApi::class.java).getGroupSquare(params).data?.lists
                    ?.map { GroupChatListItem(it) }?.toMutableList() ?: mutableListOf()
            }
            scrollCallback = { it.attachLoadMoreListener() }
            config = EmptyInfo(emptyInfo = "还没有群聊")
        }
    }
}
