/*
 * Builds the list behind a tab that offers follows of the user in the remote_id argument as
 * group-member choices. The repository block fetches that follow list and caches it through
 * IMOperationHelper. It then drops every uid listed in selected_ids and wraps each remaining user
 * in a GroupMemberItemController. The spacing decoration action is set as scrollCallback on the
 * same config.
 */
package com.zenmerex.im.view.fragment

import app.navigation.buildTabConfig
import app.im.helper.IMOperationHelper
import app.im.newsitem.GroupMemberItemController
import app.list.ListState
import app.navigation.loadRepository
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.im.GroupMember

class SelectChatUsersFragment : BaseTabOptionListFragment() {

    override fun loadData() {
        super.loadData()
    }

    override fun getDataStore(): ListState = buildTabConfig {
        loadRepository {
            // A missing selected_ids array means no user is excluded.
            val excepts = arguments?.getStringArray("selected_ids") ?: arrayOf()
            val service = this@buildTabConfig.createService(IMApi::class.java)
            val uid = arguments?.getString("remote_id")
                ?: ""
            val items = service.getFollows(uid)
                .data
                ?.lists
            // The unfiltered list is cached, so users excluded below are still saved.
            IMOperationHelper.saveUserList(items)
            (items
                ?.filterNot {
                    excepts.contains(it.uid)
                }
                ?.map {
                    val groupMember = GroupMember(
                        it.age,
                        it.avatar,
                        it.avatar_thumb,
                        it.gender,
                        0,
                        it.name,
                        it.relationship,
                        0,
                        0,
                        it.uid,
                        false
                    )
                    GroupMemberItemController(groupMember)
                })!!.toMutableList()
        }
        scrollCallback = DecorationAttachAction
    }
}
