/*
 * Copies a group's fields into the local group store, and a null group is ignored. insertGroup
 * gets the id, avatar, type, member count, muted flag, status and title in that positional order.
 */
package app.im.helper

import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL
import com.zenmerex.router.im.Group
import app.util2.db.group.GroupStoreManager

suspend fun handleSaveGroup(group: Group?) {
    group ?: return
    val info = GroupInfoL()
    info.avatar_url = group.avatar_url
    info.group_id = group.group_id
    info.group_type = group.group_type
    info.member_num = group.member_num
    info.muted = group.muted
    info.status = group.status
    info.title = group.title
    info.isExit = group.role != 0
    val manager = GroupStoreManager.getInstance()
    // Arguments are positional, so their order must match insertGroup's parameters.
    manager.insertGroup(
        group.group_id,
        group.avatar_url,
        group.group_type,
        group.member_num,
        group.muted,
        group.status,
        group.title
    )
}
