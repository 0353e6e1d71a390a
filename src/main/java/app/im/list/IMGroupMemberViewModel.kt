/*
 * Lists a group's members while leaving out the signed-in user. The loader reads the current user
 * and groupId, fetches the members once and builds rows with neither check box nor role label. It
 * then reports the row count to countListener and returns the rows. No load-more is attached;
 * scrolling only adds a divider.
 */
package app.im.list

import app.navigation.loadRepository
import androidx.recyclerview.widget.RecyclerView
import app.im.newsitem.GroupMemberItemController
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.sections.decor.DividerDecoration
import app.util.ResourceUtils
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer

class IMGroupMemberViewModel : PagingListViewModel() {
   /**
    * Must be set before a load runs; while it is null the loader returns an empty list.
    */
   var groupId: String? = null
   var countListener: ((Int) -> Unit)? = null

   override val pagingState: ListState get() {
      return ListState().also { state ->
         state.loadRepository {
            val data: MutableList<GroupMemberItemController> = ArrayList<GroupMemberItemController>()
            val curUser: UserLiteModel? = state.loadServer(IAccount::class.java).fetchCurUser().value
            val uid = curUser?.uid
            val localGroupId = groupId
            if (uid != null && localGroupId != null) {
               val apiService = state.createService(IMApi::class.java)
               apiService.getGroupMembers(localGroupId)?.let { members ->
                  // the current user is left out of the member list
                  members.data?.lists?.forEach { member ->
                     if (uid != member.uid) {
                        data.add(GroupMemberItemController(member, false, false))
                     }
                  }
               }
            }
            // Runs on every load and reports 0 when the user or group is unknown; e.g. 10 members
            // including the user give 9.
            countListener?.invoke(data.size)
            return@loadRepository data
         }
         state.scrollCallback = { recyclerView: RecyclerView ->
            recyclerView.addItemDecoration(DividerDecoration(ResourceUtils.getDimensionPixelSize(R.dimen.dp_20)))
         }
         state.config = EmptyInfo(emptyInfo = ResourceUtils.getString(R.string.meteor_group_mem_empty), emptyIconResId = R.mipmap.master_status_empty_icon)
      }
   }
}
