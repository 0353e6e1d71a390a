/*
 * Refreshes the group info for the entity, then finishes the activity; finish runs only after the
 * suspending refresh has returned.
 */
package app.im.helper

import android.app.Activity
import com.zenmerex.router.im.MGCEntity

class DeleteGroupAndFinishJob(
    private val entity: MGCEntity?,
    private val activity: Activity
) {

    suspend fun run() {
        IMOperationHelper.refreshGroupInfo(entity)
        activity.finish()
    }
}
