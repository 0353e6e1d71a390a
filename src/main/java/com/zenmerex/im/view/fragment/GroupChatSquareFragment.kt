/*
 * Shows a paged list of group chats, optionally filtered by a topic id argument, and keeps each
 * listed group's membership role in step with group-change events. open() starts the host activity
 * with this fragment's class name and a title. loadData passes the topic id to the view model,
 * runs the base load, then registers a listener that holds the fragment only through a
 * WeakReference and ignores events once the fragment is gone or detached.
 */
package com.zenmerex.im.view.fragment

import android.content.Intent
import android.os.Bundle

import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.registeServer

import java.lang.ref.WeakReference

import app.util.AppUtils
import app.list.PagingListViewModel as BaseViewModel
import lib.app.im.adapter.item.GroupChatListItem
import lib.app.im.viewmodel.GroupChatSquareViewModel
import app.network.Http as ServiceRegistry

class GroupChatSquareFragment : BaseTabOptionListV2Fragment<GroupChatSquareViewModel>() {

    companion object {
        // Shows this fragment hosted in CommonShowFmActivity
        fun open() {
            Intent().apply {
                putExtra("fragment_name", GroupChatSquareFragment::class.java.name)
                putExtra("navigation_title", "群聊广场")
                putExtras(Bundle())
            }.run {
                AppUtils.startActivity(
                    this@Companion,
                    CommonShowFmActivity::class.java,
                    this
                )
            }
        }
    }

    override fun getViewModelClass(): Class<out BaseViewModel> {
        return GroupChatSquareViewModel::class.java
    }

    override fun loadData() {
        // The topic id is set before super.loadData() so it is already in place for the base load.
        // It is null when the argument is absent.
        viewModel.setTopicId(arguments?.getString("topic_id_key"))
        super.loadData()
        // Registered on each loadData call, after the list load has started.
        registerGroupChangeListener()
    }

    fun registerGroupChangeListener() {
        registeServer(
            this@GroupChatSquareFragment,
            IMGroupChange::class.java,
            GroupOperationMGroupChange(WeakReference(this))
        )
    }

    /**
     * Matches the event's groupId against the adapter items and updates only the first
     * GroupChatListItem with that group_id.
     */
    class GroupOperationMGroupChange(val reference: WeakReference<GroupChatSquareFragment>) :
        IMGroupChange {
        override fun infoChanged(
            action: IMGroupChange.Action,
            options: IMGroupChange.Element,
            entity: MGCEntity
        ) {
            val fragment = reference.get()
            // isAdded is checked too, since the fragment can still be reachable after being
            // removed from its activity.
            if (fragment == null || fragment.isAdded.not()) {
                return
            }
            AppUtils.log(
                "GroupOperationMGroupChange--action--$action--$options--entity--${
                    ServiceRegistry.GsonHolder.gson()?.toJson(
                        entity
                    )
                }"
            )
            entity.groupId?.let { groupId ->
                val element =
                    fragment.getAdapter()?.items
                        ?.firstOrNull { it is GroupChatListItem && it.getGroupInfo().group_id == groupId }
                // Keep the listed group's membership role in sync with the change
                if (element is GroupChatListItem) {
                    // ADD sets role to 1 and DELETE sets it to 0; for example, a DELETE event for
                    // a group shown with role 1 leaves it at 0 after the refresh. Any other action
                    // changes no role but still refreshes the list.
                    if (action == IMGroupChange.Action.ADD) {
                        AppUtils.log("GroupOperationMGroupChange--action--${IMGroupChange.Action.ADD}")
                        element.getGroupInfo().role = 1
                    } else if (action == IMGroupChange.Action.DELETE) {
                        element.getGroupInfo().role = 0
                        AppUtils.log("GroupOperationMGroupChange--action--${IMGroupChange.Action.DELETE}")
                    }
                    // Refreshes the whole list rather than only the changed row.
                    fragment.getAdapter()?.notifyDataSetChanged()
                }
            }
        }
    }
}
