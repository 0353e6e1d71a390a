/*
 * Builds the paging list of users followed by `userId`, falling back to the current user. The
 * loader resolves the id and requests that user's follows. Only when `ec` is 0 does it take the
 * returned users and post the total to `countLiveData`. Each user is wrapped in a
 * `FansItemController` that holds this view model. The empty-state icon is chosen by comparing the
 * id with the current user's uid.
 */
package app.content.label

import androidx.lifecycle.MutableLiveData
import app.chat.switchmap.FansItemController
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.loadRepository as loadData
import app.log.log
import app.util.ResourceUtils
import com.zenmerex.handsome.view.activity.FollowListActivity
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R

/**
 * 关注列表
 */
class FollowListViewModel : PagingListViewModel() {

    /**
     * The loader writes the current uid back here when it is null, so later state builds see a
     * concrete id rather than null.
     */
    var userId: String? = null

    /**
     * Filled with `postValue`, which lets the loader set it from a background thread.
     */
    val countLiveData = MutableLiveData<Int?>()

    override val pagingState: ListState get() {
        return ListState().apply {
            this.columnCount = 1
            loadData { repository ->
                if (userId == null) {
                    // If there is no current user, the uid stays null and the `!!` on the next
                    // line throws.
                    userId = loadServer<IAccount>(IAccount::class.java).fetchCurUser().value?.uid
                }
                val result = createService(IMApi::class.java).getFollows(userId!!)
                // Starts empty, so any `ec` other than 0 yields an empty page and leaves the count
                // untouched.
                var users: List<UserLiteModel>? = ArrayList()
                // A null result makes this `!!` throw before any branch runs.
                if ((result?.ec)!! == 0) {
                    users = result?.data?.lists
                    countLiveData.postValue(result?.data?.total)
                }
                // Null `lists` with `ec` 0 sets `users` to null and this `!!` throws.
                users?.map { FansItemController(it, this@FollowListViewModel) }?.toMutableList()!!
            }
            // Own list gets the master icon, others the guest icon; a null userId counts as the
            // current user's own list.
            this.config = if (userId == null || userId == loadServer<IAccount>(IAccount::class.java).fetchCurUser().value?.uid) {
                // Logs which branch was taken together with the activity's remote id.
                log("true---${FollowListActivity.getRemoteId()}")
                EmptyInfo(
                    R.mipmap.master_status_empty_icon,
                    ResourceUtils.getString(R.string.meteor_not_follow_user)
                )
            } else {
                log("false---${FollowListActivity.getRemoteId()}")
                EmptyInfo(
                    R.mipmap.guest_status_empty_icon,
                    ResourceUtils.getString(R.string.meteor_not_follow_user)
                )
            }
        }
    }

}
