package app.im.helper

import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import kotlinx.coroutines.coroutineScope

/*
 * The group changes handleGroupChange applies to the IM stores.
 */

/** A group the user joined or made: kept, and no longer marked as left. */
suspend fun handleAddGroup(entity: MGCEntity) = coroutineScope {
    handleSaveGroup(entity.groupDetail ?: entity.groupInfo?.group)
    RestoreGroupMembershipJob(entity, this).run()
}

fun syncGroupMessages(entity: MGCEntity) = EditGroupNameJob(entity).run()

fun syncGroupSettings(entity: MGCEntity) = EditGroupMuteJob(entity).run()

/** Members left or were removed: when the user is one of them, the group's conversation goes. */
suspend fun syncGroupMembers(entity: MGCEntity) {
    val me = loadServer(entity, IAccount::class.java).fetchCurUser().value?.uid ?: return
    if (entity.changeMember?.contains(me) == true) refreshGroupInfo(entity)
}

suspend fun refreshGroupInfo(entity: MGCEntity) = IMOperationHelper.refreshGroupInfo(entity)
