/*
 * Deletes the local group-chat session for the entity's group id; a null entity or group id makes
 * the job do nothing.
 */
package app.im.helper

import com.galravan.photon.im.PhotonIMDatabase
import com.zenmerex.router.im.MGCEntity

class DeleteGroupSessionJob(private val entity: MGCEntity?) {
    fun run() {
        entity?.groupId?.let {
            // chat type 2 is a group chat
            PhotonIMDatabase.getInstance().deleteSession(2, it, true);
        }
    }
}
