/*
 * Loads the members of a group through IMApi and shows them as GroupMemberItemController rows,
 * with a fixed gap under each row. The group id comes from the "remote_id" argument, and
 * includeAdmins decides whether members with role 2 are kept.
 */
package com.zenmerex.im.view.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import app.util.ResourceUtils
import app.navigation.buildTabConfig
import app.navigation.loadRepository
import app.im.newsitem.GroupMemberItemController

class GroupMembersFragment : BaseTabOptionListFragment() {
    var includeAdmins: Boolean = true
    override fun getDataStore() = buildTabConfig {
        loadRepository {
            setLoading2(true)
            val api = this@buildTabConfig.createService(IMApi::class.java)
            val groupId = arguments?.getString("remote_id").orEmpty()
            val response = api.getGroupMembers(groupId)
            // With includeAdmins false, roles [0, 2, 1] yield two rows. The "is_show_select_tyle"
            // argument defaults to false and is passed to every row.
            val members = response.data?.lists?.filter { includeAdmins || it.role != 2 }?.map {
                GroupMemberItemController(it, arguments?.getBoolean("is_show_select_tyle")?:false)
            }
            // A response without data or lists makes members null, and this line then throws.
            members!!.toList()
        }
        scrollCallback = { recyclerView ->
            recyclerView.addItemDecoration(SpaceItemDecoration())
        }
    }

    fun setLoading2(loading: Boolean) {}

    //分割线间距
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item, including the last, gets a bottom offset of dp_20 in pixels, while the
            // other sides keep the zero values set by super.
            outRect.bottom = ResourceUtils.getDimensionPixelSize(R.dimen.dp_20)
        }
    }
}
