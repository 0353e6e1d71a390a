package app.im.helper

import com.galravan.photon.im.PhotonIMClient
import com.galravan.photon.im.PhotonIMDatabase
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import org.greenrobot.eventbus.EventBus

/**
 * The chat layer's own handling of the IM client: a message that comes in goes to the group
 * notices it may carry and to the EventBus for the screens, and counts in the unread badge; a lost
 * sign-in becomes the IM state of IIm (2: fetch the token again, 3: signed in elsewhere).
 */
class ImClientListeners private constructor() {

    fun init() {
        PhotonIMClient.getInstance().setPhotonIMReceiveListener { message ->
            IMOperationHelper.handleUpdateMessageState(message)
            EventBus.getDefault().post(message)
            loadServer(IIm::class.java).fetchAllUnReadCount().postValue(PhotonIMDatabase.getInstance().totalUnreadCount)
        }
        PhotonIMClient.getInstance().setPhotonIMStateListener { state, _, _ ->
            if (state == PhotonIMClient.STATE_KICKED || state == PhotonIMClient.STATE_AUTH_FAILED)
                loadServer(IIm::class.java).imState().postValue(if (state == PhotonIMClient.STATE_KICKED) 3 else 2)
        }
    }

    companion object {
        private val instance = ImClientListeners()

        @JvmStatic
        fun getInstance() = instance
    }
}
