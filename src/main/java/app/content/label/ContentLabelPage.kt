/*
 * Builds the paged, single-column fans list for one user: the loader resolves the user id, fetches
 * fans through FollowApi, publishes the total in totalCount and wraps each entry in a
 * FansItemController, while the empty state depends on whether the list belongs to the current
 * user.
 */
package app.content.label

import androidx.lifecycle.MutableLiveData
import app.chat.switchmap.FansItemController
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.ActivityUtils
import app.social.api.FollowApi
import app.util.ResourceUtils as UIUtils
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R

class ContentLabelPage() : PagingListViewModel() {
    /**
     * A null value stands for the signed-in user; the loader fills it in the first time it runs.
     */
    var targetUid: String? = null
    val totalCount = MutableLiveData<Int>()

    /**
     * Each read of this property builds and configures a fresh ListState.
     */
    override val pagingState: ListState get() {
        val state = ListState()
        // One column.
        state.columnCount = 1
        ActivityUtils.loadRepository(state) {
            if (targetUid == null) {
                targetUid = loadServer(state, IAccount::class.java).fetchCurUser().value!!.uid
            }
            val repository: FollowApi = state.createService(FollowApi::class.java)
            val result = repository.fetchFans(targetUid!!)
            val publics = result.data
            totalCount.value = publics?.total
            return@loadRepository publics?.lists?.map { FansItemController(it, this@ContentLabelPage) }?.toMutableList()!!
        }
        // Another user's list shows the guest empty state, the current user's own list the owner one
        if (targetUid != null && targetUid != loadServer(state, IAccount::class.java).fetchCurUser().value?.uid) {
            state.config = EmptyInfo(R.mipmap.guest_status_empty_icon,
                UIUtils.getString(R.string.meteor_not_fans))
        } else {
            // This branch is also taken while targetUid is still null, because the loader assigns
            // it only when it runs.
            state.config = EmptyInfo(R.mipmap.master_status_empty_icon,
                UIUtils.getString(R.string.meteor_not_fans))
        }
        return state
    }
}
