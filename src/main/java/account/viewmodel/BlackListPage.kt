/*
 * Supplies the paging list of blocked users: each read of pagingState builds a fresh ListState
 * whose loader fetches the block list through AccountApi and wraps each entry in a
 * BlackItemController, along with the icon and hint shown when the list is empty.
 */
package account.viewmodel

import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.ActivityUtils
import app.util.ResourceUtils
import blacklist.item.BlackItemController
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi

/** The pages of the block list: one row for each user the current user blocked. */
class BlackListPage : PagingListViewModel() {
    override val pagingState: ListState
        get() {
            val state = ListState()
            ActivityUtils.loadRepository(state) {
                val result = state.createService(AccountApi::class.java).blockLists(mutableMapOf())
                // A missing data or lists value gives an empty page rather than an error.
                result.data?.lists.orEmpty().map { BlackItemController(it) }
            }
            state.config = EmptyInfo(R.mipmap.master_status_empty_icon, ResourceUtils.getString(R.string.meteor_empty_block_hint))
            return state
        }
}
