/*
 * Copies the entity's mute flag onto the stored group record and saves it; nothing is written when
 * the entity, its group id or the stored group is missing.
 */
package app.im.helper

import app.util2.db.group.GroupStoreManager
import com.zenmerex.router.im.MGCEntity

class EditGroupMuteJob(private val entity: MGCEntity?) {

    fun run() {
        entity?.groupId?.let { groupId ->
            GroupStoreManager.getInstance().findGroup(groupId)?.let { group ->
                group.muted = entity.isMute
                GroupStoreManager.getInstance().saveGroup(group)
            }
        }
    }
}
