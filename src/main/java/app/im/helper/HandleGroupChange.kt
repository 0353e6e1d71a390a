/*
 * Routes a group change to a handler according to its action and changed element. Creating a group
 * saves it, a name edit syncs messages, a mute edit syncs settings, and deleting a member or the
 * group resyncs members or group info.
 */
package app.im.helper

import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity

//群组状态的变更：新建群、群名修改、禁言与解禁、群成员删除、群被解散
suspend fun handleGroupChange(
    action: IMGroupChange.Action,
    element: IMGroupChange.Element,
    entity: MGCEntity
) {
    // Any action and element pair not matched here is ignored, and no handler is called.
    if (action == IMGroupChange.Action.ADD) {
        if (element == IMGroupChange.Element.GROUP) {
            handleAddGroup(entity)
        }
    } else if (action == IMGroupChange.Action.EDIT) {
        if (element == IMGroupChange.Element.GROUP_NAME) {
            syncGroupMessages(entity)
        } else if (element == IMGroupChange.Element.GROUP_MUTE) {
            syncGroupSettings(entity)
        }
    } else if (action == IMGroupChange.Action.DELETE) {
        if (element == IMGroupChange.Element.GROUP_MEMBER) {
            syncGroupMembers(entity)
        } else if (element == IMGroupChange.Element.GROUP) {
            refreshGroupInfo(entity)
        }
    }
}
