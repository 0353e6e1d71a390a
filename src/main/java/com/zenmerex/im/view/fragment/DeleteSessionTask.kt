/*
 * Forwards a session deletion, keyed by type and remote id, to the shared PhotonIMDatabase
 * instance, passing deleteMessage through unchanged.
 */
package com.zenmerex.im.view.fragment

import com.galravan.photon.im.PhotonIMDatabase

internal fun deleteSessionTask(type: Int, remoteId: String, deleteMessage: Boolean) {
    PhotonIMDatabase.getInstance()
            .deleteSession(type, remoteId, deleteMessage)
}
