/*
 * Serves a paged list of the topics a user follows, and follows or unfollows single topics. Each
 * read of pagingState builds a new ListState whose loader fetches the followed topics, reports the
 * total through totalCountListener and wraps each entry in a TopicItem tied to this view model.
 * userId is read once when pagingState is read, to pick the empty state, and again on each load.
 * Set it before reading pagingState so both agree. followOptionTopic runs in viewModelScope and
 * reports through followCallback.
 */
package app.content.label

import androidx.lifecycle.viewModelScope
import com.zenmerex.handsome.model.Topic2Api
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R
import app.navigation.loadRepository
import app.util.ResourceUtils
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.network.Http
import app.chat.switchmap.TopicItem
import kotlinx.coroutines.launch

class UserTopicListViewModel : PagingListViewModel() {
    var userId: String? = null

    var totalCountListener: ((Int) -> Unit)? = null

    /**
     * A getter, not a stored value, so each access gives a fresh state and loader.
     */
    override val pagingState: ListState get() {
        return ListState().apply {
            columnCount = 1
            loadRepository {
                val result = createService(Topic2Api::class.java).fetchFollowedTopics(LinkedHashMap<String, String>().apply {
                    // With no userId, the map stays empty and no remote_id is sent.
                    userId?.run {
                        put("remote_id", this)
                    }
                }).data

                result?.run {
                    // The total is reported on every load, before the items are wrapped.
                    totalCountListener?.invoke(total)
                }
                // If data or its lists is null, the !! throws and this load fails instead of
                // giving an empty list.
                result?.lists?.map { TopicItem(it, this@UserTopicListViewModel) }?.toMutableList()!!
            }
            // A null userId sends no remote_id, which lists the current user's own, so it shows
            // the own-list icon.
            val account = loadServer(IAccount::class.java).fetchCurUser().value
            // The current user's own list and another user's list use different empty-state icons
            config = if (userId == null || userId == account?.uid) {
                EmptyInfo(
                    R.mipmap.master_status_empty_icon,
                    ResourceUtils.getString(R.string.meteor_not_follow_topic)
                )
            } else {
                EmptyInfo(
                    R.mipmap.guest_status_empty_icon,
                    ResourceUtils.getString(R.string.meteor_not_follow_topic)
                )
            }
        }
    }

    var followCallback: ((option: Boolean, success: Boolean) -> Unit)? = null
    fun followOptionTopic(option: Boolean, mTopicId: String) {
        viewModelScope.launch {
            // false means unfollow; true means follow.
            val model = if (!option) {
                Http.createService(Topic2Api::class.java).unfollowTopic(mTopicId)
            } else {
                Http.createService(Topic2Api::class.java).followTopic(mTopicId)
            }
            // option is passed back so the caller knows which action finished. An ec of 0 counts
            // as success, so ec 3 gives (option, false).
            followCallback?.invoke(option, model.ec == 0)
        }
    }
}
