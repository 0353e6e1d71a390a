/*
 * Shows an in-memory list of groups in one column with no request. Each group whose group_id
 * appears in selectedGroupIds is marked as selected. Rows reflect whatever groups and
 * selectedGroupIds hold when the load runs.
 */
package app.content.label

import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.navigation.loadRepository
import app.share.items.SelfGroupItem
import app.util.ResourceUtils as UIUtils
import com.zenmerex.router.im.Group
import com.yalantis.ucrop.R

class GroupListPage : PagingListViewModel() {
    var groups: List<Group>? = null
    var selectedGroupIds: ArrayList<String> = ArrayList()
    override val pagingState: ListState get() {
        return ListState().apply {
            columnCount = 1
            loadRepository {
                val resultList = arrayListOf<BaseItem<*>>()
                // A null groups gives an empty result. contains scans selectedGroupIds once per
                // group.
                groups?.forEach {
                    resultList.add(SelfGroupItem(it, selectedGroupIds.contains(it.group_id)))
                }
                resultList
            }
            scrollCallback = { rv ->
                rv.setPadding(0, 0, 0, 0)
            }
            config = EmptyInfo(
                R.mipmap.master_status_empty_icon,
                UIUtils.getString(R.string.meteor_group_msg_empty_hint)
            )
        }
    }
    fun onSearchChanged(keyword: String) {
        // Search does not filter the list.
    }
}
