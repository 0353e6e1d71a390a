/*
 * Provides the paged daily list. Each server item is wrapped as a DailyInfoItem, and an empty
 * result shows the empty icon and message.
 */
package app.content.label

import app.chat.switchmap.DailyInfoItem
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.loadRepository
import app.util.ResourceUtils as UIUtils
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.router.BaseModel
import com.yalantis.ucrop.R

class MeteorDailyViewModel : PagingListViewModel() {
    /**
     * Builds a new ListState, loader and empty config on every read.
     */
    override val pagingState: ListState get() {
        val state = ListState()
        state.loadRepository {
            val service = state.createService(ContentApi::class.java)
            val params = mutableMapOf<String, String>()
            val itemList = mutableListOf<DailyInfoItem>()
            // Sent with no parameters; missing data gives an empty list.
            val resp = service.fetchDailyList(params)
            resp.data?.lists?.let { list ->
                list.forEach {
                    itemList.add(DailyInfoItem(it))
                }
            }
            return@loadRepository itemList
        }
        state.config = EmptyInfo(R.mipmap.master_status_empty_icon, UIUtils.getString(R.string.meteor_daily_empty))
        return state
    }

}
