/*
 * Renames the stored group to the entity's group name and saves it; a missing entity, group id or
 * stored group skips everything.
 */
package app.im.helper

import app.util2.db.group.GroupStoreManager
import com.zenmerex.router.im.MGCEntity

class EditGroupNameJob(private val entity: MGCEntity?) {
    fun run() {
        entity?.groupId?.let { groupId ->
            GroupStoreManager.getInstance().findGroup(groupId)?.let { group ->
                entity.groupName?.let {
                    group.title = it
                    GroupStoreManager.getInstance().saveGroup(group)
                }
            }
        }
    }
}
