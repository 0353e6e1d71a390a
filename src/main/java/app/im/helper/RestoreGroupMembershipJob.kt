/*
 * Marks the stored group as not exited when the current user's uid appears in the entity's
 * changed-member list, then saves that group.
 */
package app.im.helper

import app.util2.db.group.GroupStoreManager
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import kotlinx.coroutines.CoroutineScope

class RestoreGroupMembershipJob(
    private val entity: MGCEntity?,
    private val scope: CoroutineScope
) {

    fun run() {
        // Without a current user, the job returns before touching storage.
        val user = loadServer(scope, IAccount::class.java).fetchCurUser()?.value ?: return
        entity?.groupId?.let { groupId ->
            GroupStoreManager.getInstance().findGroup(groupId)?.let { group ->
                entity.changeMember?.forEach {
                    if (it == user.uid) {
                        group.isExit = false
                        GroupStoreManager.getInstance().saveGroup(group)
                    }
                }
            }
        }
    }
}
